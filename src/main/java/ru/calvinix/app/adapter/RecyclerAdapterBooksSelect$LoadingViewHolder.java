package ru.calvinix.app.adapter;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for the row shown while the next page is loading. It keeps only that row's progress bar.
 */
public class RecyclerAdapterBooksSelect$LoadingViewHolder extends RecyclerView.ViewHolder {
    public final RecyclerAdapterBooksSelect adapter;
    public final ProgressBar progressBar;

    public RecyclerAdapterBooksSelect$LoadingViewHolder(RecyclerAdapterBooksSelect recyclerAdapterBooksSelect, View view) {
        super(view);
        this.adapter = recyclerAdapterBooksSelect;
        this.progressBar = (ProgressBar) view.findViewById(2131296744);
    }
}
