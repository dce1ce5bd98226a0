/*
 * Shows book entries in a RecyclerView and lets the user open, select or remove them. Non-null
 * elements are cast to RecyclerItem and bound as list rows or card rows, chosen by the change
 * flag; null elements become loading rows. Taps with a usable url reach selectHref, which may show
 * an interstitial ad and then swaps a player fragment into R.id.fragment_container with the item's
 * fields in a Bundle. The screen code main picks the row menu and how removeAll and removeData
 * treat a book: Realm deletion plus preference cleanup, a deleted flag, or only dropping its
 * favourite key.
 */
package ru.calvinix.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.InterstitialAd;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.R;
import ru.calvinix.app.fragment.AudioPlayerTestNew;
import ru.calvinix.app.fragment.detailFragment;
import ru.calvinix.app.fragment.series;
import ru.calvinix.app.helper.ThemeColors;
import ru.calvinix.app.model.book;
import ru.calvinix.app.utils.Apps;

/**
 * Adapter over an untyped listItems list: each element is cast to RecyclerItem when it is bound or
 * removed, and null stands for a loading row. Selection state, the newest description dialog, the
 * Realm configuration and the carried section values are instance fields, so every row of one
 * adapter reads and changes the same state. The removal paths edit listItems in place, so the list
 * handed to setSample must be modifiable.
 */
public class RecyclerAdapterBooksSelect extends RecyclerView.Adapter {

    public int lastVisibleItem, totalItemCount;
    /**
     * Load-more flag; setLoaded is the method in this class that clears it back to false.
     */
    public boolean loading;
    /**
     * Used for every navigation in this adapter: the player, series and detail fragments each
     * replace R.id.fragment_container and join the back stack. All commits use
     * commitAllowingStateLoss, so a tap that arrives after the activity has saved its state still
     * navigates instead of throwing. The cost is that such a transaction is not part of the saved
     * state.
     */
    public final FragmentManager fragmentManager;
    /**
     * Taken from the host in the constructor. It stays null when the host is not a MainActivity,
     * because that cast failure is swallowed, and selectHref checks both for null and for isLoaded
     * before it shows anything.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Default shared preferences of mContext. The removal paths write to it: they clear per-book
     * keys or add an _delete flag, using the book key derived from the item's id or url.
     */
    public final SharedPreferences sPref;
    /**
     * Row background colour, taken from index 1 of ThemeColors.getColors. The constructor sets it
     * once and every bind sets it again from freshly read preferences, so rows bound after a theme
     * change show the new colour. The literal is only the fallback for a null preferences object.
     */
    public int color;
    /**
     * Position last passed to toggleSelection, or -1 when there is none. toggleCheckedIcon resets
     * it when it binds that same row, and removeAll and removeData reset it too, so it normally
     * lasts only until the toggled row is rebound.
     */
    public int current_selected_idx = -1;
    /**
     * Builder and dialog for the description popup opened from the row menu. Only the most recent
     * dialog is kept here, and selectHref, the play button and a tap on the description text all
     * dismiss that one.
     */
    public AlertDialog.Builder dialogBuilder;
    public AlertDialog dialog;
    /**
     * Screen code fixed at construction. It is compared with 4, 9, 10, 12 and 14 to pick the cover
     * style, the row menu, the percentage label and the removal rules; any other value gets the
     * description menu. It is an Integer that is unboxed on every comparison, so the constructor
     * must not receive null.
     */
    public final Integer main;
    /**
     * Realm configuration for the file read_list_news.realm, rebuilt before every Realm removal.
     * Building fails while Realm is not initialised, so each path retries after
     * Realm.init(mContext); if both attempts fail the earlier value stays, and the following
     * getInstance fails inside a catch that drops the error.
     */
    public RealmConfiguration myConfig;
    /**
     * Section URL and name sent to the player under urlrazdel and razdel. selectHref overwrites
     * them only with non-empty values from the tapped item, so they persist from one tap to the
     * next, and it clears both when the URL contains the genre-subcategory pattern.
     */
    public String temurlrzd = "", temrzdel = "";

    /**
     * Selected adapter positions. A position is either present with true or absent, so size() is
     * the number of selected rows and keyAt walks the positions in ascending order.
     */
    public SparseBooleanArray selected_items;
    public final int visibleThreshold = 1;
    /**
     * View type codes. getItemViewType returns 1 for null elements, a value that matches neither
     * constant, so onCreateViewHolder falls through to the loading row; a new type must avoid 0, 1
     * and 7.
     */
    public final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_ITEMNEW = 7;
    public OnLoadMoreListener onLoadMoreListener;
    /**
     * The host activity. It has to be a FragmentActivity because the constructor reads its window
     * manager, and it is the context for preferences, popups, dialogs, Glide and Realm.init.
     */
    public final FragmentActivity mContext;
    /**
     * True makes every non-null element use the card layout, false the list layout. Change it
     * through setChange so that rows already on screen are rebuilt with the other layout.
     */
    public boolean change = false;
    /**
     * Optional host callback. While it is null, cover long presses go unhandled and cover taps
     * always open the player. Once set, it receives every cover long press, and it receives cover
     * taps whenever at least one row is selected.
     */
    public OnClickListener onClickListener = null;

    /**
     * Elements are RecyclerItem or null. It starts as Collections.emptyList(), which cannot be
     * modified, and setSample replaces it by reference. The removal paths call remove and clear on
     * it, so the host must supply a modifiable list before any removal runs.
     */
    public List listItems;

    /**
     * Builds the adapter for one RecyclerView and one host. It caches the preferences, the theme
     * colour, the screen code and the host's ad, attaches a scroll listener when the view already
     * has a linear layout manager, and starts with an empty list so that nothing binds until
     * setSample is called.
     */
    public RecyclerAdapterBooksSelect(RecyclerView view, Integer mains, FragmentActivity context, FragmentManager manager) {
        super();
        fragmentManager = manager;
        selected_items = new SparseBooleanArray();
        mContext = context;
        sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            // The cast throws for a host that is not a MainActivity; the exception is dropped and
            // mInterstitialAd stays null, so such hosts navigate without an ad.
            mInterstitialAd = ((MainActivity) context).getmInterstitialAd();
        } catch (Exception ignored) {
        }
        // This local has the same name as the field and reads the same default preferences; the
        // lines below use the local only to pick the theme colour.
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Fallback colour, replaced by the theme's second colour whenever preferences are
        // available.
        color = 0xff272a38;
        if (sPref != null) {
            color = ThemeColors.getColors(sPref)[1];
        }
        main = mains;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        // The scroll listener is attached only when a LinearLayoutManager, or a subclass such as
        // GridLayoutManager, is already set on the view; a view that gets its layout manager after
        // this constructor gets no listener from it.
        if (view.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) view
                    .getLayoutManager();

