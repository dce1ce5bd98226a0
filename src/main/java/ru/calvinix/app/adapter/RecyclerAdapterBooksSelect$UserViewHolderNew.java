package ru.calvinix.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views of the extended book row. It has a short description, an extra block and a like
 * area beyond UserViewHolder. Every id must exist with the cast type.
 */
public class RecyclerAdapterBooksSelect$UserViewHolderNew extends RecyclerView.ViewHolder {
    public final TextView autor1;
    public final TextView data;
    public final TextView deklamator1;
    public final ImageView imageBook;
    public final ImageView imageButton;
    public final RecyclerAdapterBooksSelect adapter;
    public final LinearLayout linearLayout;
    public final LinearLayout linearLayoutanother;
    public final LinearLayout linearLayoutanother2;
    public final LinearLayout linearLayoutanother3;
    public final LinearLayout linearLayoutlike;
    public final LinearLayout linerselect;
    public final TextView loadprc;
    public final TextView numberMinus;
    public final TextView numberPlus;
    public final TextView opisaniecratkoe;
    public final ProgressBar progressBar;
    public final TextView razd;
    public final TextView razdelText;
    public final TextView titleBook;

    public RecyclerAdapterBooksSelect$UserViewHolderNew(RecyclerAdapterBooksSelect recyclerAdapterBooksSelect, View view) {
        super(view);
        this.adapter = recyclerAdapterBooksSelect;
        this.loadprc = (TextView) view.findViewById(2131296884);
        this.autor1 = (TextView) view.findViewById(2131296355);
        this.titleBook = (TextView) view.findViewById(2131296904);
        this.opisaniecratkoe = (TextView) view.findViewById(2131296456);
        this.deklamator1 = (TextView) view.findViewById(2131296448);
        this.numberPlus = (TextView) view.findViewById(2131296267);
        this.imageBook = (ImageView) view.findViewById(2131296560);
        // Must be present: the Glide cover listeners use it without a null check.
        this.progressBar = (ProgressBar) view.findViewById(2131296745);
        this.linearLayout = (LinearLayout) view.findViewById(2131296590);
        this.imageButton = (ImageView) view.findViewById(2131296567);
        this.data = (TextView) view.findViewById(2131296890);
        this.razdelText = (TextView) view.findViewById(2131296894);
        this.linearLayoutanother = (LinearLayout) view.findViewById(2131296586);
        this.linearLayoutanother2 = (LinearLayout) view.findViewById(2131296587);
        this.linearLayoutanother3 = (LinearLayout) view.findViewById(2131296588);
        this.linearLayoutlike = (LinearLayout) view.findViewById(2131296594);
        // Cast to LinearLayout here but to RelativeLayout in UserViewHolder for the same id. So
        // this holder only works with its own layout.
        this.linerselect = (LinearLayout) view.findViewById(2131296581);
        this.numberMinus = (TextView) view.findViewById(2131296266);
        this.razd = (TextView) view.findViewById(2131296886);
    }
}
