/*
 * Paging trigger for RecyclerAdapterBooks. On every scroll it copies the layout manager's item
 * count and last visible position into the adapter's shared fields. When the end is visible and no
 * load is pending, it calls the adapter's onLoadMoreListener once and marks the adapter as
 * loading.
 */
package ru.calvinix.app.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Asks the adapter's listener for more items once the end of the list is visible.
public class BooksScrollListener extends RecyclerView.OnScrollListener {
    public final RecyclerAdapterBooks adapter;
    public final LinearLayoutManager linearLayoutManager;

    public BooksScrollListener(RecyclerAdapterBooks adapter, LinearLayoutManager linearLayoutManager) {
        super();
        this.adapter = adapter;
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Written into the adapter's fields on every scroll event, before the checks, so the
        // adapter always holds the latest counts.
        adapter.totalItemCount = this.linearLayoutManager.getItemCount();
        adapter.lastVisibleItem = this.linearLayoutManager.findLastVisibleItemPosition();
        // Stops while a load is pending or until the last visible row is the final item. With 20
        // items and last visible position 19, 20 > 20 is false, so loading goes ahead.
        if (adapter.loading || adapter.totalItemCount > adapter.lastVisibleItem + 1) {
            return;
        }
        // With no listener set, nothing is requested, but loading is still set below.
        if (adapter.onLoadMoreListener != null) {
            try {
                adapter.onLoadMoreListener.onLoadMore();
            } catch (Exception e) {
            }
        }
        // Set after the listener call even when that call threw, so later scrolls do nothing until
        // loading is cleared elsewhere.
        adapter.loading = true;
    }
}