            // The listener receives this adapter and the layout manager. It is added once per
            // construction, so building two adapters for the same view attaches two listeners.
            view.addOnScrollListener(new ScrollListener(this, linearLayoutManager));
        }

        // An empty start makes getItemCount return 0, so no row is bound before setSample supplies
        // real data.
        listItems = Collections.emptyList();
    }

    /**
     * Shared click rule. Without an OnClickListener, a tap opens the player. With one, a tap goes
     * to the listener while any row is selected, and opens the player when nothing is selected.
     * Null, empty or blank urls are skipped.
     */
    public void handleClick(RecyclerItem songItem, String deklamator1, String deklamator2, String autor1, String autor2, int position, View v) {

        if (onClickListener == null) {
            // The checks reject a null url, an empty one and one made only of whitespace; for
            // example "  " trims to empty and the tap does nothing. The same triple check guards
            // most calls to selectHref in this class.
            if (songItem.getUrl() != null && !songItem.getUrl().isEmpty() && !songItem.getUrl().trim().isEmpty()) {
                selectHref(songItem, songItem.getTime(), songItem.getPlus(),
                        songItem.getMinus(), songItem.getDeklamator1Href(),
                        songItem.getDeklamator2Href(),
                        songItem.getAutor1Href(),
                        songItem.getAutor2Href(),
                        songItem.getId(), songItem.getUrl(),
                        deklamator1,
                        deklamator2,
                        songItem.getRazdel(),
                        songItem.getUrlrazdel(),
                        songItem.getTitle(),
                        autor1, autor2,
                        songItem.getKratkoe(), songItem.getUrlImage());
            }
        } else {

            // While at least one row is selected, the tap is handed to the host instead of opening
            // the player, so the host can toggle selection; with nothing selected the tap behaves
            // exactly as if no listener were set.
            if (selected_items.size() > 0) {

                onClickListener.onItemClick(v, songItem, position);

            } else {
                if (songItem.getUrl() != null && !songItem.getUrl().isEmpty() && !songItem.getUrl().trim().isEmpty()) {
                    selectHref(songItem, songItem.getTime(), songItem.getPlus(),
                            songItem.getMinus(), songItem.getDeklamator1Href(),
                            songItem.getDeklamator2Href(),
                            songItem.getAutor1Href(),
                            songItem.getAutor2Href(),
                            songItem.getId(), songItem.getUrl(),
                            deklamator1,
                            deklamator2,
                            songItem.getRazdel(),
                            songItem.getUrlrazdel(),
                            songItem.getTitle(),
                            autor1, autor2,
                            songItem.getKratkoe(), songItem.getUrlImage());
                }
            }

        }
    }

    // Opens the player fragment for the given book.
    private void selectHref(RecyclerItem song, String time, String plus, String minus, String deklamator1Href, String deklamator2Href, String autor1Href, String autor2Href, String id, String href, String deklamator1, String deklamator2, String razdel, String urlrazdel, String title, String autor1, String autor2, String kratkoe, String urlImage) {

        // The Bundle gathers the player's arguments below. The ad comes first and is shown only
        // when it exists, has finished loading and Apps.pay is false; a failing show() is
        // swallowed so navigation still happens.
        Bundle bundle = new Bundle();
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            if (!Apps.pay) {
                try {
                    mInterstitialAd.show();
                } catch (Exception ignored) {
                }

            }
        }
        // Launches from this adapter pass bookseria as false in every case.
        bundle.putBoolean("bookseria", false);
        // The section is taken from razdel1 and urlrazdel1 only when they are non-empty, so an
        // item without them inherits the section of the book opened before it. Example: opening a
        // book whose razdel1 is "A" and then one with an empty razdel1 sends "A" both times.
        if (song != null) {
            if (!TextUtils.isEmpty(song.getUrlrazdel1())) {
                temurlrzd = song.getUrlrazdel1();
            }
            if (!TextUtils.isEmpty(song.getRazdel1())) {
                temrzdel = song.getRazdel1();
            }
        }
        // Closes the description dialog when the play started from it. A failing dismiss, for
        // example after its window is gone, is ignored so the player still opens.
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }

        }
        // A section URL that contains genre1?subcategory= is dropped together with its name, so
        // the player receives empty razdel and urlrazdel, and the next tap starts without a
        // carried section unless its item brings one.
        if (!TextUtils.isEmpty(temurlrzd) && temurlrzd.contains("genre1?subcategory=")) {

            temurlrzd = "";
            temrzdel = "";

        }
        // Key mapping: the item's own razdel and urlrazdel travel as cikle and urlcikle, while the
        // carried section fields travel as razdel and urlrazdel. A key renamed here must also be
        // renamed wherever the player reads its arguments.
        bundle.putString("id", id);
        bundle.putString("href", href);
        bundle.putString("title", title);
        bundle.putString("razdel", temrzdel);
        bundle.putString("urlrazdel", temurlrzd);
        bundle.putString("cikle", razdel);
        bundle.putString("urlcikle", urlrazdel);
        bundle.putString("deklamator", deklamator1);
        bundle.putString("deklamator2", deklamator2);
        bundle.putString("kratkoe", kratkoe);
        bundle.putString("autor", autor1);
        bundle.putString("autor2", autor2);
        bundle.putString("urlimage", urlImage);
        bundle.putString("time", time);
        bundle.putString("plus", plus);
        bundle.putString("minus", minus);
        bundle.putString("deklamator1Url", deklamator1Href);
        bundle.putString("deklamator2Url", deklamator2Href);
        bundle.putString("autor1Url", autor1Href);
        bundle.putString("autor2Url", autor2Href);
        // A new player is built on every tap. The tag playerbook and the back-stack name
        // booksPlayer_new identify this transaction, and Back returns to the list.
        Fragment fragment = new AudioPlayerTestNew();
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "playerbook").addToBackStack("booksPlayer_new").commitAllowingStateLoss();

    }

    /**
     * Paints the selection frame of a list row: red when the position is selected, grey otherwise.
     * Both branches clear current_selected_idx when it names this row, so the index only survives
     * from toggleSelection until that row is rebound.
     */
    private void toggleCheckedIcon(UserViewHolder holder, int position) {

        if (selected_items.get(position, false)) {
            holder.linerselect.setBackgroundColor(Color.RED);

            if (current_selected_idx == position) resetCurrentIndex();

        } else {
            holder.linerselect.setBackgroundColor(Color.parseColor("#727272"));

            if (current_selected_idx == position) resetCurrentIndex();

        }

    }

    /**
     * Same frame logic for card rows; a separate overload is needed because UserViewHolderNew and
     * UserViewHolder share no type that declares linerselect.
     */
    private void toggleCheckedIcon(UserViewHolderNew holder, int position) {

        if (selected_items.get(position, false)) {
            holder.linerselect.setBackgroundColor(Color.RED);

            if (current_selected_idx == position) resetCurrentIndex();

        } else {
            holder.linerselect.setBackgroundColor(Color.parseColor("#727272"));

            if (current_selected_idx == position) resetCurrentIndex();

        }

    }

    /**
     * Toggles one position in or out of selected_items, stores it as current_selected_idx and
     * rebinds that row only. Example: on an empty selection, toggleSelection(3) gives {3}, and a
     * second call with 3 gives {} again.
     */
    public void toggleSelection(int pos) {
        current_selected_idx = pos;
        if (selected_items.get(pos, false)) {
            selected_items.delete(pos);
        } else {
            selected_items.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Marks every position from 0 to size minus 1, null loading entries included, and then rebinds
     * all rows. With five elements the selection ends as keys 0 to 4, whatever it held before.
     */
    public void allSelections() {

        try {
            // The map is emptied first so that positions beyond the current list size cannot stay
            // selected after the refill.
            selected_items.clear();
        } catch (Exception ignored) {
        }

        int i = 0;
        // The cast to Iterable<RecyclerItem> is unchecked; only the number of elements matters in
        // this loop, so null elements are counted as well.
        for (RecyclerItem ignored : (Iterable<RecyclerItem>) listItems) {
            selected_items.put(i, true);
            i = i + 1;
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the selection and rebinds every row, which turns all frames grey;
     * current_selected_idx is not reset here.
     */
    public void clearSelections() {

        selected_items.clear();
        notifyDataSetChanged();
    }

    private void resetCurrentIndex() {
        current_selected_idx = -1;
    }

    /**
     * Equal to the number of selected positions, since only true values are ever stored.
     */
    public int getSelectedItemCount() {
        return selected_items.size();
    }

    /**
     * Returns the selected positions, not the items, as boxed integers in ascending order, because
     * SparseBooleanArray keeps its keys sorted. Example: toggling 5 and then 2 yields [2, 5]. A
     * new list is built on each call, so the caller may change it without touching the selection.
     */
    public List getSelectedItems() {
        List items = new ArrayList(selected_items.size());
        for (int i = 0; i < selected_items.size(); i++) {
            items.add(selected_items.keyAt(i));
        }
        return items;
    }

    /**
     * A null element is checked first, so a loading row keeps its own layout in both modes; every
     * non-null element of the list gets the same layout at any one time, chosen by change.
     */
    @Override
    public int getItemViewType(int position) {
        if (listItems.get(position) == null) {
            return 1;
        }
        if (change) {
            return VIEW_TYPE_ITEMNEW;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Maps view types to layouts: 0 to the list row, 7 to the card row, and anything else, which
     * from getItemViewType means 1, to loading_item. Views are inflated with the parent's context
     * rather than mContext.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.book_item_list_selectors, parent, false);

            return new UserViewHolder(v);
        }

        if (viewType == VIEW_TYPE_ITEMNEW) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.book_item_cards_selectors, parent, false);

            return new UserViewHolderNew(v);
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.loading_item, parent, false);

        return new LoadingViewHolder(v);

    }

    /**
     * Binds one row. For both book holders it recolours the row, wires cover, title and body taps,
     * builds the button menu for the screen code, fills the labels, loads the cover with Glide and
     * ends by painting the selection frame. Most view steps sit in their own try, so one failing
     * view leaves the others bound. Loading rows only get an indeterminate spinner.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof UserViewHolder) {
            UserViewHolder holder = (UserViewHolder) viewHolder;
            try {
                // The element is read inside the try; a null element skips the content binding,
                // while the frame below is painted anyway.
                final RecyclerItem song = (RecyclerItem) listItems.get(position);

                if (song != null) {
                    // Preferences are read again on every bind, so a theme change reaches each row
                    // as it is rebound, with the literal as the fallback for null preferences.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    color = 0xff272a38;
                    if (sharedPreferences != null) {
                        color = ThemeColors.getColors(sharedPreferences)[1];
                    }
                    try {
                        holder.linearLayoutanother3.setBackgroundColor(color);
                    } catch (Exception ignored) {
                    }
                    try {
                        holder.linearLayout.setBackgroundColor(color);
                    } catch (Exception ignored) {
                    }
                    try {
                        holder.linearLayoutanother.setBackgroundColor(color);
                    } catch (Exception ignored) {
                    }
                    try {
                        holder.imageButton.setBackgroundColor(color);
                    } catch (Exception ignored) {
                    }
                    try {
                        // The activated state mirrors the selection; the frame colour itself is
                        // set by toggleCheckedIcon after the content is bound.
                        holder.linerselect.setActivated(selected_items.get(position, false));
                    } catch (Exception ignored) {
                    }
                    try {
                        // With a listener the long press is reported and consumed by returning
                        // true; without one it returns false, so the press is left to the default
                        // handling.
                        holder.imageBook.setOnLongClickListener(v -> {
                            if (onClickListener == null) {
                                return false;
                            } else {
                                onClickListener.onItemLongClick(v, song, position);
                                return true;
                            }
                        });
                    } catch (Exception ignored) {
                    }
                    // These four names are captured by the handlers below as they are now, while
                    // the handlers read the other fields from song at click time.
                    String autor1 = song.getAutor1();
                    String autor2 = song.getAutor2();
                    String dek1 = song.getDeklamator1();
                    final String dek2 = song.getDeklamator2();
                    try {
                        // The cover follows the handleClick rule, written inline: with a listener
                        // and a non-empty selection the tap goes to onItemClick, otherwise a
                        // usable url opens the player.
                        holder.imageBook.setOnClickListener(v -> {
                            if (onClickListener == null) {
                                if (song.getUrl() != null && !song.getUrl().isEmpty() && !song.getUrl().trim().isEmpty()) {
                                    selectHref(song, song.getTime(), song.getPlus(),
                                            song.getMinus(),
                                            song.getDeklamator1Href(),
                                            song.getDeklamator2Href(),
                                            song.getAutor1Href(),
                                            song.getAutor2Href(),
                                            song.getId(),
                                            song.getUrl(),
                                            dek1,
                                            dek2,
                                            song.getRazdel(),
                                            song.getUrlrazdel(),
                                            song.getTitle(),
                                            autor1, autor2,
                                            song.getKratkoe(),
                                            song.getUrlImage());
                                }
                            } else {
                                if (selected_items.size() > 0) {
                                    onClickListener.onItemClick(v, song, position);
                                } else {
                                    if (song.getUrl() != null && !song.getUrl().isEmpty() && !song.getUrl().trim().isEmpty()) {
                                        selectHref(song, song.getTime(), song.getPlus(),
                                                song.getMinus(),
                                                song.getDeklamator1Href(),
                                                song.getDeklamator2Href(),
                                                song.getAutor1Href(),
                                                song.getAutor2Href(),
                                                song.getId(),
                                                song.getUrl(),
                                                dek1,
                                                dek2,
                                                song.getRazdel(),
                                                song.getUrlrazdel(),
                                                song.getTitle(),
                                                autor1, autor2,
                                                song.getKratkoe(), song.getUrlImage());
                                    }
                                }
                            }
                        });
                    } catch (Exception ignored) {
                    }
                    // Codes 9 and 14 get a removal popup. Code 14 inflates the remove-only menu
                    // and handles both remove and delete; code 9 inflates the full menu and
                    // handles only remove, so any other item of that menu does nothing here.
                    if (main == 9 || main == 14) {
                        holder.imageButton.setVisibility(View.VISIBLE);
                        holder.imageButton.setOnClickListener(v -> {

                            // A new popup is built on each tap, anchored to the button, and its
                            // menu and handler are set before show() is called.
                            PopupMenu menu = new PopupMenu(mContext, holder.imageButton);

                            if (main == 14) {

                                menu.inflate(R.menu.popup_menu_book_song_all_remove);
                                menu.setOnMenuItemClickListener(item -> {
                                    // remove deletes the book from the Realm file and, only after
                                    // that write succeeds, clears its preference keys and drops
                                    // the row.
                                    if (item.getItemId() == R.id.remove) {

                                        try {
                                            // The config builder needs an initialised Realm; if it
                                            // throws, Realm.init(mContext) runs and the build is
                                            // retried. A second failure keeps the earlier
                                            // myConfig, and the failing getInstance below ends in
                                            // a swallowed catch, so nothing is removed.
                                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception e) {

                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                            } catch (Exception ignored) {
                                            }

                                        }

                                        try {
                                            // Opened on the UI thread that handles the menu click.
                                            // Each exit path, whether success, error or a throw
                                            // while starting the transaction, closes it, and each
                                            // close is guarded by isClosed so it happens at most
                                            // once.
                                            Realm myRealmLike = Realm.getInstance(myConfig);

                                            try {
                                                // Copied into effectively final locals so both async
                                                // callbacks can capture them; the book key itself is
                                                // derived inside each callback.
                                                String url = song.getUrl();
                                                String id = song.getId();

                                                // The transaction body runs on a background thread
                                                // with its own Realm instance, passed in as realm,
                                                // which is why the query goes through that parameter
                                                // and not through myRealmLike.
                                                myRealmLike.executeTransactionAsync(realm -> {

                                                    String id2;
                                                    // Book key rule: the item id if it is non-empty,
                                                    // else the part of the url after its last slash,
                                                    // else the whole url when that part is empty, else
                                                    // empty. Examples: url "a/b/123" gives "123"; url
                                                    // "a/b/" gives "a/b/"; url "abc" has no slash,
                                                    // lastIndexOf returns -1, and the whole "abc" is
                                                    // kept.
                                                    if (id == null || id.isEmpty()) {
                                                        if (url == null || url.isEmpty()) {
                                                            id2 = "";
                                                        } else {
                                                            try {
                                                                id2 = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception ignored) {
                                                                id2 = "";
                                                            }
                                                            if (TextUtils.isEmpty(id2)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    id2 = url;
                                                                } else {
                                                                    id2 = "";
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        id2 = id;
                                                    }
                                                    // realm.isEmpty() is true only when the file holds
                                                    // no objects at all, and then the query is skipped.
                                                    // findFirst removes at most one book even if several
                                                    // share the key.
                                                    if (!realm.isEmpty()) {
                                                        book foundBook = realm.where(book.class).equalTo("id", id2).findFirst();
                                                        if (foundBook != null) {
                                                            foundBook.deleteFromRealm();
                                                        }
                                                    }
                                                }, () -> {

                                                    // Runs on the thread that started the transaction,
                                                    // once the write has committed. The id2 of the
                                                    // transaction lambda is local to it, so the same key
                                                    // rule is applied again here.
                                                    String id2;
                                                    if (id == null || id.isEmpty()) {
                                                        if (url == null || url.isEmpty()) {
                                                            id2 = "";
                                                        } else {
                                                            try {
                                                                id2 = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception ignored) {
                                                                id2 = "";
                                                            }
                                                            if (TextUtils.isEmpty(id2)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    id2 = url;
                                                                } else {
                                                                    id2 = "";
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        id2 = id;
                                                    }
                                                    // a always becomes id2 trimmed plus a trailing
                                                    // newline, so every key is tried in two spellings.
                                                    // Example: id2 "123" checks both "123_reading" and
                                                    // "123\n_reading".
                                                    String a = "";
                                                    if (!id2.isEmpty()) {
                                                        if (sPref != null) {

                                                            if (TextUtils.isEmpty(a)) {

                                                                a = id2.trim() + "\n";
                                                            }

                                                            // Six per-book keys are cleared in both spellings:
                                                            // _reading, _view, _songList, _songPosit, _songDur
                                                            // and _favorite. Each removal uses its own editor
                                                            // and apply(), which writes to disk asynchronously,
                                                            // and contains() turns absent keys into a no-op.
                                                            if (sPref.contains(id2 + "_reading")) {
                                                                sPref.edit().remove(id2 + "_reading").apply();
                                                            }
                                                            if (sPref.contains(a + "_reading")) {
                                                                sPref.edit().remove(a + "_reading").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_view")) {
                                                                sPref.edit().remove(id2 + "_view").apply();
                                                            }
                                                            if (sPref.contains(a + "_view")) {
                                                                sPref.edit().remove(a + "_view").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_songList")) {
                                                                sPref.edit().remove(id2 + "_songList").apply();
                                                            }
                                                            if (sPref.contains(a + "_songList")) {
                                                                sPref.edit().remove(a + "_songList").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_songPosit")) {
                                                                sPref.edit().remove(id2 + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(a + "_songPosit")) {
                                                                sPref.edit().remove(a + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_songDur")) {
                                                                sPref.edit().remove(id2 + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(a + "_songDur")) {
                                                                sPref.edit().remove(a + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_favorite")) {
                                                                sPref.edit().remove(id2 + "_favorite").apply();
                                                            }
                                                            if (sPref.contains(a + "_favorite")) {
                                                                sPref.edit().remove(a + "_favorite").apply();
                                                            }
                                                        }
                                                    }

                                                    // The row is dropped only after the Realm write has
                                                    // succeeded. position is the value captured at bind
                                                    // time, so it must still point at this book when the
                                                    // callback arrives.
                                                    try {
                                                        listItems.remove(position);
                                                    } catch (Exception ignored) {
                                                    }
                                                    try {
                                                        // notifyItemRemoved animates the row away, and the
                                                        // range change rebinds the rows from position onward
                                                        // so their handlers capture their new positions.
                                                        // Example: removing row 2 of 6 leaves 5 rows, and
                                                        // rows 2 to 4 are rebound.
                                                        notifyItemRemoved(position);
                                                    } catch (Exception ignored) {
                                                    }
                                                    try {
                                                        notifyItemRangeChanged(position, listItems.size());
                                                    } catch (Exception ignored) {
                                                    }
                                                    // Closed after the row work, on the same thread that
                                                    // opened it.
                                                    if (!myRealmLike.isClosed()) {
                                                        myRealmLike.close();
                                                    }
                                                }, error -> {
                                                    // On a failed write only the instance is closed; the
                                                    // list and the preferences stay as they were.
                                                    if (!myRealmLike.isClosed()) {
                                                        myRealmLike.close();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                // Reached when starting the transaction throws; no
                                                // callback will run in that case, so the instance is
                                                // closed here.
                                                if (!myRealmLike.isClosed()) {
                                                    myRealmLike.close();
                                                }
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    } else if (item.getItemId() == R.id.delete) {

                                        // delete leaves Realm alone: it stores an _delete flag of
                                        // 1 under the derived key and drops the row at once,
                                        // without waiting for any background work.
                                        String url = song.getUrl();
                                        String id = song.getId();

                                        if (id == null || id.isEmpty()) {
                                            if (url == null || url.isEmpty()) {
                                                id = "";
                                            } else {
                                                try {
                                                    id = url.substring(url.lastIndexOf("/") + 1);
                                                } catch (Exception ignored) {
                                                    id = "";
                                                }
                                                if (TextUtils.isEmpty(id)) {
                                                    if (!TextUtils.isEmpty(url)) {
                                                        id = url;
                                                    } else {
                                                        id = "";
                                                    }
                                                }
                                            }
                                        }

                                        // An empty key writes no flag, but the row is still
                                        // removed from the list.
                                        if (!TextUtils.isEmpty(id)) {

                                            if (sPref != null) {
                                                sPref.edit().putInt(id + "_delete", 1).apply();
                                            }
                                        }

                                        try {
                                            listItems.remove(position);
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            notifyItemRemoved(position);
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            notifyItemRangeChanged(position, listItems.size());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    // Both menu branches return false, reporting the click as
                                    // unhandled to the popup.
                                    return false;
                                });
                            } else {
                                // Code 9 uses the full menu; only remove is handled, with the same
                                // Realm deletion and key cleanup as for code 14.
                                menu.inflate(R.menu.popup_menu_book_song_all);
                                menu.setOnMenuItemClickListener(item -> {
                                    if (item.getItemId() == R.id.remove) {

                                        try {
                                            // Same two-step config build as in the code 14
                                            // handler: build, and on failure initialise Realm and
                                            // build again.
                                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception e) {

                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                            } catch (Exception ignored) {
                                            }

                                        }

                                        try {
                                            Realm myRealmLike = Realm.getInstance(myConfig);

                                            try {
                                                String url = song.getUrl();
                                                String id = song.getId();

                                                // Same background deletion as in the code 14
                                                // handler, keyed by the same id-or-url rule; the
                                                // success callback below clears the key pairs and
                                                // drops the row.
                                                myRealmLike.executeTransactionAsync(realm -> {

                                                    String id2;
                                                    if (id == null || id.isEmpty()) {
                                                        if (url == null || url.isEmpty()) {
                                                            id2 = "";
                                                        } else {
                                                            try {
                                                                id2 = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception ignored) {
                                                                id2 = "";
                                                            }
                                                            if (TextUtils.isEmpty(id2)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    id2 = url;
                                                                } else {
                                                                    id2 = "";
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        id2 = id;
                                                    }
                                                    if (!realm.isEmpty()) {
                                                        book foundBook = realm.where(book.class).equalTo("id", id2).findFirst();
                                                        if (foundBook != null) {
                                                            foundBook.deleteFromRealm();
                                                        }
                                                    }
                                                }, () -> {

                                                    String id2;
                                                    if (id == null || id.isEmpty()) {
                                                        if (url == null || url.isEmpty()) {
                                                            id2 = "";
                                                        } else {
                                                            try {
                                                                id2 = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception ignored) {
                                                                id2 = "";
                                                            }
                                                            if (TextUtils.isEmpty(id2)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    id2 = url;
                                                                } else {
                                                                    id2 = "";
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        id2 = id;
                                                    }
                                                    // The newline spelling of the key is built here
                                                    // exactly as in the code 14 handler, and both
                                                    // spellings are cleared for all six suffixes.
                                                    String a = "";
                                                    if (!id2.isEmpty()) {
                                                        if (sPref != null) {

                                                            if (TextUtils.isEmpty(a)) {

                                                                a = id2.trim() + "\n";
                                                            }

                                                            if (sPref.contains(id2 + "_reading")) {
                                                                sPref.edit().remove(id2 + "_reading").apply();
                                                            }
                                                            if (sPref.contains(a + "_reading")) {
                                                                sPref.edit().remove(a + "_reading").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_view")) {
                                                                sPref.edit().remove(id2 + "_view").apply();
                                                            }
                                                            if (sPref.contains(a + "_view")) {
                                                                sPref.edit().remove(a + "_view").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_songList")) {
                                                                sPref.edit().remove(id2 + "_songList").apply();
                                                            }
                                                            if (sPref.contains(a + "_songList")) {
                                                                sPref.edit().remove(a + "_songList").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_songPosit")) {
                                                                sPref.edit().remove(id2 + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(a + "_songPosit")) {
                                                                sPref.edit().remove(a + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_songDur")) {
                                                                sPref.edit().remove(id2 + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(a + "_songDur")) {
                                                                sPref.edit().remove(a + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_favorite")) {
                                                                sPref.edit().remove(id2 + "_favorite").apply();
                                                            }
                                                            if (sPref.contains(a + "_favorite")) {
                                                                sPref.edit().remove(a + "_favorite").apply();
                                                            }
                                                        }

                                                    }
                                                    // Same order as in the code 14 handler: the list
                                                    // changes first, then the two notifications, then
                                                    // the instance is closed.
                                                    try {
                                                        listItems.remove(position);
                                                    } catch (Exception ignored) {
                                                    }
                                                    try {
                                                        notifyItemRemoved(position);
                                                    } catch (Exception ignored) {
                                                    }
                                                    try {
                                                        notifyItemRangeChanged(position, listItems.size());
                                                    } catch (Exception ignored) {
                                                    }
                                                    if (!myRealmLike.isClosed()) {
                                                        myRealmLike.close();
                                                    }
                                                }, error -> {
                                                    if (!myRealmLike.isClosed()) {
                                                        myRealmLike.close();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                if (!myRealmLike.isClosed()) {
                                                    myRealmLike.close();
                                                }
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    return false;
                                });
                            }
                            menu.show();
                        });
                    } else if (main == 10) {

                        // Code 10 uses the remove-only menu. remove deletes from Realm and clears
                        // all six key pairs like codes 9 and 14, while delete only clears the
                        // _favorite keys and drops the row, leaving Realm and the other keys in
                        // place.
                        holder.imageButton.setVisibility(View.VISIBLE);
                        holder.imageButton.setOnClickListener(v -> {
                            PopupMenu menu = new PopupMenu(mContext, holder.imageButton);

                            menu.inflate(R.menu.popup_menu_book_song_all_remove);
                            menu.setOnMenuItemClickListener(item -> {
                                if (item.getItemId() == R.id.remove) {

                                    try {
                                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                    } catch (Exception e) {

                                        try {
                                            Realm.init(mContext);
                                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception ignored) {
                                        }

                                    }

                                    try {
                                        Realm myRealmLike = Realm.getInstance(myConfig);

                                        try {
                                            String url = song.getUrl();
                                            String id = song.getId();

                                            // Same transaction as in the other remove handlers;
                                            // the instance follows the same close rules on
                                            // success, error and failed start.
                                            myRealmLike.executeTransactionAsync(realm -> {

                                                String id2;
                                                if (id == null || id.isEmpty()) {
                                                    if (url == null || url.isEmpty()) {
                                                        id2 = "";
                                                    } else {
                                                        try {
                                                            id2 = url.substring(url.lastIndexOf("/") + 1);
                                                        } catch (Exception ignored) {
                                                            id2 = "";
                                                        }
                                                        if (TextUtils.isEmpty(id2)) {
                                                            if (!TextUtils.isEmpty(url)) {
                                                                id2 = url;
                                                            } else {
                                                                id2 = "";
                                                            }
                                                        }
                                                    }

                                                } else {
                                                    id2 = id;
                                                }
                                                if (!realm.isEmpty()) {
                                                    book foundBook = realm.where(book.class).equalTo("id", id2).findFirst();
                                                    if (foundBook != null) {
                                                        foundBook.deleteFromRealm();
                                                    }
                                                }
                                            }, () -> {

                                                String id2;
                                                if (id == null || id.isEmpty()) {
                                                    if (url == null || url.isEmpty()) {
                                                        id2 = "";
                                                    } else {
                                                        try {
                                                            id2 = url.substring(url.lastIndexOf("/") + 1);
                                                        } catch (Exception ignored) {
                                                            id2 = "";
                                                        }
                                                        if (TextUtils.isEmpty(id2)) {
                                                            if (!TextUtils.isEmpty(url)) {
                                                                id2 = url;
                                                            } else {
                                                                id2 = "";
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    id2 = id;
                                                }
                                                // The key is rebuilt after the commit and both
                                                // spellings of each suffix are cleared, as in the
                                                // other handlers.
                                                String a = "";
                                                if (!id2.isEmpty()) {
                                                    if (sPref != null) {

                                                        if (TextUtils.isEmpty(a)) {

                                                            a = id2.trim() + "\n";
                                                        }

                                                        if (sPref.contains(id2 + "_reading")) {
                                                            sPref.edit().remove(id2 + "_reading").apply();
                                                        }
                                                        if (sPref.contains(a + "_reading")) {
                                                            sPref.edit().remove(a + "_reading").apply();
                                                        }
                                                        if (sPref.contains(id2 + "_view")) {
                                                            sPref.edit().remove(id2 + "_view").apply();
                                                        }
                                                        if (sPref.contains(a + "_view")) {
                                                            sPref.edit().remove(a + "_view").apply();
                                                        }
                                                        if (sPref.contains(id2 + "_songList")) {
                                                            sPref.edit().remove(id2 + "_songList").apply();
                                                        }
                                                        if (sPref.contains(a + "_songList")) {
                                                            sPref.edit().remove(a + "_songList").apply();
                                                        }
                                                        if (sPref.contains(id2 + "_songPosit")) {
                                                            sPref.edit().remove(id2 + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(a + "_songPosit")) {
                                                            sPref.edit().remove(a + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(id2 + "_songDur")) {
                                                            sPref.edit().remove(id2 + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(a + "_songDur")) {
                                                            sPref.edit().remove(a + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(id2 + "_favorite")) {
                                                            sPref.edit().remove(id2 + "_favorite").apply();
                                                        }
                                                        if (sPref.contains(a + "_favorite")) {
                                                            sPref.edit().remove(a + "_favorite").apply();
                                                        }
                                                    }
                                                }

                                                try {
                                                    listItems.remove(position);
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    notifyItemRemoved(position);
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    notifyItemRangeChanged(position, listItems.size());
                                                } catch (Exception ignored) {
                                                }
                                                if (!myRealmLike.isClosed()) {
                                                    myRealmLike.close();
                                                }
                                            }, error -> {
                                                if (!myRealmLike.isClosed()) {
                                                    myRealmLike.close();
                                                }
                                            });
                                        } catch (Exception e) {
                                            if (!myRealmLike.isClosed()) {
                                                myRealmLike.close();
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                } else if (item.getItemId() == R.id.delete) {

                                    // This delete writes no _delete flag. It removes the _favorite
                                    // key under the derived key without a contains() check, since
                                    // removing an absent key changes nothing, and removes the
                                    // newline spelling only when it is present.
                                    try {
                                        String url = song.getUrl();
                                        String id = song.getId();
                                        String a = "";
                                        if (id == null || id.isEmpty()) {
                                            if (url == null || url.isEmpty()) {
                                                id = "";
                                            } else {
                                                try {
                                                    id = url.substring(url.lastIndexOf("/") + 1);
                                                } catch (Exception ignored) {
                                                    id = "";
                                                }
                                                if (TextUtils.isEmpty(id)) {
                                                    if (!TextUtils.isEmpty(url)) {
                                                        id = url;
                                                    } else {
                                                        id = "";
                                                    }
                                                }
                                            }
                                        }


                                        if (!id.isEmpty()) {

                                            if (TextUtils.isEmpty(a)) {

                                                a = id.trim() + "\n";
                                            }

                                            if (sPref != null) {
                                                sPref.edit().remove(id + "_favorite").apply();
                                                if (sPref.contains(a + "_favorite")) {
                                                    sPref.edit().remove(a + "_favorite").apply();
                                                }
                                            }
                                        }


                                        // These calls share the try with the key work, so an
                                        // exception above skips the row removal and the list stays
                                        // as it was.
                                        listItems.remove(position);
                                        notifyItemRemoved(position);
                                        notifyItemRangeChanged(position, listItems.size());
                                    } catch (Exception ignored) {
                                    }

                                }
                                return false;
                            });
                            menu.show();
                        });
                    } else {
                        // Other screen codes turn the button into a more-options icon. A tap opens
                        // the description dialog only when kratkoe is non-empty, and does nothing
                        // otherwise.
                        holder.imageButton.setVisibility(View.VISIBLE);
                        try {
                            holder.imageButton.setImageResource(R.drawable.ic_more_vert_white_24dp);
                        } catch (Exception ignored) {
                        }
                        holder.imageButton.setOnClickListener(view -> {
                            if (!TextUtils.isEmpty(song.getKratkoe())) {
                                try {
                                    // The builder is kept in a field and replaced on every tap, so
                                    // dialog below ends up naming the newest dialog.
                                    dialogBuilder = new AlertDialog.Builder(mContext);

                                    final View layoutView;

                                    // Without a layout inflater the dialog cannot be built, so the
                                    // tap opens the player directly instead. This fallback checks
                                    // the url only for null and trimmed emptiness.
                                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                    if (inflater != null) {
                                        layoutView = inflater.inflate(R.layout.popup_expands, null);
                                    } else {
                                        if (song.getUrl() != null && !song.getUrl().trim().isEmpty()) {
                                            selectHref(song, song.getTime(), song.getPlus(), song.getMinus(), song.getDeklamator1Href(), song.getDeklamator2Href(), song.getAutor1Href(), song.getAutor2Href(), song.getId(), song.getUrl(), dek1, dek2, song.getRazdel(), song.getUrlrazdel(), song.getTitle(), autor1, autor2, song.getKratkoe(), song.getUrlImage());
                                        }

                                        return;
                                    }
                                    TextView bookname;
                                    // The title view is filled only for a non-empty title;
                                    // otherwise the layout's own text stays in place.
                                    if (!TextUtils.isEmpty(song.getTitle())) {
                                        bookname = layoutView.findViewById(R.id.Name);

                                        try {
                                            bookname.setText(song.getTitle());
                                        } catch (Exception ignored) {
                                        }

                                    }
                                    TextView allnames = layoutView.findViewById(R.id.Namesallsubs);
                                    String ishkratkoe = song.getKratkoe();
                                    if (!TextUtils.isEmpty(ishkratkoe)) {
                                        try {
                                            // Removes literal &quot; entities. For example,
                                            // "&quot;Title&quot; is a novel" becomes "Title is a
                                            // novel". If nothing remains, the raw text is shown
                                            // instead.
                                            ishkratkoe = ishkratkoe.replaceAll("&quot;", "");
                                        } catch (Exception ignored) {
                                        }

                                    }
                                    if (!TextUtils.isEmpty(ishkratkoe)) {
                                        allnames.setText(ishkratkoe);
                                    } else {
                                        allnames.setText(song.getKratkoe());
                                    }
                                    // The play button opens the player and then dismisses the
                                    // dialog, which selectHref may already have dismissed through
                                    // the same field.
                                    Button button = layoutView.findViewById(R.id.play_button_expand);
                                    try {
                                        button.setOnClickListener(views -> {
                                            if (song.getUrl() != null && !song.getUrl().isEmpty() && !song.getUrl().trim().isEmpty()) {
                                                selectHref(song, song.getTime(), song.getPlus(), song.getMinus(), song.getDeklamator1Href(), song.getDeklamator2Href(), song.getAutor1Href(), song.getAutor2Href(), song.getId(), song.getUrl(), dek1, dek2, song.getRazdel(), song.getUrlrazdel(), song.getTitle(), autor1, autor2, song.getKratkoe(), song.getUrlImage());

                                                try {

                                                    if (dialog != null) {
                                                        dialog.dismiss();
                                                    }
                                                } catch (Exception ignored) {
                                                }

                                            }
                                        });
                                    } catch (Exception ignored) {
                                    }


                                    // dialog is assigned before the description's click handler is
                                    // added, so that handler, the play button and selectHref all
                                    // dismiss the dialog shown now.
                                    dialogBuilder.setView(layoutView);
                                    dialog = dialogBuilder.create();
                                    dialog.show();
                                    allnames.setOnClickListener(v -> {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    });

                                } catch (Exception ignore) {
                                    // Any failure while building or showing the dialog falls back
                                    // to opening the player, this time with the full url check.
                                    if (song.getUrl() != null && !song.getUrl().isEmpty() && !song.getUrl().trim().isEmpty()) {
                                        selectHref(song, song.getTime(), song.getPlus(), song.getMinus(), song.getDeklamator1Href(), song.getDeklamator2Href(), song.getAutor1Href(), song.getAutor2Href(), song.getId(), song.getUrl(), dek1, dek2, song.getRazdel(), song.getUrlrazdel(), song.getTitle(), autor1, autor2, song.getKratkoe(), song.getUrlImage());
                                    }
                                }
                            }
                        });
                    }

                    // The bar is made visible before the cover request starts; the Glide listeners
                    // receive the holder and so can reach this bar.
                    if (holder.progressBar.getVisibility() == View.GONE) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    // The section label shows razdel1 when present and is hidden otherwise, so a
                    // recycled row never keeps another book's label.
                    if (!TextUtils.isEmpty(song.getRazdel1())) {
                        holder.razd.setText(song.getRazdel1());
                        holder.razd.setVisibility(View.VISIBLE);
                    } else {
                        holder.razd.setVisibility(View.GONE);
                    }
                    try {
                        // All whitespace is stripped from the time text, so "12 : 30" shows as
                        // "12:30"; a time made only of spaces ends up empty and hides the label.
                        if (song.getTime() == null || song.getTime().isEmpty()) {
                            holder.data.setVisibility(View.GONE);
                        } else {
                            String ishTime = "";

                            try {
                                ishTime = song.getTime();
                            } catch (Exception ignored) {
                            }
                            if (!TextUtils.isEmpty(ishTime)) {
                                try {
                                    ishTime = ishTime.replaceAll("\\s+", "");
                                } catch (Exception ignored) {
                                }
                            }
                            if (!TextUtils.isEmpty(ishTime)) {
                                holder.data.setVisibility(View.VISIBLE);
                                holder.data.setText(ishTime);
                            } else {
                                holder.data.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        // The cycle label shows only when both the cycle name and its URL are
                        // non-empty, prefixed with a fixed label. A tap opens the series fragment,
                        // adding autor and autorUrl only when they are present.
                        if (song.getRazdel() == null || song.getRazdel().isEmpty() || song.getUrlrazdel() == null || song.getUrlrazdel().isEmpty()) {

                            holder.razdelText.setVisibility(View.GONE);

                        } else {

                            holder.razdelText.setVisibility(View.VISIBLE);
                            holder.razdelText.setText("Цикл: " + song.getRazdel());

                            holder.razdelText.setOnClickListener(view -> {
                                Fragment fragment = new series();
                                Bundle bundle = new Bundle();

                                bundle.putString("href", song.getUrlrazdel());
                                bundle.putString("title", song.getRazdel());
                                bundle.putString("razdel", song.getRazdel());
                                if (!TextUtils.isEmpty(autor1)) {
                                    bundle.putString("autor", autor1);
                                }
                                if (!TextUtils.isEmpty(song.getAutor1Href())) {
                                    bundle.putString("autorUrl", song.getAutor1Href());
                                }

                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack("series").commitAllowingStateLoss();


                            });
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        // The title is set without a check, so a null title clears the label of a
                        // recycled row.
                        holder.titleBook.setText(song.getTitle());
                        // The title opens the player directly, without the selection rule that the
                        // cover follows.
                        holder.titleBook.setOnClickListener(view -> {
                            if (song.getUrl() != null) {
                                if (!song.getUrl().isEmpty() && !song.getUrl().trim().isEmpty()) {
                                    selectHref(song, song.getTime(), song.getPlus(),
                                            song.getMinus(),
                                            song.getDeklamator1Href(),
                                            song.getDeklamator2Href(),
                                            song.getAutor1Href(),
                                            song.getAutor2Href(),
                                            song.getId(),
                                            song.getUrl(),
                                            dek1,
                                            dek2,
                                            song.getRazdel(),
                                            song.getUrlrazdel(),
                                            song.getTitle(),
                                            autor1, autor2,
                                            song.getKratkoe(),
                                            song.getUrlImage());
                                }
                            }

                        });
                    } catch (Exception ignored) {
                    }
                    // The row body also opens the player regardless of the selection and the
                    // listener; only the cover follows the handleClick rule.
                    holder.linearLayout.setOnClickListener(view -> {
                        if (song.getUrl() != null) {
                            if (!song.getUrl().isEmpty() && !song.getUrl().trim().isEmpty()) {

                                selectHref(song, song.getTime(), song.getPlus(),
                                        song.getMinus(),
                                        song.getDeklamator1Href(),
                                        song.getDeklamator2Href(),
                                        song.getAutor1Href(),
                                        song.getAutor2Href(),
                                        song.getId(),
                                        song.getUrl(),
                                        dek1,
                                        dek2,
                                        song.getRazdel(),
                                        song.getUrlrazdel(),
                                        song.getTitle(),
                                        autor1, autor2,
                                        song.getKratkoe(),
                                        song.getUrlImage());
                            }
                        }
                    });
                    // If any of the four names is null, the author and reader views are both
                    // hidden.
                    if (autor1 == null || autor2 == null || dek1 == null || dek2 == null) {
                        holder.autor1.setVisibility(View.GONE);
                        holder.deklamator1.setVisibility(View.GONE);
                    } else {

                        // A non-empty author name shows the label, and a tap opens detailFragment
                        // with the author URL, tagged detailnew on the back-stack entry detail.
                        if (!autor1.isEmpty()) {
                            if (holder.autor1.getVisibility() == View.GONE) {
                                holder.autor1.setVisibility(View.VISIBLE);
                            }

                            holder.autor1.setText(autor1);

                            holder.autor1.setOnClickListener(view -> {
                                Fragment fragment = new detailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", song.getAutor1Href());
                                bundle.putString("title", autor1);
                                bundle.putString("razdel", song.getRazdel1());
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "detailnew").addToBackStack("detail").commitAllowingStateLoss();
                            });

                        } else {
                            holder.autor1.setVisibility(View.GONE);
                        }

                        // The reader label is hidden for an empty name and for the exact fixed
                        // word compared here; equals is case-sensitive, so any other spelling is
                        // still shown.
                        if (!dek1.isEmpty() && !dek1.equals("Чтец")) {
                            if (holder.deklamator1.getVisibility() == View.GONE) {
                                holder.deklamator1.setVisibility(View.VISIBLE);
                            }


                            holder.deklamator1.setText(dek1);
                            holder.deklamator1.setOnClickListener(view -> {
                                Fragment fragment = new detailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", song.getDeklamator1Href());
                                bundle.putString("title", dek1);
                                bundle.putString("razdel", song.getRazdel1());
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "detailnew").addToBackStack("detail").commitAllowingStateLoss();
                            });
                        } else {
                            holder.deklamator1.setVisibility(View.GONE);
                        }
                    }

                    // The download percentage appears only for codes 12 and 14 and only when
                    // non-empty, with " %" appended: "45" shows as "45 %".
                    if (main == 12 || main == 14) {
                        if (song.getLoadprocent() == null || song.getLoadprocent().isEmpty()) {
                            holder.loadprc.setVisibility(View.GONE);
                        } else {
                            holder.loadprc.setVisibility(View.VISIBLE);
                            holder.loadprc.setText(song.getLoadprocent() + " %");
                        }
                    } else {
                        holder.loadprc.setVisibility(View.GONE);
                    }

                    // Code 4 always shows the circle-cropped placeholder and ignores the item's
                    // image URL.
                    if (main == 4) {

                        try {
                            Glide.with(mContext).asBitmap().load(R.drawable.placeholder).transition(BitmapTransitionOptions.withCrossFade()).apply(new RequestOptions().override(160, 220).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).transform(new CircleCrop())).listener(new UserCircleImageListener(this, holder)).into(holder.imageBook);
                        } catch (Exception ignored) {
                        }

                    } else if (song.getUrlImage() != null && !song.getUrlImage().isEmpty()) {

                        try {
                            // Covers are decoded at 160 by 220 pixels in list rows. A failed load
                            // falls back to the uncropped placeholder, while items without a URL
                            // get the circle-cropped one.
                            Glide.with(mContext).asBitmap().load(song.getUrlImage()).transition(BitmapTransitionOptions.withCrossFade()).apply(new RequestOptions().override(160, 220).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.placeholder)).listener(new UserImageListener(this, holder)).into(holder.imageBook);
                        } catch (Exception ignored) {
                            try {

                                song.getUrlImage();

                            } catch (Exception ignored2) {
                            }

                        }

                    } else {

                        try {
                            // No image URL: the placeholder is loaded circle-cropped, the same as
                            // for code 4.
                            Glide.with(mContext).asBitmap().load(R.drawable.placeholder).transition(BitmapTransitionOptions.withCrossFade()).apply(new RequestOptions().override(160, 220).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).transform(new CircleCrop())).listener(new UserCircleImageListener(this, holder)).into(holder.imageBook);
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception e) {
                ((RecyclerItem) listItems.get(position)).getTitle();
            }
            // Called after the try, so the frame is painted even when binding the content failed.
            toggleCheckedIcon(holder, position);
        } else if (viewHolder instanceof UserViewHolderNew) {
            // Card rows follow the list branch with three differences: linearLayoutanother2 takes
            // the theme colour as well, kratkoe is shown under the title, and cover taps go
            // through a BookClickListener.
            UserViewHolderNew holder = (UserViewHolderNew) viewHolder;
            try {
                final RecyclerItem song = (RecyclerItem) listItems.get(position);

                if (song != null) {
                    // Preferences are read again here so card rows also follow theme changes on
                    // rebind.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    color = 0xff272a38;
                    if (sharedPreferences != null) {
                        color = ThemeColors.getColors(sharedPreferences)[1];
                    }
                    try {
                        holder.linearLayoutanother3.setBackgroundColor(color);
                    } catch (Exception ignored) {
                    }
                    try {
                        holder.linearLayout.setBackgroundColor(color);
                    } catch (Exception ignored) {
                    }
                    try {
                        holder.linearLayoutanother.setBackgroundColor(color);
                    } catch (Exception ignored) {
                    }
                    try {
                        // The extra card block is coloured like the rest of the row.
                        holder.linearLayoutanother2.setBackgroundColor(color);
                    } catch (Exception ignored) {
                    }
                    try {
                        holder.imageButton.setBackgroundColor(color);
                    } catch (Exception ignored) {
                    }
                    try {
                        holder.linerselect.setActivated(selected_items.get(position, false));
                    } catch (Exception ignored) {
                    }
                    try {
                        // Same long-press rule as in list rows: consumed only while a listener is
                        // set.
                        holder.imageBook.setOnLongClickListener(v -> {
                            if (onClickListener == null) {
                                return false;
                            } else {
                                onClickListener.onItemLongClick(v, song, position);
                                return true;
                            }
                        });
                    } catch (Exception ignored) {
                    }
                    String autor1 = song.getAutor1();
                    String autor2 = song.getAutor2();
                    String dek1 = song.getDeklamator1();
                    final String dek2 = song.getDeklamator2();
                    try {
                        // Cover taps are delegated to a BookClickListener built with this adapter,
                        // the book, the four names and the bind-time position, where the list
                        // branch writes its handler inline.
                        holder.imageBook.setOnClickListener(new BookClickListener(this, song, dek1, dek2, autor1, autor2, position));
                    } catch (Exception ignored) {
                    }
                    try {
                        // Card rows show kratkoe directly, without the &quot; stripping the dialog
                        // applies.
                        holder.opisaniecratkoe.setText(song.getKratkoe());
                    } catch (Exception ignored) {
                    }
                    // The menu code below repeats the list branch for codes 9 and 14; a change to
                    // one branch has to be repeated in the other.
                    if (main == 9 || main == 14) {
                        holder.imageButton.setVisibility(View.VISIBLE);
                        holder.imageButton.setOnClickListener(v -> {

                            PopupMenu menu = new PopupMenu(mContext, holder.imageButton);

                            if (main == 14) {

                                // Code 14 in card rows: remove-only menu, with remove and delete
                                // both handled.
                                menu.inflate(R.menu.popup_menu_book_song_all_remove);
                                menu.setOnMenuItemClickListener(item -> {
                                    if (item.getItemId() == R.id.remove) {

                                        try {
                                            // Config build with the Realm.init retry, as in list
                                            // rows.
                                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception e) {

                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                            } catch (Exception ignored) {
                                            }

                                        }

                                        try {
                                            // Opened on the UI thread and closed on every exit, as
                                            // in list rows.
                                            Realm myRealmLike = Realm.getInstance(myConfig);

                                            try {
                                                String url = song.getUrl();
                                                String id = song.getId();

                                                // Book deletion runs on a background Realm instance;
                                                // the key comes from the same id-or-url rule.
                                                myRealmLike.executeTransactionAsync(realm -> {

                                                    String id2;
                                                    if (id == null || id.isEmpty()) {
                                                        if (url == null || url.isEmpty()) {
                                                            id2 = "";
                                                        } else {
                                                            try {
                                                                id2 = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception ignored) {
                                                                id2 = "";
                                                            }
                                                            if (TextUtils.isEmpty(id2)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    id2 = url;
                                                                } else {
                                                                    id2 = "";
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        id2 = id;
                                                    }
                                                    if (!realm.isEmpty()) {
                                                        book foundBook = realm.where(book.class).equalTo("id", id2).findFirst();
                                                        if (foundBook != null) {
                                                            foundBook.deleteFromRealm();
                                                        }
                                                    }
                                                }, () -> {

                                                    // After commit the key is derived again, since the
                                                    // transaction's id2 cannot leave its lambda.
                                                    String id2;
                                                    if (id == null || id.isEmpty()) {
                                                        if (url == null || url.isEmpty()) {
                                                            id2 = "";
                                                        } else {
                                                            try {
                                                                id2 = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception ignored) {
                                                                id2 = "";
                                                            }
                                                            if (TextUtils.isEmpty(id2)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    id2 = url;
                                                                } else {
                                                                    id2 = "";
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        id2 = id;
                                                    }
                                                    // The key and its newline spelling are cleared for
                                                    // all six suffixes, one editor per key.
                                                    String a = "";
                                                    if (!id2.isEmpty()) {
                                                        if (sPref != null) {

                                                            if (TextUtils.isEmpty(a)) {

                                                                a = id2.trim() + "\n";
                                                            }

                                                            if (sPref.contains(id2 + "_reading")) {
                                                                sPref.edit().remove(id2 + "_reading").apply();
                                                            }
                                                            if (sPref.contains(a + "_reading")) {
                                                                sPref.edit().remove(a + "_reading").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_view")) {
                                                                sPref.edit().remove(id2 + "_view").apply();
                                                            }
                                                            if (sPref.contains(a + "_view")) {
                                                                sPref.edit().remove(a + "_view").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_songList")) {
                                                                sPref.edit().remove(id2 + "_songList").apply();
                                                            }
                                                            if (sPref.contains(a + "_songList")) {
                                                                sPref.edit().remove(a + "_songList").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_songPosit")) {
                                                                sPref.edit().remove(id2 + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(a + "_songPosit")) {
                                                                sPref.edit().remove(a + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_songDur")) {
                                                                sPref.edit().remove(id2 + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(a + "_songDur")) {
                                                                sPref.edit().remove(a + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_favorite")) {
                                                                sPref.edit().remove(id2 + "_favorite").apply();
                                                            }
                                                            if (sPref.contains(a + "_favorite")) {
                                                                sPref.edit().remove(a + "_favorite").apply();
                                                            }
                                                        }
                                                    }

                                                    // The row is dropped only after a successful commit,
                                                    // at the bind-time position.
                                                    try {
                                                        listItems.remove(position);
                                                    } catch (Exception ignored) {
                                                    }
                                                    try {
                                                        notifyItemRemoved(position);
                                                    } catch (Exception ignored) {
                                                    }
                                                    try {
                                                        notifyItemRangeChanged(position, listItems.size());
                                                    } catch (Exception ignored) {
                                                    }
                                                    if (!myRealmLike.isClosed()) {
                                                        myRealmLike.close();
                                                    }
                                                }, error -> {
                                                    // A failed write leaves the list and preferences
                                                    // untouched and only closes the instance.
                                                    if (!myRealmLike.isClosed()) {
                                                        myRealmLike.close();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                if (!myRealmLike.isClosed()) {
                                                    myRealmLike.close();
                                                }
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    } else if (item.getItemId() == R.id.delete) {

                                        // Flags the book with _delete set to 1 instead of touching
                                        // Realm, then drops the row right away.
                                        String url = song.getUrl();
                                        String id = song.getId();

                                        if (id == null || id.isEmpty()) {
                                            if (url == null || url.isEmpty()) {
                                                id = "";
                                            } else {
                                                try {
                                                    id = url.substring(url.lastIndexOf("/") + 1);
                                                } catch (Exception ignored) {
                                                    id = "";
                                                }
                                                if (TextUtils.isEmpty(id)) {
                                                    if (!TextUtils.isEmpty(url)) {
                                                        id = url;
                                                    } else {
                                                        id = "";
                                                    }
                                                }
                                            }
                                        }

                                        if (!TextUtils.isEmpty(id)) {

                                            if (sPref != null) {
                                                sPref.edit().putInt(id + "_delete", 1).apply();
                                            }
                                        }

                                        try {
                                            listItems.remove(position);
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            notifyItemRemoved(position);
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            notifyItemRangeChanged(position, listItems.size());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    return false;
                                });
                            } else {
                                // Code 9 in card rows: full menu, and only remove is handled.
                                menu.inflate(R.menu.popup_menu_book_song_all);
                                menu.setOnMenuItemClickListener(item -> {
                                    if (item.getItemId() == R.id.remove) {

                                        try {
                                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception e) {

                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                            } catch (Exception ignored) {
                                            }

                                        }

                                        try {
                                            Realm myRealmLike = Realm.getInstance(myConfig);

                                            try {
                                                String url = song.getUrl();
                                                String id = song.getId();

                                                // Same background deletion as for code 14.
                                                myRealmLike.executeTransactionAsync(realm -> {

                                                    String id2;
                                                    if (id == null || id.isEmpty()) {
                                                        if (url == null || url.isEmpty()) {
                                                            id2 = "";
                                                        } else {
                                                            try {
                                                                id2 = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception ignored) {
                                                                id2 = "";
                                                            }
                                                            if (TextUtils.isEmpty(id2)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    id2 = url;
                                                                } else {
                                                                    id2 = "";
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        id2 = id;
                                                    }
                                                    if (!realm.isEmpty()) {
                                                        book foundBook = realm.where(book.class).equalTo("id", id2).findFirst();
                                                        if (foundBook != null) {
                                                            foundBook.deleteFromRealm();
                                                        }
                                                    }
                                                }, () -> {

                                                    String id2;
                                                    if (id == null || id.isEmpty()) {
                                                        if (url == null || url.isEmpty()) {
                                                            id2 = "";
                                                        } else {
                                                            try {
                                                                id2 = url.substring(url.lastIndexOf("/") + 1);
                                                            } catch (Exception ignored) {
                                                                id2 = "";
                                                            }
                                                            if (TextUtils.isEmpty(id2)) {
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    id2 = url;
                                                                } else {
                                                                    id2 = "";
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        id2 = id;
                                                    }
                                                    // Same two spellings of the key as in the other
                                                    // remove handlers.
                                                    String a = "";
                                                    if (!id2.isEmpty()) {
                                                        if (sPref != null) {

                                                            if (TextUtils.isEmpty(a)) {

                                                                a = id2.trim() + "\n";
                                                            }

                                                            if (sPref.contains(id2 + "_reading")) {
                                                                sPref.edit().remove(id2 + "_reading").apply();
                                                            }
                                                            if (sPref.contains(a + "_reading")) {
                                                                sPref.edit().remove(a + "_reading").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_view")) {
                                                                sPref.edit().remove(id2 + "_view").apply();
                                                            }
                                                            if (sPref.contains(a + "_view")) {
                                                                sPref.edit().remove(a + "_view").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_songList")) {
                                                                sPref.edit().remove(id2 + "_songList").apply();
                                                            }
                                                            if (sPref.contains(a + "_songList")) {
                                                                sPref.edit().remove(a + "_songList").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_songPosit")) {
                                                                sPref.edit().remove(id2 + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(a + "_songPosit")) {
                                                                sPref.edit().remove(a + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_songDur")) {
                                                                sPref.edit().remove(id2 + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(a + "_songDur")) {
                                                                sPref.edit().remove(a + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(id2 + "_favorite")) {
                                                                sPref.edit().remove(id2 + "_favorite").apply();
                                                            }
                                                            if (sPref.contains(a + "_favorite")) {
                                                                sPref.edit().remove(a + "_favorite").apply();
                                                            }
                                                        }

                                                    }
                                                    // Same order: list first, then notifications, then
                                                    // the instance is closed.
                                                    try {
                                                        listItems.remove(position);
                                                    } catch (Exception ignored) {
                                                    }
                                                    try {
                                                        notifyItemRemoved(position);
                                                    } catch (Exception ignored) {
                                                    }
                                                    try {
                                                        notifyItemRangeChanged(position, listItems.size());
                                                    } catch (Exception ignored) {
                                                    }
                                                    if (!myRealmLike.isClosed()) {
                                                        myRealmLike.close();
                                                    }
                                                }, error -> {
                                                    if (!myRealmLike.isClosed()) {
                                                        myRealmLike.close();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                if (!myRealmLike.isClosed()) {
                                                    myRealmLike.close();
                                                }
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    return false;
                                });
                            }
                            menu.show();
                        });
                    } else if (main == 10) {

                        // Code 10 in card rows: remove deletes from Realm and clears all keys,
                        // delete clears only the favourite keys.
                        holder.imageButton.setVisibility(View.VISIBLE);
                        holder.imageButton.setOnClickListener(v -> {
                            PopupMenu menu = new PopupMenu(mContext, holder.imageButton);

                            menu.inflate(R.menu.popup_menu_book_song_all_remove);
                            menu.setOnMenuItemClickListener(item -> {
                                if (item.getItemId() == R.id.remove) {

                                    try {
                                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                    } catch (Exception e) {

                                        try {
                                            Realm.init(mContext);
                                            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                                        } catch (Exception ignored) {
                                        }

                                    }

                                    try {
                                        Realm myRealmLike = Realm.getInstance(myConfig);

                                        try {
                                            String url = song.getUrl();
                                            String id = song.getId();

                                            // Background deletion, keyed and closed as in the
                                            // other handlers.
                                            myRealmLike.executeTransactionAsync(realm -> {

                                                String id2;
                                                if (id == null || id.isEmpty()) {
                                                    if (url == null || url.isEmpty()) {
                                                        id2 = "";
                                                    } else {
                                                        try {
                                                            id2 = url.substring(url.lastIndexOf("/") + 1);
                                                        } catch (Exception ignored) {
                                                            id2 = "";
                                                        }
                                                        if (TextUtils.isEmpty(id2)) {
                                                            if (!TextUtils.isEmpty(url)) {
                                                                id2 = url;
                                                            } else {
                                                                id2 = "";
                                                            }
                                                        }
                                                    }

                                                } else {
                                                    id2 = id;
                                                }
                                                if (!realm.isEmpty()) {
                                                    book foundBook = realm.where(book.class).equalTo("id", id2).findFirst();
                                                    if (foundBook != null) {
                                                        foundBook.deleteFromRealm();
                                                    }
                                                }
                                            }, () -> {

                                                String id2;
                                                if (id == null || id.isEmpty()) {
                                                    if (url == null || url.isEmpty()) {
                                                        id2 = "";
                                                    } else {
                                                        try {
                                                            id2 = url.substring(url.lastIndexOf("/") + 1);
                                                        } catch (Exception ignored) {
                                                            id2 = "";
                                                        }
                                                        if (TextUtils.isEmpty(id2)) {
                                                            if (!TextUtils.isEmpty(url)) {
                                                                id2 = url;
                                                            } else {
                                                                id2 = "";
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    id2 = id;
                                                }
                                                // Both spellings of all six keys are cleared after
                                                // the commit.
                                                String a = "";
                                                if (!id2.isEmpty()) {
                                                    if (sPref != null) {

                                                        if (TextUtils.isEmpty(a)) {

                                                            a = id2.trim() + "\n";
                                                        }

                                                        if (sPref.contains(id2 + "_reading")) {
                                                            sPref.edit().remove(id2 + "_reading").apply();
                                                        }
                                                        if (sPref.contains(a + "_reading")) {
                                                            sPref.edit().remove(a + "_reading").apply();
                                                        }
                                                        if (sPref.contains(id2 + "_view")) {
                                                            sPref.edit().remove(id2 + "_view").apply();
                                                        }
                                                        if (sPref.contains(a + "_view")) {
                                                            sPref.edit().remove(a + "_view").apply();
                                                        }
                                                        if (sPref.contains(id2 + "_songList")) {
                                                            sPref.edit().remove(id2 + "_songList").apply();
                                                        }
                                                        if (sPref.contains(a + "_songList")) {
                                                            sPref.edit().remove(a + "_songList").apply();
                                                        }
                                                        if (sPref.contains(id2 + "_songPosit")) {
                                                            sPref.edit().remove(id2 + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(a + "_songPosit")) {
                                                            sPref.edit().remove(a + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(id2 + "_songDur")) {
                                                            sPref.edit().remove(id2 + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(a + "_songDur")) {
                                                            sPref.edit().remove(a + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(id2 + "_favorite")) {
                                                            sPref.edit().remove(id2 + "_favorite").apply();
                                                        }
                                                        if (sPref.contains(a + "_favorite")) {
                                                            sPref.edit().remove(a + "_favorite").apply();
                                                        }
                                                    }
                                                }

                                                // The row leaves the list only after the commit
                                                // succeeded.
                                                try {
                                                    listItems.remove(position);
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    notifyItemRemoved(position);
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    notifyItemRangeChanged(position, listItems.size());
                                                } catch (Exception ignored) {
                                                }
                                                if (!myRealmLike.isClosed()) {
                                                    myRealmLike.close();
                                                }
                                            }, error -> {
                                                if (!myRealmLike.isClosed()) {
                                                    myRealmLike.close();
                                                }
                                            });
                                        } catch (Exception e) {
                                            if (!myRealmLike.isClosed()) {
                                                myRealmLike.close();
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                } else if (item.getItemId() == R.id.delete) {

                                    // Clears only the favourite keys; no _delete flag is written
                                    // and Realm is not touched.
                                    try {
                                        String url = song.getUrl();
                                        String id = song.getId();
                                        String a = "";
                                        if (id == null || id.isEmpty()) {
                                            if (url == null || url.isEmpty()) {
                                                id = "";
                                            } else {
                                                try {
                                                    id = url.substring(url.lastIndexOf("/") + 1);
                                                } catch (Exception ignored) {
                                                    id = "";
                                                }
                                                if (TextUtils.isEmpty(id)) {
                                                    if (!TextUtils.isEmpty(url)) {
                                                        id = url;
                                                    } else {
                                                        id = "";
                                                    }
                                                }
                                            }
                                        }


                                        if (!id.isEmpty()) {

                                            if (TextUtils.isEmpty(a)) {

                                                a = id.trim() + "\n";
                                            }

                                            if (sPref != null) {
                                                sPref.edit().remove(id + "_favorite").apply();
                                                if (sPref.contains(a + "_favorite")) {
                                                    sPref.edit().remove(a + "_favorite").apply();
                                                }
                                            }
                                        }


                                        // Inside the same try as the key work, so any failure
                                        // above leaves the row in place.
                                        listItems.remove(position);
                                        notifyItemRemoved(position);
                                        notifyItemRangeChanged(position, listItems.size());
                                    } catch (Exception ignored) {
                                    }
                                }
                                return false;
                            });
                            menu.show();
                        });
                    } else {
                        // More-options button for other codes, as in list rows: the dialog opens
                        // only for a non-empty kratkoe.
                        holder.imageButton.setVisibility(View.VISIBLE);
                        try {
                            holder.imageButton.setImageResource(R.drawable.ic_more_vert_white_24dp);
                        } catch (Exception ignored) {
                        }
                        holder.imageButton.setOnClickListener(view -> {
                            if (!TextUtils.isEmpty(song.getKratkoe())) {
                                try {
                                    dialogBuilder = new AlertDialog.Builder(mContext);

                                    final View layoutView;

                                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                    // Without an inflater the tap falls back to opening the
                                    // player.
                                    if (inflater != null) {
                                        layoutView = inflater.inflate(R.layout.popup_expands, null);
                                    } else {
                                        if (song.getUrl() != null && !song.getUrl().trim().isEmpty()) {
                                            selectHref(song, song.getTime(), song.getPlus(), song.getMinus(), song.getDeklamator1Href(), song.getDeklamator2Href(), song.getAutor1Href(), song.getAutor2Href(), song.getId(), song.getUrl(), dek1, dek2, song.getRazdel(), song.getUrlrazdel(), song.getTitle(), autor1, autor2, song.getKratkoe(), song.getUrlImage());
                                        }

                                        return;
                                    }
                                    TextView bookname;
                                    // The title is filled only when non-empty, as in list rows.
                                    if (!TextUtils.isEmpty(song.getTitle())) {
                                        bookname = layoutView.findViewById(R.id.Name);

                                        try {
                                            bookname.setText(song.getTitle());
                                        } catch (Exception ignored) {
                                        }

                                    }
                                    TextView allnames = layoutView.findViewById(R.id.Namesallsubs);
                                    String ishkratkoe = song.getKratkoe();
                                    if (!TextUtils.isEmpty(ishkratkoe)) {
                                        try {
                                            // Strips &quot; entities and falls back to the raw
                                            // text if nothing remains.
                                            ishkratkoe = ishkratkoe.replaceAll("&quot;", "");
                                        } catch (Exception ignored) {
                                        }

                                    }
                                    if (!TextUtils.isEmpty(ishkratkoe)) {
                                        allnames.setText(ishkratkoe);
                                    } else {
                                        allnames.setText(song.getKratkoe());
                                    }
                                    // The play button opens the player and then dismisses the
                                    // dialog.
                                    Button button = layoutView.findViewById(R.id.play_button_expand);
                                    try {
                                        button.setOnClickListener(views -> {
                                            if (song.getUrl() != null && !song.getUrl().isEmpty() && !song.getUrl().trim().isEmpty()) {
                                                selectHref(song, song.getTime(), song.getPlus(), song.getMinus(), song.getDeklamator1Href(), song.getDeklamator2Href(), song.getAutor1Href(), song.getAutor2Href(), song.getId(), song.getUrl(), dek1, dek2, song.getRazdel(), song.getUrlrazdel(), song.getTitle(), autor1, autor2, song.getKratkoe(), song.getUrlImage());

                                                try {

                                                    if (dialog != null) {
                                                        dialog.dismiss();
                                                    }
                                                } catch (Exception ignored) {
                                                }

                                            }
                                        });
                                    } catch (Exception ignored) {
                                    }


                                    // The dialog is stored before the text click handler is
                                    // attached, so every dismiss path reaches it.
                                    dialogBuilder.setView(layoutView);
                                    dialog = dialogBuilder.create();
                                    dialog.show();
                                    allnames.setOnClickListener(v -> {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    });

                                } catch (Exception ignore) {
                                    // A failure while building the dialog falls back to the
                                    // player.
                                    if (song.getUrl() != null && !song.getUrl().isEmpty() && !song.getUrl().trim().isEmpty()) {
                                        selectHref(song, song.getTime(), song.getPlus(), song.getMinus(), song.getDeklamator1Href(), song.getDeklamator2Href(), song.getAutor1Href(), song.getAutor2Href(), song.getId(), song.getUrl(), dek1, dek2, song.getRazdel(), song.getUrlrazdel(), song.getTitle(), autor1, autor2, song.getKratkoe(), song.getUrlImage());
                                    }
                                }
                            }
                        });
                    }

                    // The bar is shown before the cover request, as in list rows.
                    if (holder.progressBar.getVisibility() == View.GONE) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    // Section label shown only for a non-empty razdel1.
                    if (!TextUtils.isEmpty(song.getRazdel1())) {
                        holder.razd.setText(song.getRazdel1());
                        holder.razd.setVisibility(View.VISIBLE);
                    } else {
                        holder.razd.setVisibility(View.GONE);
                    }
                    try {
                        // Whitespace removal works as in list rows; blank text hides the label.
                        if (song.getTime() == null || song.getTime().isEmpty()) {
                            holder.data.setVisibility(View.GONE);
                        } else {
                            String ishTime = "";

                            try {
                                ishTime = song.getTime();
                            } catch (Exception ignored) {
                            }
                            if (!TextUtils.isEmpty(ishTime)) {
                                try {
                                    ishTime = ishTime.replaceAll("\\s+", "");
                                } catch (Exception ignored) {
                                }
                            }
                            if (!TextUtils.isEmpty(ishTime)) {
                                holder.data.setVisibility(View.VISIBLE);
                                holder.data.setText(ishTime);
                            } else {
                                holder.data.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        // Cycle label and its series link, under the same two-value condition as
                        // in list rows.
                        if (song.getRazdel() == null || song.getRazdel().isEmpty() || song.getUrlrazdel() == null || song.getUrlrazdel().isEmpty()) {

                            holder.razdelText.setVisibility(View.GONE);

                        } else {

                            holder.razdelText.setVisibility(View.VISIBLE);
                            holder.razdelText.setText("Цикл: " + song.getRazdel());

                            holder.razdelText.setOnClickListener(view -> {
                                Fragment fragment = new series();
                                Bundle bundle = new Bundle();

                                bundle.putString("href", song.getUrlrazdel());
                                bundle.putString("title", song.getRazdel());
                                bundle.putString("razdel", song.getRazdel());
                                if (!TextUtils.isEmpty(autor1)) {
                                    bundle.putString("autor", autor1);
                                }
                                if (!TextUtils.isEmpty(song.getAutor1Href())) {
                                    bundle.putString("autorUrl", song.getAutor1Href());
                                }

                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack("series").commitAllowingStateLoss();


                            });
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        // Title tap opens the player without the selection rule.
                        holder.titleBook.setText(song.getTitle());
                        holder.titleBook.setOnClickListener(view -> {
                            if (song.getUrl() != null) {
                                if (!song.getUrl().isEmpty() && !song.getUrl().trim().isEmpty()) {
                                    selectHref(song, song.getTime(), song.getPlus(),
                                            song.getMinus(),
                                            song.getDeklamator1Href(),
                                            song.getDeklamator2Href(),
                                            song.getAutor1Href(),
                                            song.getAutor2Href(),
                                            song.getId(),
                                            song.getUrl(),
                                            dek1,
                                            dek2,
                                            song.getRazdel(),
                                            song.getUrlrazdel(),
                                            song.getTitle(),
                                            autor1, autor2,
                                            song.getKratkoe(),
                                            song.getUrlImage());
                                }
                            }

                        });
                    } catch (Exception ignored) {
                    }
                    // Body tap opens the player regardless of selection.
                    holder.linearLayout.setOnClickListener(view -> {
                        if (song.getUrl() != null) {
                            if (!song.getUrl().isEmpty() && !song.getUrl().trim().isEmpty()) {

                                selectHref(song, song.getTime(), song.getPlus(),
                                        song.getMinus(),
                                        song.getDeklamator1Href(),
                                        song.getDeklamator2Href(),
                                        song.getAutor1Href(),
                                        song.getAutor2Href(),
                                        song.getId(),
                                        song.getUrl(),
                                        dek1,
                                        dek2,
                                        song.getRazdel(),
                                        song.getUrlrazdel(),
                                        song.getTitle(),
                                        autor1, autor2,
                                        song.getKratkoe(),
                                        song.getUrlImage());
                            }
                        }
                    });
                    // Any null name hides the author and reader views.
                    if (autor1 == null || autor2 == null || dek1 == null || dek2 == null) {
                        holder.autor1.setVisibility(View.GONE);
                        holder.deklamator1.setVisibility(View.GONE);
                    } else {

                        // Author label and detail link, as in list rows.
                        if (!autor1.isEmpty()) {
                            if (holder.autor1.getVisibility() == View.GONE) {
                                holder.autor1.setVisibility(View.VISIBLE);
                            }

                            holder.autor1.setText(autor1);

                            holder.autor1.setOnClickListener(view -> {
                                Fragment fragment = new detailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", song.getAutor1Href());
                                bundle.putString("title", autor1);
                                bundle.putString("razdel", song.getRazdel1());
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "detailnew").addToBackStack("detail").commitAllowingStateLoss();
                            });

                        } else {
                            holder.autor1.setVisibility(View.GONE);
                        }

                        // Reader label rule, as in list rows.
                        if (!dek1.isEmpty() && !dek1.equals("Чтец")) {
                            if (holder.deklamator1.getVisibility() == View.GONE) {
                                holder.deklamator1.setVisibility(View.VISIBLE);
                            }

                            holder.deklamator1.setText(dek1);

                            holder.deklamator1.setOnClickListener(view -> {
                                Fragment fragment = new detailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", song.getDeklamator1Href());
                                bundle.putString("title", dek1);
                                bundle.putString("razdel", song.getRazdel1());
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "detailnew").addToBackStack("detail").commitAllowingStateLoss();
                            });
                        } else {
                            holder.deklamator1.setVisibility(View.GONE);
                        }
                    }

                    // Percentage label only for codes 12 and 14.
                    if (main == 12 || main == 14) {
                        if (song.getLoadprocent() == null || song.getLoadprocent().isEmpty()) {
                            holder.loadprc.setVisibility(View.GONE);
                        } else {
                            holder.loadprc.setVisibility(View.VISIBLE);
                            holder.loadprc.setText(song.getLoadprocent() + " %");
                        }
                    } else {
                        holder.loadprc.setVisibility(View.GONE);
                    }

                    // Card covers are square: both the placeholder and URL loads decode at 160 by
                    // 160, unlike the 160 by 220 of list rows.
                    if (main == 4) {

                        try {
                            Glide.with(mContext).asBitmap().load(R.drawable.placeholder).transition(BitmapTransitionOptions.withCrossFade()).apply(new RequestOptions().override(160, 160).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).transform(new CircleCrop())).listener(new NewCircleImageListener(this, holder)).into(holder.imageBook);
                        } catch (Exception ignored) {
                        }

                    } else if (song.getUrlImage() != null && !song.getUrlImage().isEmpty()) {

                        try {
                            // A failed URL load shows the uncropped placeholder, handed with the
                            // holder to NewImageListener.
                            Glide.with(mContext).asBitmap().load(song.getUrlImage()).transition(BitmapTransitionOptions.withCrossFade()).apply(new RequestOptions().override(160, 160).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.placeholder)).listener(new NewImageListener(this, holder)).into(holder.imageBook);
                        } catch (Exception ignored) {
                            try {

                                song.getUrlImage();

                            } catch (Exception ignored2) {
                            }

                        }

                    } else {

                        try {
                            // No image URL: circle-cropped placeholder, as for code 4.
                            Glide.with(mContext).asBitmap().load(R.drawable.placeholder).transition(BitmapTransitionOptions.withCrossFade()).apply(new RequestOptions().override(160, 160).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).transform(new CircleCrop())).listener(new NewCircleImageListener(this, holder)).into(holder.imageBook);
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception e) {
                ((RecyclerItem) listItems.get(position)).getTitle();
            }
            // Painted after the try, so the card frame follows the selection even if binding
            // failed.
            toggleCheckedIcon(holder, position);
        } else if (viewHolder instanceof LoadingViewHolder) {
            // Loading rows only get an indeterminate spinner, since null elements carry no data to
            // show.
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Adds nothing beyond the base call.
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        // A null list, which setSample accepts, counts as zero rows.
        return listItems == null ? 0 : listItems.size();
    }

    /**
     * Removes every row at once; vse picks the mode. For code 10, vse 1 only clears _favorite
     * keys, and any other vse deletes each book from Realm and clears all six key pairs. For codes
     * 9 and 14, vse 1 with code 14 only writes _delete flags, and every other case takes the Realm
     * path. Other codes leave the list unchanged.
     */
    public void removeAll(int vse) {

        if (main == 10) {
            if (vse == 1) {

                // Code 10 with vse 1: each item's _favorite key is cleared, the newline spelling
                // only when present, and then the whole list is emptied; Realm is not touched.
                for (RecyclerItem recyclerItem : (Iterable<RecyclerItem>) listItems) {
                    try {
                        String url = recyclerItem.getUrl();
                        String id = recyclerItem.getId();
                        String id2;
                        if (id == null || id.isEmpty()) {
                            if (url == null || url.isEmpty()) {
                                id2 = "";
                            } else {
                                try {
                                    id2 = url.substring(url.lastIndexOf("/") + 1);
                                } catch (Exception ignored) {
                                    id2 = "";
                                }
                                if (TextUtils.isEmpty(id2)) {
                                    if (!TextUtils.isEmpty(url)) {
                                        id2 = url;
                                    } else {
                                        id2 = "";
                                    }
                                }
                            }

                        } else {
                            id2 = id;
                        }
                        if (!id2.isEmpty()) {
                            String a = "";
                            if (TextUtils.isEmpty(a)) {

                                a = id2.trim() + "\n";
                            }
                            if (sPref != null) {
                                sPref.edit().remove(id2 + "_favorite").apply();
                                if (sPref.contains(a + "_favorite")) {
                                    sPref.edit().remove(a + "_favorite").apply();
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                // The list is cleared after the loop, so every item's keys are handled first.
                try {
                    listItems.clear();
                } catch (Exception ignored) {
                }

                try {
                    notifyDataSetChanged();
                } catch (Exception ignored) {
                }
                // Reset after the refresh is requested; the selection map itself is left
                // unchanged.
                resetCurrentIndex();
            } else {
                try {
                    // Realm path: config build with the Realm.init retry.
                    myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                } catch (Exception e) {
                    try {
                        Realm.init(mContext);
                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception ignored) {
                    }

                }
                try {
                    Realm myRealmLike = Realm.getInstance(myConfig);
                    try {

                        // The transaction walks listItems from the background thread while the UI
                        // still shows the rows; the list is emptied only in the success callback,
                        // after the loop has finished.
                        myRealmLike.executeTransactionAsync(realm -> {
                            if (!realm.isEmpty()) {
                                // id2 is declared outside the loop, so an item with neither id nor
                                // url keeps the previous item's key.
                                String id2 = "";
                                for (RecyclerItem recyclerItem : (Iterable<RecyclerItem>) listItems) {

                                    String url = recyclerItem.getUrl();
                                    String id = recyclerItem.getId();
                                    if (id == null || id.isEmpty()) {
                                        if (url != null && !url.isEmpty()) {
                                            try {
                                                id2 = url.substring(url.lastIndexOf("/") + 1);
                                            } catch (Exception ignored) {
                                                id2 = "";
                                            }
                                            if (TextUtils.isEmpty(id2)) {
                                                if (!TextUtils.isEmpty(url)) {
                                                    id2 = url;
                                                } else {
                                                    id2 = "";
                                                }
                                            }
                                        }

                                    } else {
                                        id2 = id;
                                    }
                                    try {
                                        // Each book is deleted in its own try, so one failing
                                        // lookup does not stop the loop.
                                        book foundBook = realm.where(book.class).equalTo("id", id2).findFirst();
                                        if (foundBook != null) {
                                            foundBook.deleteFromRealm();
                                        }
                                    } catch (Exception ignored) {
                                    }


                                }
                            }
                        }, () -> {

                            // After commit each item's key is rebuilt as id3, and id2 becomes its
                            // newline spelling, the reverse of the names used in the row handlers;
                            // both are fresh for every item.
                            for (RecyclerItem recyclerItem : (Iterable<RecyclerItem>) listItems) {
                                String url = recyclerItem.getUrl();
                                String id = recyclerItem.getId();
                                String id2 = "";
                                String id3 = "";
                                if (id == null || id.isEmpty()) {
                                    if (url == null || url.isEmpty()) {
                                        id3 = "";
                                    } else {
                                        try {
                                            id3 = url.substring(url.lastIndexOf("/") + 1);
                                        } catch (Exception ignored) {
                                            id3 = "";
                                        }
                                        if (TextUtils.isEmpty(id3)) {
                                            if (!TextUtils.isEmpty(url)) {
                                                id3 = url;
                                            } else {
                                                id3 = "";
                                            }
                                        }
                                    }

                                } else {
                                    id3 = id;
                                }
                                if (TextUtils.isEmpty(id2)) {

                                    id2 = id3.trim() + "\n";
                                }

                                // All six suffixes are cleared in both spellings for every item
                                // before the list is emptied.
                                if (sPref.contains(id3 + "_reading")) {
                                    sPref.edit().remove(id3 + "_reading").apply();
                                }
                                if (sPref.contains(id2 + "_reading")) {
                                    sPref.edit().remove(id2 + "_reading").apply();
                                }
                                if (sPref.contains(id3 + "_view")) {
                                    sPref.edit().remove(id3 + "_view").apply();
                                }
                                if (sPref.contains(id2 + "_view")) {
                                    sPref.edit().remove(id2 + "_view").apply();
                                }
                                if (sPref.contains(id3 + "_songList")) {
                                    sPref.edit().remove(id3 + "_songList").apply();
                                }
                                if (sPref.contains(id2 + "_songList")) {
                                    sPref.edit().remove(id2 + "_songList").apply();
                                }
                                if (sPref.contains(id3 + "_songPosit")) {
                                    sPref.edit().remove(id3 + "_songPosit").apply();
                                }
                                if (sPref.contains(id2 + "_songPosit")) {
                                    sPref.edit().remove(id2 + "_songPosit").apply();
                                }
                                if (sPref.contains(id3 + "_songDur")) {
                                    sPref.edit().remove(id3 + "_songDur").apply();
                                }
                                if (sPref.contains(id2 + "_songDur")) {
                                    sPref.edit().remove(id2 + "_songDur").apply();
                                }
                                if (sPref.contains(id3 + "_favorite")) {
                                    sPref.edit().remove(id3 + "_favorite").apply();
                                }
                                if (sPref.contains(id2 + "_favorite")) {
                                    sPref.edit().remove(id2 + "_favorite").apply();
                                }

                            }
                            // Closed before the list is cleared and the rows refreshed.
                            if (!myRealmLike.isClosed()) {
                                myRealmLike.close();
                            }

                            try {
                                listItems.clear();
                            } catch (Exception ignored) {
                            }

                            // Reset before the refresh, so no rebound row sees an old index.
                            resetCurrentIndex();
                            try {
                                notifyDataSetChanged();
                            } catch (Exception ignored) {
                            }
                        }, error -> {
                            // A failed write closes the instance and keeps every row and key.
                            if (!myRealmLike.isClosed()) {
                                myRealmLike.close();
                            }
                        });
                    } catch (Exception e) {
                        if (!myRealmLike.isClosed()) {
                            myRealmLike.close();
                        }
                    }
                } catch (Exception ignored) {
                }


            }
        } else if (main == 9 || main == 14) {

            // Only code 14 with vse 1 flags books as deleted; code 9 with vse 1 falls through to
            // the Realm path below.
            if (vse == 1 && main == 14) {
                for (RecyclerItem recyclerItem : (Iterable<RecyclerItem>) listItems) {
                    try {
                        String url = recyclerItem.getUrl();
                        String id = recyclerItem.getId();
                        String id2;
                        if (id == null || id.isEmpty()) {
                            if (url == null || url.isEmpty()) {
                                id2 = "";
                            } else {
                                try {
                                    id2 = url.substring(url.lastIndexOf("/") + 1);
                                } catch (Exception ignored) {
                                    id2 = "";
                                }
                                if (TextUtils.isEmpty(id2)) {
                                    if (!TextUtils.isEmpty(url)) {
                                        id2 = url;
                                    } else {
                                        id2 = "";
                                    }
                                }
                            }

                        } else {
                            id2 = id;
                        }
                        if (!id2.isEmpty()) {
                            if (sPref != null) {
                                // The flag is an int 1 under the key plus _delete; items with an
                                // empty key get no flag but are still cleared from the list.
                                sPref.edit().putInt(id2 + "_delete", 1).apply();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                try {
                    listItems.clear();
                } catch (Exception ignored) {
                }

                try {
                    notifyDataSetChanged();
                } catch (Exception ignored) {
                }
                resetCurrentIndex();
            } else {
                try {
                    // Same Realm path as for code 10: build the config, then delete every listed
                    // book in one transaction.
                    myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                } catch (Exception e) {
                    try {
                        Realm.init(mContext);
                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception ignored) {
                    }

                }
                try {
                    Realm myRealmLike = Realm.getInstance(myConfig);
                    try {

                        // The whole list is processed in one background transaction, so either
                        // every lookup runs or none commits.
                        myRealmLike.executeTransactionAsync(realm -> {
                            if (!realm.isEmpty()) {
                                // Declared outside the loop, as in the code 10 path, so an item
                                // with no id and no url reuses the previous key.
                                String id2 = "";
                                for (RecyclerItem recyclerItem : (Iterable<RecyclerItem>) listItems) {

                                    String url = recyclerItem.getUrl();
                                    String id = recyclerItem.getId();
                                    if (id == null || id.isEmpty()) {
                                        if (url != null && !url.isEmpty()) {
                                            try {
                                                id2 = url.substring(url.lastIndexOf("/") + 1);
                                            } catch (Exception ignored) {
                                                id2 = "";
                                            }
                                            if (TextUtils.isEmpty(id2)) {
                                                if (!TextUtils.isEmpty(url)) {
                                                    id2 = url;
                                                } else {
                                                    id2 = "";
                                                }
                                            }
                                        }

                                    } else {
                                        id2 = id;
                                    }
                                    try {
                                        book foundBook = realm.where(book.class).equalTo("id", id2).findFirst();
                                        if (foundBook != null) {
                                            foundBook.deleteFromRealm();
                                        }
                                    } catch (Exception ignored) {
                                    }


                                }
                            }
                        }, () -> {

                            // Keys are rebuilt per item after the commit, id3 as the plain key and
                            // id2 as its newline spelling.
                            for (RecyclerItem recyclerItem : (Iterable<RecyclerItem>) listItems) {
                                String url = recyclerItem.getUrl();
                                String id = recyclerItem.getId();
                                String id2 = "";
                                String id3 = "";
                                if (id == null || id.isEmpty()) {
                                    if (url == null || url.isEmpty()) {
                                        id3 = "";
                                    } else {
                                        try {
                                            id3 = url.substring(url.lastIndexOf("/") + 1);
                                        } catch (Exception ignored) {
                                            id3 = "";
                                        }
                                        if (TextUtils.isEmpty(id3)) {
                                            if (!TextUtils.isEmpty(url)) {
                                                id3 = url;
                                            } else {
                                                id3 = "";
                                            }
                                        }
                                    }

                                } else {
                                    id3 = id;
                                }

                                if (TextUtils.isEmpty(id2)) {

                                    id2 = id3.trim() + "\n";
                                }

                                if (sPref.contains(id3 + "_reading")) {
                                    sPref.edit().remove(id3 + "_reading").apply();
                                }
                                if (sPref.contains(id2 + "_reading")) {
                                    sPref.edit().remove(id2 + "_reading").apply();
                                }
                                if (sPref.contains(id3 + "_view")) {
                                    sPref.edit().remove(id3 + "_view").apply();
                                }
                                if (sPref.contains(id2 + "_view")) {
                                    sPref.edit().remove(id2 + "_view").apply();
                                }
                                if (sPref.contains(id3 + "_songList")) {
                                    sPref.edit().remove(id3 + "_songList").apply();
                                }
                                if (sPref.contains(id2 + "_songList")) {
                                    sPref.edit().remove(id2 + "_songList").apply();
                                }
                                if (sPref.contains(id3 + "_songPosit")) {
                                    sPref.edit().remove(id3 + "_songPosit").apply();
                                }
                                if (sPref.contains(id2 + "_songPosit")) {
                                    sPref.edit().remove(id2 + "_songPosit").apply();
                                }
                                if (sPref.contains(id3 + "_songDur")) {
                                    sPref.edit().remove(id3 + "_songDur").apply();
                                }
                                if (sPref.contains(id2 + "_songDur")) {
                                    sPref.edit().remove(id2 + "_songDur").apply();
                                }
                                if (sPref.contains(id3 + "_favorite")) {
                                    sPref.edit().remove(id3 + "_favorite").apply();
                                }
                                if (sPref.contains(id2 + "_favorite")) {
                                    sPref.edit().remove(id2 + "_favorite").apply();
                                }

                            }
                            // Closed before the list is cleared.
                            if (!myRealmLike.isClosed()) {
                                myRealmLike.close();
                            }

                            try {
                                listItems.clear();
                            } catch (Exception ignored) {
                            }

                            // Index reset before the full refresh.
                            resetCurrentIndex();
                            try {
                                notifyDataSetChanged();
                            } catch (Exception ignored) {
                            }
                        }, error -> {
                            if (!myRealmLike.isClosed()) {
                                myRealmLike.close();
                            }
                        });
                    } catch (Exception e) {
                        if (!myRealmLike.isClosed()) {
                            myRealmLike.close();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Removes the row at position with the rules of removeAll: code 10 with vse 1 clears only the
     * _favorite keys, code 14 with vse 1 writes an _delete flag, and every other case for codes 9,
     * 10 and 14 deletes the book from Realm and clears its six key pairs before dropping the row.
     * Other codes change nothing. position must be a valid index into listItems.
     */
    public void removeData(int vse, int position) {

        if (main == 10) {
            if (vse == 1) {

                try {
                    // An invalid position throws inside the try, so nothing is removed and only
                    // the index reset below runs.
                    String url = ((RecyclerItem) listItems.get(position)).getUrl();
                    String id = ((RecyclerItem) listItems.get(position)).getId();
                    String id2;
                    if (id == null || id.isEmpty()) {
                        if (url == null || url.isEmpty()) {
                            id2 = "";
                        } else {
                            try {
                                id2 = url.substring(url.lastIndexOf("/") + 1);
                            } catch (Exception ignored) {
                                id2 = "";
                            }
                            if (TextUtils.isEmpty(id2)) {
                                if (!TextUtils.isEmpty(url)) {
                                    id2 = url;
                                } else {
                                    id2 = "";
                                }
                            }
                        }

                    } else {
                        id2 = id;
                    }
                    // Same two-spelling favourite cleanup as in removeAll, for a single item.
                    if (!id2.isEmpty()) {
                        String a = "";
                        if (TextUtils.isEmpty(a)) {

                            a = id2.trim() + "\n";
                        }
                        if (sPref != null) {
                            sPref.edit().remove(id2 + "_favorite").apply();
                            if (sPref.contains(a + "_favorite")) {
                                sPref.edit().remove(a + "_favorite").apply();
                            }
                        }
                    }
                    // The row is dropped at once, with no background work.
                    listItems.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, listItems.size());
                } catch (Exception ignored) {
                }
                // Reset runs whether or not the removal succeeded.
                resetCurrentIndex();
            } else {
                // Realm path for code 10: config build with the Realm.init retry.
                try {
                    myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                } catch (Exception e) {
                    try {
                        Realm.init(mContext);
                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception ignored) {
                    }

                }
                try {
                    Realm myRealmLike = Realm.getInstance(myConfig);
                    try {

                        // url and id are read before the transaction starts. The success callback
                        // later removes whatever sits at position, so the list must not be
                        // reordered while the write is pending.
                        String url = ((RecyclerItem) listItems.get(position)).getUrl();
                        String id = ((RecyclerItem) listItems.get(position)).getId();

                        // Background deletion of at most one matching book.
                        myRealmLike.executeTransactionAsync(realm -> {

                            String id2;
                            if (id == null || id.isEmpty()) {
                                if (url == null || url.isEmpty()) {
                                    id2 = "";
                                } else {
                                    try {
                                        id2 = url.substring(url.lastIndexOf("/") + 1);
                                    } catch (Exception ignored) {
                                        id2 = "";
                                    }
                                    if (TextUtils.isEmpty(id2)) {
                                        if (!TextUtils.isEmpty(url)) {
                                            id2 = url;
                                        } else {
                                            id2 = "";
                                        }
                                    }
                                }

                            } else {
                                id2 = id;
                            }
                            if (!realm.isEmpty()) {
                                book foundBook = realm.where(book.class).equalTo("id", id2).findFirst();
                                if (foundBook != null) {
                                    foundBook.deleteFromRealm();
                                }
                            }
                        }, () -> {

                            // Key derived again after the commit for the preference cleanup.
                            String id2;
                            if (id == null || id.isEmpty()) {
                                if (url == null || url.isEmpty()) {
                                    id2 = "";
                                } else {
                                    try {
                                        id2 = url.substring(url.lastIndexOf("/") + 1);
                                    } catch (Exception ignored) {
                                        id2 = "";
                                    }
                                    if (TextUtils.isEmpty(id2)) {
                                        if (!TextUtils.isEmpty(url)) {
                                            id2 = url;
                                        } else {
                                            id2 = "";
                                        }
                                    }
                                }
                            } else {
                                id2 = id;
                            }
                            // a becomes the newline spelling, and both spellings of all six
                            // suffixes are cleared.
                            String a = "";
                            if (!id2.isEmpty()) {

                                if (sPref != null) {
                                    if (TextUtils.isEmpty(a)) {

                                        a = id2.trim() + "\n";
                                    }

                                    if (sPref.contains(id2 + "_reading")) {
                                        sPref.edit().remove(id2 + "_reading").apply();
                                    }
                                    if (sPref.contains(a + "_reading")) {
                                        sPref.edit().remove(a + "_reading").apply();
                                    }
                                    if (sPref.contains(id2 + "_view")) {
                                        sPref.edit().remove(id2 + "_view").apply();
                                    }
                                    if (sPref.contains(a + "_view")) {
                                        sPref.edit().remove(a + "_view").apply();
                                    }
                                    if (sPref.contains(id2 + "_songList")) {
                                        sPref.edit().remove(id2 + "_songList").apply();
                                    }
                                    if (sPref.contains(a + "_songList")) {
                                        sPref.edit().remove(a + "_songList").apply();
                                    }
                                    if (sPref.contains(id2 + "_songPosit")) {
                                        sPref.edit().remove(id2 + "_songPosit").apply();
                                    }
                                    if (sPref.contains(a + "_songPosit")) {
                                        sPref.edit().remove(a + "_songPosit").apply();
                                    }
                                    if (sPref.contains(id2 + "_songDur")) {
                                        sPref.edit().remove(id2 + "_songDur").apply();
                                    }
                                    if (sPref.contains(a + "_songDur")) {
                                        sPref.edit().remove(a + "_songDur").apply();
                                    }
                                    if (sPref.contains(id2 + "_favorite")) {
                                        sPref.edit().remove(id2 + "_favorite").apply();
                                    }
                                    if (sPref.contains(a + "_favorite")) {
                                        sPref.edit().remove(a + "_favorite").apply();
                                    }
                                }
                            }
                            // List first, then the two notifications, then the close.
                            try {
                                listItems.remove(position);
                            } catch (Exception ignored) {
                            }
                            try {
                                notifyItemRemoved(position);
                            } catch (Exception ignored) {
                            }
                            try {
                                notifyItemRangeChanged(position, listItems.size());
                            } catch (Exception ignored) {
                            }
                            if (!myRealmLike.isClosed()) {
                                myRealmLike.close();
                            }
                        }, error -> {
                            // A failed write only closes the instance.
                            if (!myRealmLike.isClosed()) {
                                myRealmLike.close();
                            }
                        });


                    } catch (Exception e) {
                        if (!myRealmLike.isClosed()) {
                            myRealmLike.close();
                        }
                    }
                } catch (Exception ignored) {
                }


            }
        } else if (main == 9 || main == 14) {

            // Only code 14 with vse 1 takes the flag path; code 9 deletes from Realm whatever vse
            // is.
            if (main == 14 && vse == 1) {

                try {
                    String url = ((RecyclerItem) listItems.get(position)).getUrl();
                    String id = ((RecyclerItem) listItems.get(position)).getId();
                    String id2;
                    if (id == null || id.isEmpty()) {
                        if (url == null || url.isEmpty()) {
                            id2 = "";
                        } else {
                            try {
                                id2 = url.substring(url.lastIndexOf("/") + 1);
                            } catch (Exception ignored) {
                                id2 = "";
                            }
                            if (TextUtils.isEmpty(id2)) {
                                if (!TextUtils.isEmpty(url)) {
                                    id2 = url;
                                } else {
                                    id2 = "";
                                }
                            }
                        }

                    } else {
                        id2 = id;
                    }
                    if (!id2.isEmpty()) {
                        if (sPref != null) {
                            // Writes the _delete flag under the derived key; an empty key gets no
                            // flag but the row still goes.
                            sPref.edit().putInt(id2 + "_delete", 1).apply();
                        }
                    }
                    // The row is dropped immediately, with no Realm work.
                    listItems.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, listItems.size());
                } catch (Exception ignored) {
                }
                // Reset whether or not the removal succeeded.
                resetCurrentIndex();
            } else {
                try {
                    // Realm path for codes 9 and 14: config build with the retry.
                    myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                } catch (Exception e) {
                    try {
                        Realm.init(mContext);
                        myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception ignored) {
                    }

                }
                try {
                    Realm myRealmLike = Realm.getInstance(myConfig);
                    try {

                        // Identity is fixed now; the success callback removes the row at position
                        // later.
                        String url = ((RecyclerItem) listItems.get(position)).getUrl();
                        String id = ((RecyclerItem) listItems.get(position)).getId();

                        // Deletes at most one book with the derived key on a background Realm.
                        myRealmLike.executeTransactionAsync(realm -> {

                            String id2;
                            if (id == null || id.isEmpty()) {
                                if (url == null || url.isEmpty()) {
                                    id2 = "";
                                } else {
                                    try {
                                        id2 = url.substring(url.lastIndexOf("/") + 1);
                                    } catch (Exception ignored) {
                                        id2 = "";
                                    }
                                    if (TextUtils.isEmpty(id2)) {
                                        if (!TextUtils.isEmpty(url)) {
                                            id2 = url;
                                        } else {
                                            id2 = "";
                                        }
                                    }
                                }

                            } else {
                                id2 = id;
                            }
                            if (!realm.isEmpty()) {
                                book foundBook = realm.where(book.class).equalTo("id", id2).findFirst();
                                if (foundBook != null) {
                                    foundBook.deleteFromRealm();
                                }
                            }
                        }, () -> {

                            // Key derived again after commit, as in the code 10 path.
                            String id2;
                            if (id == null || id.isEmpty()) {
                                if (url == null || url.isEmpty()) {
                                    id2 = "";
                                } else {
                                    try {
                                        id2 = url.substring(url.lastIndexOf("/") + 1);
                                    } catch (Exception ignored) {
                                        id2 = "";
                                    }
                                    if (TextUtils.isEmpty(id2)) {
                                        if (!TextUtils.isEmpty(url)) {
                                            id2 = url;
                                        } else {
                                            id2 = "";
                                        }
                                    }
                                }
                            } else {
                                id2 = id;
                            }
                            // Both spellings of the six suffixes are cleared.
                            String a = "";
                            if (!id2.isEmpty()) {

                                if (sPref != null) {
                                    if (TextUtils.isEmpty(a)) {

                                        a = id2.trim() + "\n";
                                    }

                                    if (sPref.contains(id2 + "_reading")) {
                                        sPref.edit().remove(id2 + "_reading").apply();
                                    }
                                    if (sPref.contains(a + "_reading")) {
                                        sPref.edit().remove(a + "_reading").apply();
                                    }
                                    if (sPref.contains(id2 + "_view")) {
                                        sPref.edit().remove(id2 + "_view").apply();
                                    }
                                    if (sPref.contains(a + "_view")) {
                                        sPref.edit().remove(a + "_view").apply();
                                    }
                                    if (sPref.contains(id2 + "_songList")) {
                                        sPref.edit().remove(id2 + "_songList").apply();
                                    }
                                    if (sPref.contains(a + "_songList")) {
                                        sPref.edit().remove(a + "_songList").apply();
                                    }
                                    if (sPref.contains(id2 + "_songPosit")) {
                                        sPref.edit().remove(id2 + "_songPosit").apply();
                                    }
                                    if (sPref.contains(a + "_songPosit")) {
                                        sPref.edit().remove(a + "_songPosit").apply();
                                    }
                                    if (sPref.contains(id2 + "_songDur")) {
                                        sPref.edit().remove(id2 + "_songDur").apply();
                                    }
                                    if (sPref.contains(a + "_songDur")) {
                                        sPref.edit().remove(a + "_songDur").apply();
                                    }
                                    if (sPref.contains(id2 + "_favorite")) {
                                        sPref.edit().remove(id2 + "_favorite").apply();
                                    }
                                    if (sPref.contains(a + "_favorite")) {
                                        sPref.edit().remove(a + "_favorite").apply();
                                    }
                                }
                            }
                            // The row is dropped and the rows below rebound so their positions
                            // shift.
                            try {
                                listItems.remove(position);
                            } catch (Exception ignored) {
                            }
                            try {
                                notifyItemRemoved(position);
                            } catch (Exception ignored) {
                            }
                            try {
                                notifyItemRangeChanged(position, listItems.size());
                            } catch (Exception ignored) {
                            }
                            if (!myRealmLike.isClosed()) {
                                myRealmLike.close();
                            }
                        }, error -> {
                            // A failed write keeps the row and keys.
                            if (!myRealmLike.isClosed()) {
                                myRealmLike.close();
                            }
                        });
                    } catch (Exception e) {
                        if (!myRealmLike.isClosed()) {
                            myRealmLike.close();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        // Stores the callback in the public field.
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        // Setting null restores plain tap behaviour: covers open the player and long presses go
        // unhandled.
        this.onClickListener = onClickListener;
    }

    public void setChange(boolean change) {
        // Rebinds only when the value changes; the full refresh makes getItemViewType hand out the
        // other layout for every book row.
        if (change != this.change) {
            this.change = change;

            try {
                notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    }

    public void setSample(List listItems) {
        // Adopts the caller's list by reference, so later removals edit that same list, and a null
        // list shows as zero rows. selected_items is kept, so its positions may name different
        // books after a swap.
        this.listItems = listItems;
        try {
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    public void setLoaded() {
        // Only clears the flag; the adapter requests no data itself.
        loading = false;
    }

    /**
     * Host callback used while rows can be selected.
     */
    public interface OnClickListener {
        /**
         * Cover taps while at least one row is selected; position is the index at bind time.
         */
        void onItemClick(View view, RecyclerItem recyclerItem, int position);

        /**
         * Every cover long press while the listener is set; the press is consumed.
         */
        void onItemLongClick(View view, RecyclerItem recyclerItem, int position);
    }

    /**
     * Holds the views of one standard book row, looked up once so binding never searches the tree
     * again. Each id must exist in the inflated layout with the field's type.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        public final TextView autor1;
        /**
         * Back-reference, identical to the enclosing adapter instance.
         */
        public final RecyclerAdapterBooksSelect adapter;
        public final TextView data;
        public final TextView deklamator1;
        public final ImageView imageBook;
        public final ImageView imageButton;
        public final LinearLayout linearLayout;
        public final LinearLayout linearLayoutanother;
        public final LinearLayout linearLayoutanother3;
        public final RelativeLayout linerselect;
        public final TextView loadprc;
        public final TextView numberMinus;
        public final TextView numberPlus;
        /**
         * Looked up under the lowercase id progressbar; LoadingViewHolder uses progressBar.
         */
        public final ProgressBar progressBar;
        public final TextView razd;
        public final TextView razdelText;
        public final TextView titleBook;

        /**
         * findViewById returns null for an id absent from the layout, and the fields are final, so
         * such a field stays null for the holder's life; most uses during binding sit in try
         * blocks.
         */
        public UserViewHolder(View view) {
            super(view);
            this.adapter = RecyclerAdapterBooksSelect.this;
            this.loadprc = view.findViewById(R.id.loadprc);
            this.numberPlus = view.findViewById(R.id.numberPlus);
            this.numberMinus = view.findViewById(R.id.numberMinus);
            this.autor1 = view.findViewById(R.id.autor1);
            this.titleBook = view.findViewById(R.id.titleBook);
            this.deklamator1 = view.findViewById(R.id.deklamator1);
            this.imageBook = view.findViewById(R.id.imageBook);
            this.progressBar = view.findViewById(R.id.progressbar);
            this.linearLayout = view.findViewById(R.id.linear_albom1);
            this.imageButton = view.findViewById(R.id.imageButton);
            this.data = view.findViewById(R.id.data);
            this.razdelText = view.findViewById(R.id.razdelText);
            this.linearLayoutanother = view.findViewById(R.id.linearLayoutanother);
            this.linearLayoutanother3 = view.findViewById(R.id.linearLayoutanother3);
            this.razd = view.findViewById(R.id.razd);
            // Same id as linerselect in UserViewHolderNew but a RelativeLayout here. So each holder
            // needs its own layout, and the other layout would throw ClassCastException.
            this.linerselect = view.findViewById(R.id.linerselect);
        }
    }

    /**
     * Holds the views of the extended book row. It has a short description, an extra block and a like
     * area beyond UserViewHolder. Every id must exist with the field's type.
     */
    public class UserViewHolderNew extends RecyclerView.ViewHolder {
        public final TextView autor1;
        public final TextView data;
        public final TextView deklamator1;
        public final ImageView imageBook;
        public final ImageView imageButton;
        public final RecyclerAdapterBooksSelect adapter;
        public final LinearLayout linearLayout;
        public final LinearLayout linearLayoutanother;
        public final LinearLayout linearLayoutanother2;
        public final LinearLayout linearLayoutanother3;
        public final LinearLayout linearLayoutlike;
        public final LinearLayout linerselect;
        public final TextView loadprc;
        public final TextView numberMinus;
        public final TextView numberPlus;
        /**
         * Receives kratkoe during binding.
         */
        public final TextView opisaniecratkoe;
        public final ProgressBar progressBar;
        public final TextView razd;
        public final TextView razdelText;
        public final TextView titleBook;

        /**
         * Same lookup rules as UserViewHolder, with extra views for the card layout.
         */
        public UserViewHolderNew(View view) {
            super(view);
            this.adapter = RecyclerAdapterBooksSelect.this;
            this.loadprc = view.findViewById(R.id.loadprc);
            this.autor1 = view.findViewById(R.id.autor1);
            this.titleBook = view.findViewById(R.id.titleBook);
            this.opisaniecratkoe = view.findViewById(R.id.opisaniecratkoe);
            this.deklamator1 = view.findViewById(R.id.deklamator1);
            this.numberPlus = view.findViewById(R.id.numberPlus);
            this.imageBook = view.findViewById(R.id.imageBook);
            this.progressBar = view.findViewById(R.id.progressbar);
            this.linearLayout = view.findViewById(R.id.linear_albom1);
            this.imageButton = view.findViewById(R.id.imageButton);
            this.data = view.findViewById(R.id.data);
            this.razdelText = view.findViewById(R.id.razdelText);
            this.linearLayoutanother = view.findViewById(R.id.linearLayoutanother);
            this.linearLayoutanother2 = view.findViewById(R.id.linearLayoutanother2);
            this.linearLayoutanother3 = view.findViewById(R.id.linearLayoutanother3);
            this.linearLayoutlike = view.findViewById(R.id.linearLayoutlike);
            // A LinearLayout here but a RelativeLayout in UserViewHolder for the same id. So
            // this holder only works with its own layout.
            this.linerselect = view.findViewById(R.id.linerselect);
            this.numberMinus = view.findViewById(R.id.numberMinus);
            this.razd = view.findViewById(R.id.razd);
        }
    }

    /**
     * Holder for null elements; binding only makes its spinner indeterminate.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public final RecyclerAdapterBooksSelect adapter;
        public final ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            this.adapter = RecyclerAdapterBooksSelect.this;
            // Uses the id progressBar with a capital B, unlike the book rows.
            this.progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
