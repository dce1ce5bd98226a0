package ru.calvinix.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views of one standard book row, looked up once so binding never searches the tree
 * again. Each id must exist in the inflated layout with the cast type.
 */
public class RecyclerAdapterBooksSelect$UserViewHolder extends RecyclerView.ViewHolder {
    public final TextView autor1;
    public final RecyclerAdapterBooksSelect adapter;
    public final TextView data;
    public final TextView deklamator1;
    public final ImageView imageBook;
    public final ImageView imageButton;
    public final LinearLayout linearLayout;
    public final LinearLayout linearLayoutanother;
    public final LinearLayout linearLayoutanother3;
    public final RelativeLayout linerselect;
    public final TextView loadprc;
    public final TextView numberMinus;
    public final TextView numberPlus;
    public final ProgressBar progressBar;
    public final TextView razd;
    public final TextView razdelText;
    public final TextView titleBook;

    public RecyclerAdapterBooksSelect$UserViewHolder(RecyclerAdapterBooksSelect recyclerAdapterBooksSelect, View view) {
        super(view);
        this.adapter = recyclerAdapterBooksSelect;
        this.loadprc = (TextView) view.findViewById(2131296884);
        this.numberPlus = (TextView) view.findViewById(2131296267);
        this.numberMinus = (TextView) view.findViewById(2131296266);
        this.autor1 = (TextView) view.findViewById(2131296355);
        this.titleBook = (TextView) view.findViewById(2131296904);
        this.deklamator1 = (TextView) view.findViewById(2131296448);
        this.imageBook = (ImageView) view.findViewById(2131296560);
        // Must be present: the Glide cover listeners use it without a null check.
        this.progressBar = (ProgressBar) view.findViewById(2131296745);
        this.linearLayout = (LinearLayout) view.findViewById(2131296590);
        this.imageButton = (ImageView) view.findViewById(2131296567);
        this.data = (TextView) view.findViewById(2131296890);
        this.razdelText = (TextView) view.findViewById(2131296894);
        this.linearLayoutanother = (LinearLayout) view.findViewById(2131296586);
        this.linearLayoutanother3 = (LinearLayout) view.findViewById(2131296588);
        this.razd = (TextView) view.findViewById(2131296886);
        // Same id as linerselect in UserViewHolderNew but cast to RelativeLayout. So each holder
        // needs its own layout, and the other layout would throw ClassCastException.
        this.linerselect = (RelativeLayout) view.findViewById(2131296581);
    }
}
