/*
 * Captures one row's item, reader and author strings and position when the listener is created. It
 * forwards them, with the clicked view, to the adapter's handleClick. Because these values are
 * fixed at bind time, a rebound row needs a new listener, or its click reports the old row.
 */
package ru.calvinix.app.adapter;

import android.view.View;

/**
 * A tap on a card's cover: handled by the adapter's shared click rule with the row's values.
 */
public class BookClickListener implements View.OnClickListener {
    private final RecyclerAdapterBooksSelect adapter;
    private final RecyclerItem item;
    private final String deklamator1, deklamator2, autor1, autor2;
    private final int position;

    public BookClickListener(RecyclerAdapterBooksSelect adapter, RecyclerItem item, String deklamator1, String deklamator2,
                             String autor1, String autor2, int position) {
        this.adapter = adapter;
        this.item = item;
        this.deklamator1 = deklamator1;
        this.deklamator2 = deklamator2;
        this.autor1 = autor1;
        this.autor2 = autor2;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.handleClick(item, deklamator1, deklamator2, autor1, autor2, position, v);
    }
}
