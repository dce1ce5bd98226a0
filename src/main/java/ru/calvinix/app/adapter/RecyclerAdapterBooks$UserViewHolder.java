/*
 * Wraps one book row view for RecyclerAdapterBooks. The constructor finds each child view once
 * with findViewById and keeps it in a public final field, so the adapter's binding code can set
 * text, images and visibility on a recycled row without searching the view tree again. The holder
 * keeps only view references and its adapter and no row data, so whatever a row shows comes from
 * the adapter each time it binds.
 */
package ru.calvinix.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.calvinix.app.R;

public class RecyclerAdapterBooks$UserViewHolder extends RecyclerView.ViewHolder {
    /**
     * Back reference to the owning adapter, passed in by whoever builds the holder; nothing in
     * this class calls it.
     */
    public final RecyclerAdapterBooks adapter;
    public final TextView autor1;
    public final TextView data;
    public final TextView deklamator1;
    public final ImageView imageBook;
    public final ImageView imageButton;
    public final LinearLayout linearLayout;
    public final LinearLayout linearLayoutanother;
    public final LinearLayout linearLayoutanother3;
    public final LinearLayout linearLayoutlike;
    /**
     * Typed as RelativeLayout here but as LinearLayout in UserViewHolderNew, so this holder needs
     * a layout whose linerselect element is a RelativeLayout, or the cast in the constructor
     * throws ClassCastException.
     */
    public final RelativeLayout linerselect;
    public final TextView loadprc;
    public final TextView numberMinus;
    public final TextView numberPlus;
    public final ProgressBar progressBar;
    public final TextView razd;
    public final TextView razdelText;
    public final TextView titleBook;

    /**
     * An id missing from the passed view leaves its field null rather than failing here, so the
     * caller must inflate the item layout this holder was written for.
     */
    public RecyclerAdapterBooks$UserViewHolder(RecyclerAdapterBooks adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.loadprc = (TextView) view.findViewById(R.id.loadprc);
        this.numberPlus = (TextView) view.findViewById(R.id.numberPlus);
        this.numberMinus = (TextView) view.findViewById(R.id.numberMinus);
        this.autor1 = (TextView) view.findViewById(R.id.autor1);
        this.titleBook = (TextView) view.findViewById(R.id.titleBook);
        this.deklamator1 = (TextView) view.findViewById(R.id.deklamator1);
        this.imageBook = (ImageView) view.findViewById(R.id.imageBook);
        // Reads the lower-case id progressbar, unlike the loading holder's progressBar.
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        this.linearLayout = (LinearLayout) view.findViewById(R.id.linear_albom1);
        this.imageButton = (ImageView) view.findViewById(R.id.imageButton);
        this.data = (TextView) view.findViewById(R.id.data);
        this.razdelText = (TextView) view.findViewById(R.id.razdelText);
        this.linearLayoutanother = (LinearLayout) view.findViewById(R.id.linearLayoutanother);
        this.linearLayoutanother3 = (LinearLayout) view.findViewById(R.id.linearLayoutanother3);
        this.razd = (TextView) view.findViewById(R.id.razd);
        this.linerselect = (RelativeLayout) view.findViewById(R.id.linerselect);
        this.linearLayoutlike = (LinearLayout) view.findViewById(R.id.linearLayoutlike);
    }
}
