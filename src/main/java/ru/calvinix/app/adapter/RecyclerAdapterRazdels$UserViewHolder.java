package ru.calvinix.app.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One section row: the title text and the layout that takes the background colour and the click.
 */
public class RecyclerAdapterRazdels$UserViewHolder extends RecyclerView.ViewHolder {
    public final RelativeLayout relativeLayout;
    public final RecyclerAdapterRazdels adapter;
    public final TextView txtTitle;

    public RecyclerAdapterRazdels$UserViewHolder(RecyclerAdapterRazdels recyclerAdapterRazdels, View view) {
        super(view);
        this.adapter = recyclerAdapterRazdels;
        this.txtTitle = (TextView) view.findViewById(2131296759);
        this.relativeLayout = (RelativeLayout) view.findViewById(2131296760);
    }
}
