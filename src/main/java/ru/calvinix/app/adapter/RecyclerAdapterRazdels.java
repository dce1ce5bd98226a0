/*
 * Lists section entries as rows that share one background color, and opens the entry behind a
 * tapped row. The list starts empty and is replaced as a whole by setSample, which redraws every
 * row. A tap on a row with a non-blank URL goes to selectHref. There, two fixed store-page links
 * are sent to a market app, with a web-page fallback, and any other URL opens detailFragment in
 * R.id.fragment_container with href, title and section name as arguments.
 */
package ru.calvinix.app.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import ru.calvinix.app.R;
import ru.calvinix.app.fragment.detailFragment;

public class RecyclerAdapterRazdels extends RecyclerView.Adapter {
    /**
     * Color value applied to the background of every bound row.
     */
    public int color;
    public final FragmentManager fragmentManager;
    public List<RecyclerItem> listItems;
    public FragmentActivity fragmentActivity;

    /**
     * fragmentManager is used for ordinary links and fragmentActivity only for the two store
     * links.
     */
    public RecyclerAdapterRazdels(FragmentManager fragmentManager, int color, FragmentActivity fragmentActivity) {
        this.fragmentManager = fragmentManager;
        this.fragmentActivity = fragmentActivity;
        this.listItems = Collections.emptyList();
        this.color = color;
    }

    /**
     * Only an exact string match of href selects a store branch; the same link with extra query
     * parameters falls through to the detail screen.
     */
    private void selectHref(String href, String title, String razdel) {
        // Store links are opened in the market app, everything else in the detail screen
        if (this.fragmentActivity != null & !TextUtils.isEmpty(href) && href.equals("https://play.google.com/store/apps/details?id=org.radio.app")) {
            Uri marketUri = Uri.parse("market://details?id=org.radio.app");
            Intent intent = new Intent("android.intent.action.VIEW", marketUri);
            // NO_HISTORY keeps the opened activity out of the history stack, and NEW_DOCUMENT
            // together with MULTIPLE_TASK opens it in a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                this.fragmentActivity.startActivity(intent);
            } catch (Exception ignored) {
                // startActivity throws when no installed app handles the market: scheme; the same
                // page is then requested over http.
                this.fragmentActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=org.radio.app")));
            }
        } else if (!TextUtils.isEmpty(href) & this.fragmentActivity != null && href.equals("https://play.google.com/store/apps/details?id=com.audiobooks.play")) {
            Uri marketUri = Uri.parse("market://details?id=com.audiobooks.play");
            Intent intent = new Intent("android.intent.action.VIEW", marketUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                this.fragmentActivity.startActivity(intent);
            } catch (Exception ignored) {
                this.fragmentActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.audiobooks.play")));
            }
        } else {
            // The new fragment receives the link, the title and the section name under the keys
            // "href", "title" and "razdel".
            Fragment detailfragment = new detailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("href", href);
            bundle.putString("title", title);
            bundle.putString("razdel", razdel);
            detailfragment.setArguments(bundle);
            // Replacing the container and adding the "detail" back-stack entry lets Back return to
            // this list; the tag "detailnew" identifies the fragment, and commitAllowingStateLoss
            // commits even after the activity state is saved.
            this.fragmentManager.beginTransaction().replace(R.id.fragment_container, detailfragment, "detailnew").addToBackStack("detail").commitAllowingStateLoss();
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        if (this.listItems == null) {
            return 0;
        }
        return this.listItems.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof UserViewHolder) {
            UserViewHolder userViewHolder = (UserViewHolder) viewHolder;
            final RecyclerItem recyclerItem;
            try {
                recyclerItem = this.listItems.get(position);
                String title = recyclerItem.getTitle();
                userViewHolder.txtTitle.setText(title);
            } catch (Exception ignored) {
                // If the item or its title cannot be read, the row gets neither the color nor a
                // click listener.
                return;
            }
            try {
                userViewHolder.relativeLayout.setBackgroundColor(this.color);
            } catch (Exception ignored) {
            }
            try {
                userViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        // Rows whose URL is blank after trimming ignore taps.
                        if (recyclerItem.getUrl().trim().isEmpty() || recyclerItem.getUrl().trim().equals("")) {
                            return;
                        }
                        // The item title is passed both as title and as section name.
                        RecyclerAdapterRazdels.this.selectHref(recyclerItem.getUrl(), recyclerItem.getTitle(), recyclerItem.getTitle());
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new UserViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_autors, viewGroup, false));
    }

    /**
     * Keeps the given list reference rather than a copy, and redraws every row without per-item
     * animations.
     */
    public void setSample(List<RecyclerItem> list) {
        this.listItems = list;
        notifyDataSetChanged();
    }

    /**
     * Holds the title text and the clickable RelativeLayout of one item_autors row.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout relativeLayout;
        public final RecyclerAdapterRazdels adapter;
        public final TextView txtTitle;

        public UserViewHolder(RecyclerAdapterRazdels recyclerAdapterRazdels, View view) {
            super(view);
            this.adapter = recyclerAdapterRazdels;
            this.txtTitle = view.findViewById(R.id.txtTitle);
            this.relativeLayout = view.findViewById(R.id.relative);
        }
    }
}
