/*
 * Holds the child views of a second book row layout for RecyclerAdapterBooks, finding each once in
 * the constructor so binding code can update a recycled row directly. It keeps the same views as
 * UserViewHolder plus opisaniecratkoe and linearLayoutanother2, and it types linerselect as
 * LinearLayout. It therefore needs its own item layout, and the adapter must pair each layout with
 * the holder that matches it.
 */
package ru.calvinix.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.calvinix.app.R;

public class RecyclerAdapterBooks$UserViewHolderNew extends RecyclerView.ViewHolder {
    public final RecyclerAdapterBooks adapter;
    public final TextView autor1;
    public final TextView data;
    public final TextView deklamator1;
    public final ImageView imageBook;
    public final ImageView imageButton;
    public final LinearLayout linearLayout;
    public final LinearLayout linearLayoutanother;
    public final LinearLayout linearLayoutanother2;
    public final LinearLayout linearLayoutanother3;
    public final LinearLayout linearLayoutlike;
    /**
     * Cast to LinearLayout, so building this holder on a layout whose linerselect is a
     * RelativeLayout, as UserViewHolder expects, throws ClassCastException.
     */
    public final LinearLayout linerselect;
    public final TextView loadprc;
    public final TextView numberMinus;
    public final TextView numberPlus;
    public final TextView opisaniecratkoe;
    public final ProgressBar progressBar;
    public final TextView razd;
    public final TextView razdelText;
    public final TextView titleBook;

    /**
     * The lookups run in a different order than in UserViewHolder. Order has no effect, since each
     * lookup only reads the view tree, and an id absent from the view leaves that field null.
     */
    public RecyclerAdapterBooks$UserViewHolderNew(RecyclerAdapterBooks adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.loadprc = (TextView) view.findViewById(R.id.loadprc);
        this.autor1 = (TextView) view.findViewById(R.id.autor1);
        this.titleBook = (TextView) view.findViewById(R.id.titleBook);
        this.opisaniecratkoe = (TextView) view.findViewById(R.id.opisaniecratkoe);
        this.deklamator1 = (TextView) view.findViewById(R.id.deklamator1);
        this.numberPlus = (TextView) view.findViewById(R.id.numberPlus);
        this.imageBook = (ImageView) view.findViewById(R.id.imageBook);
        // Uses the lower-case id progressbar, the same one UserViewHolder reads.
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        this.linearLayout = (LinearLayout) view.findViewById(R.id.linear_albom1);
        this.imageButton = (ImageView) view.findViewById(R.id.imageButton);
        this.data = (TextView) view.findViewById(R.id.data);
        this.razdelText = (TextView) view.findViewById(R.id.razdelText);
        this.linearLayoutanother = (LinearLayout) view.findViewById(R.id.linearLayoutanother);
        this.linearLayoutanother2 = (LinearLayout) view.findViewById(R.id.linearLayoutanother2);
        this.linearLayoutanother3 = (LinearLayout) view.findViewById(R.id.linearLayoutanother3);
        this.linearLayoutlike = (LinearLayout) view.findViewById(R.id.linearLayoutlike);
        this.linerselect = (LinearLayout) view.findViewById(R.id.linerselect);
        this.numberMinus = (TextView) view.findViewById(R.id.numberMinus);
        this.razd = (TextView) view.findViewById(R.id.razd);
    }
}
