/*
 * Caches a loading row's ProgressBar, found once at construction, for RecyclerAdapterBooks to use
 * when binding.
 */
package ru.calvinix.app.adapter;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import ru.calvinix.app.R;

public class RecyclerAdapterBooks$LoadingViewHolder extends RecyclerView.ViewHolder {
    public final RecyclerAdapterBooks adapter;
    public final ProgressBar progressBar;

    public RecyclerAdapterBooks$LoadingViewHolder(RecyclerAdapterBooks adapter, View view) {
        super(view);
        this.adapter = adapter;
        // Looks up the id progressBar with a capital B, not the lower-case progressbar id that the
        // book row holders use.
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }
}
