/*
 * Shows a list of titled rows with scroll-triggered paging. A listener attached in the constructor
 * calls onLoadMore when the last visible row comes within visibleThreshold of the end, then blocks
 * further calls until the caller invokes setLoaded. A null list entry renders as a progress row,
 * and other entries are cast to RecyclerItem and shown as titles. Tapping a title opens a
 * detailFragment for the item's URL. Callers replace the whole data set through setSample.
 */
package ru.calvinix.app.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import ru.calvinix.app.R;
import ru.calvinix.app.fragment.detailFragment;

public class RecyclerAdapterAutors extends RecyclerView.Adapter {

    /**
     * Any other view type, which getItemViewType reports as 1 for null entries, gets the loading
     * row.
     */
    public final int VIEW_TYPE_ITEM = 0;
    /**
     * With 20 items the trigger fires once the last visible position reaches 19, since 20 <= 19 +
     * 1.
     */
    public final int visibleThreshold = 1;
    public int lastVisibleItem, totalItemCount;
    /**
     * True between a load trigger and setLoaded, so one approach to the end requests only one
     * page.
     */
    public boolean loading;
    public OnLoadMoreListener onLoadMoreListener;
    /**
     * Raw list; a null element stands for the loading placeholder row.
     */
    public List listItems;
    public final FragmentManager fragmentManager;
    public int color;

    public RecyclerAdapterAutors(RecyclerView recyclerView, FragmentManager fragmentManager, int color) {
        this.fragmentManager = fragmentManager;
        this.color = color;
        // Paging works only with a LinearLayoutManager or a subclass of it; with any other layout
        // manager no listener is attached and onLoadMore never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = layoutManager.getItemCount();
                            lastVisibleItem = layoutManager
                                    .findLastVisibleItemPosition();
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    try{
                                    onLoadMoreListener.onLoadMore();}catch (Exception e){
                                        // a failing listener must not break scrolling
                                    }
                                }
                                // Set even when no listener is registered, so further triggers
                                // wait for setLoaded either way.
                                loading = true;
                            }
                        }
                    });
        }
        // Starts empty so that getItemCount and getItemViewType work before the first setSample.
        listItems = Collections.emptyList();
    }

    @Override
    public int getItemViewType(int position) {
        return listItems.get(position) == null ? 1 : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            return new UserViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.item_autors, parent, false));
        }
        return new LoadingViewHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_loading, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                 int position) {
        if (viewHolder instanceof UserViewHolder) {
            final UserViewHolder holder = (UserViewHolder) viewHolder;
            final RecyclerItem item;
            // If the entry is not a RecyclerItem or building the title throws, binding stops here
            // and the row gets no background colour and no click handler.
            try{item = (RecyclerItem) listItems.get(position);
            final String title;

                String totalTitle = item.getTitle();

                // A non-empty "plus" value is appended in parentheses, so title "A" with plus "12"
                // shows "A (12)".
                if (!TextUtils.isEmpty(item.getPlus())) {
                    totalTitle = totalTitle + " (" + item.getPlus() + ")";
                }

            title = totalTitle;

            holder.txtTitle.setText(title);}catch (Exception e){

                return;
            }

            try {
                holder.relativeLayout.setBackgroundColor(color);}catch (Exception e){}

            try {
                holder.relativeLayout.setOnClickListener(view -> {
                    // A click opens details only for a non-blank URL; the title is passed both as
                    // the title and as "razdel".
                    if(!item.getUrl().trim().isEmpty()&&!item.getUrl().trim().equals("")) {
                        selectHref(item.getUrl(), item.getTitle(), item.getTitle());
                    }
                });
            }catch (Exception ignored){}

        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }
    private void selectHref(String href,String title,String razdel){
        Fragment fragmenty = new detailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("href", href);
        bundle.putString("title", title);
        bundle.putString("razdel", razdel);
        fragmenty.setArguments(bundle);
        // Replaces the content of fragment_container, tagged "detailnew", and pushes it on the
        // "detail" back stack so Back returns to this list; commitAllowingStateLoss also lets the
        // commit run after the activity state has been saved.
        fragmentManager.beginTransaction().replace(R.id.fragment_container,fragmenty,"detailnew").addToBackStack("detail").commitAllowingStateLoss();
    }

    /**
     * Must be called after each page has been added, or the scroll listener never requests another
     * one.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return listItems == null ? 0 : listItems.size();
    }

    /**
     * Stores the caller's list reference as given and rebinds every row.
     */
    public void setSample(List items) {
        this.listItems = items;
        notifyDataSetChanged();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public final TextView txtTitle;
        public final RelativeLayout relativeLayout;

        public UserViewHolder(View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.txtTitle);
            relativeLayout = itemView.findViewById(R.id.relative);

        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
