/*
 * Callback an adapter invokes when scrolling nears the list end.
 */
package ru.calvinix.app.adapter;

public interface OnLoadMoreListener {

   void onLoadMore();
}
