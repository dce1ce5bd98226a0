package ru.calvinix.app.adapter;

import android.view.View;

/**
 * Callbacks for a tap and a long press on a row, with its item and position.
 */
public interface RecyclerAdapterBooksSelect$OnClickListener {
    void onItemClick(View view, RecyclerItem recyclerItem, int position);

    void onItemLongClick(View view, RecyclerItem recyclerItem, int position);
}
