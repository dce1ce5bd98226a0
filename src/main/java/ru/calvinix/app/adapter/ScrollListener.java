/*
 * Paging trigger for RecyclerAdapterBooksSelect. Each scroll event stores the layout manager's
 * total count and last visible position in the adapter. Once the final item is on screen and no
 * load is running, it asks the adapter's onLoadMoreListener for more and sets the adapter's
 * loading flag.
 */
package ru.calvinix.app.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drives paging for RecyclerAdapterBooksSelect. It only ever sets loading to true, so the adapter
 * must clear it after a page arrives or no later page is requested.
 */
public class ScrollListener extends RecyclerView.OnScrollListener {
    public final RecyclerAdapterBooksSelect adapter;
    /**
     * The manager of the list being scrolled; its counts, not the adapter's data, decide when the
     * end is reached.
     */
    public final LinearLayoutManager linearLayoutManager;

    public ScrollListener(RecyclerAdapterBooksSelect recyclerAdapterBooksSelect, LinearLayoutManager linearLayoutManager) {
        this.adapter = recyclerAdapterBooksSelect;
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // With 20 items and position 19 visible, 20 > 20 is false and a load starts.
        this.adapter.totalItemCount = this.linearLayoutManager.getItemCount();
        this.adapter.lastVisibleItem = this.linearLayoutManager.findLastVisibleItemPosition();
        // Request the next page once the last item is visible and no load is running
        if (this.adapter.loading || this.adapter.totalItemCount > this.adapter.lastVisibleItem + 1) {
            return;
        }
        if (this.adapter.onLoadMoreListener != null) {
            try {
                // An exception from the listener is swallowed, so the scroll callback itself never
                // fails.
                this.adapter.onLoadMoreListener.onLoadMore();
            } catch (Exception ignored) {
            }
        }
        // Set even with no listener or a failed call, so each reach of the end fires once.
        this.adapter.loading = true;
    }
}
