/*
 * Binds a list of book entries to a RecyclerView in one of three row layouts and sends taps to
 * player, author, series and read-list actions through the shared FragmentManager. getItemViewType
 * turns null entries into progress rows and the change flag into the extended layout;
 * onBindViewHolder fills a holder from a RecyclerItem, reading per-book SharedPreferences keys and
 * the integer main to pick icons, menus and visible fields. Taps that open a book go through
 * selectHref, which fills the player's argument Bundle, may show an interstitial ad and replaces
 * the fragment container. Popup actions delete a book from a named Realm file, clear its
 * preference keys and remove its row from listItems, which setSample supplies.
 */
package ru.calvinix.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.InterstitialAd;

import io.realm.Realm;
import io.realm.RealmConfiguration;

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
 * Raw RecyclerView.Adapter, so holders are told apart by instanceof and list entries are cast to
 * RecyclerItem during binding. A null entry is the loading-row marker. A non-null entry of another
 * type makes the cast fail, and the outer catch then casts the same entry again, so that error
 * leaves onBindViewHolder.
 */
public class RecyclerAdapterBooks extends RecyclerView.Adapter {

    /**
     * View-type codes from getItemViewType: 0 for the compact book row, 1 for the progress row, 7
     * for the extended row. onCreateViewHolder checks only 0 and 7 and builds a progress row for
     * any other code.
     */
    public final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    public final int VIEW_TYPE_ITEMNEW = 7;
    /**
     * Backing list for every row. It starts as Collections.emptyList(), which is immutable, so
     * until setSample installs another list, remove calls in the popup handlers throw and are
     * swallowed by their try blocks. Null entries render as progress rows.
     */
    public List listItems;
    /**
     * Section name and URL that selectHref hands to the player. selectHref overwrites them from
     * the tapped item only when that item has non-empty values, so otherwise the value set by
     * setTemrzdel or left by an earlier tap carries over.
     */
    public String temrzdel = "", temurlrzd = "";
    public final FragmentManager fragmentManager;
    /**
     * Last summary dialog built from a row's menu button. One field serves all rows, so each new
     * dialog replaces the reference to the previous one; selectHref, the dialog's OK button and a
     * tap on its text dismiss whatever this field holds.
     */
    public AlertDialog dialog;
    public AlertDialog.Builder dialogBuilder;
    /**
     * Scroll bookkeeping with a threshold of one item. Inside this class only loading is written,
     * by setLoaded; the fields are public and the scroll listener built in the constructor
     * receives this adapter.
     */
    public int lastVisibleItem, totalItemCount;
    public final int visibleThreshold = 1;
    /**
     * When change is true, every non-null entry uses the extended layout. setChange flips it and
     * forces a full rebind so existing holders are replaced.
     */
    public boolean loading, change = false;
    public OnLoadMoreListener onLoadMoreListener;
    /**
     * Screen mode set by the caller. onBindViewHolder compares it with 4, 9, 10, 12, 13 and 14 to
     * decide cover loading, which button menu appears, whether the viewed status counts, whether a
     * download percent shows and whether the series link shows.
     */
    public final Integer main;
    public final FragmentActivity mContext;
    /**
     * Interstitial ad taken from MainActivity. It stays null when the activity is of another type,
     * and selectHref checks for null before using it.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Default SharedPreferences for the activity. Per-book keys are the derived book key plus a
     * suffix such as _finish, _favorite, _songPosit, _view, _reading, _songList, _songDur or
     * _delete.
     */
    public final SharedPreferences sPref;
    /**
     * Configuration for the read_list_news.realm file; each delete action rebuilds it before
     * opening the Realm.
     */
    public RealmConfiguration myConfig;
    /**
     * Background tint for row panels and the menu button. It is recomputed on each bind of a book
     * row, so a theme change takes effect as rows rebind.
     */
    public int color;

    /**
     * Needs a FragmentActivity: it supplies preferences, the window for display metrics, the ad
     * lookup and the context for dialogs and popups. The adapter shows no rows until setSample is
     * called.
     */
    public RecyclerAdapterBooks(RecyclerView recyclerView, Integer main,
                                FragmentActivity myContext, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.mContext = myContext;
        sPref = PreferenceManager.getDefaultSharedPreferences(myContext);
        try {
            // The cast throws ClassCastException when the activity is not MainActivity; the catch
            // leaves mInterstitialAd null, and selectHref then skips the ad step.
            mInterstitialAd = ((MainActivity)myContext).getmInterstitialAd();
        } catch (Exception ignored) {
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Fallback ARGB value, kept only when no preferences object is available; otherwise the
        // second entry of the array from ThemeColors.getColors replaces it.
        color = 0xff272a38;
        if (prefs != null) color = ThemeColors.getColors(prefs)[1];
        this.main = main;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // instanceof also matches subclasses of LinearLayoutManager, such as a grid layout, so
        // those get the scroll listener too; any other layout manager gets no scroll listener from
        // this constructor.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new BooksScrollListener(this, linearLayoutManager));
        }
        // Starts empty, so getItemCount reports 0 and no binding happens until setSample provides
        // entries.
        listItems = Collections.emptyList();
    }

    @Override
    public int getItemCount() {
        // Null-safe, so setSample(null) yields no rows here instead of a NullPointerException.
        // RecyclerView asks getItemViewType only for positions below this count.
        return (listItems == null) ? 0 : listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the progress row; this check comes first because change applies only
        // to real items. Example: entries [a, b, null] give types 0, 0, 1 with change false and 7,
        // 7, 1 with change true.
        if (listItems.get(position) == null) {
            return VIEW_TYPE_LOADING;
        } else if (change) {
            return VIEW_TYPE_ITEMNEW;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type alone chooses the layout. new_item_book pairs with UserViewHolder, and
        // new_item pairs with UserViewHolderNew, which also looks up a description text and a
        // fifth panel.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_item_book, parent, false);
            return new UserViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEMNEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_item, parent, false);
            return new UserViewHolderNew(view);
        } else {
            // Reached for VIEW_TYPE_LOADING and for any other unknown code; the row holds only a
            // progress bar.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progressbar, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Compact-layout branch. Each click listener below captures position and recyclerItem at
        // bind time, which is why every removal also calls notifyItemRangeChanged: later rows must
        // rebind to capture their shifted positions.
        if (holder instanceof UserViewHolder) {
            final UserViewHolder userViewHolder = (UserViewHolder) holder;
            try {
                // A null entry skips all binding and leaves the holder as it was; a failed cast
                // jumps to the outer catch.
                final RecyclerItem recyclerItem = (RecyclerItem) listItems.get(position);
                if (recyclerItem != null) {
                    // Preferences are read again on every bind so a theme changed after
                    // construction reaches rows as they rebind.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    color = 0xff272a38;
                    if (prefs != null) color = ThemeColors.getColors(prefs)[1];
                    try {
                        // Each tint has its own try, so a view missing from this layout, and
                        // therefore null, does not stop the remaining tints from being applied.
                        userViewHolder.linearLayoutanother3.setBackgroundColor(color);
                    } catch (Exception t) {
                    }
                    try {
                        userViewHolder.linearLayout.setBackgroundColor(color);
                    } catch (Exception t) {
                    }
                    try {
                        userViewHolder.linearLayoutanother.setBackgroundColor(color);
                    } catch (Exception t) {
                    }
                    try {
                        userViewHolder.imageButton.setBackgroundColor(color);
                    } catch (Exception t) {
                    }


                    // Read once per bind and captured by every listener below, including those
                    // that forward the names to selectHref, the series fragment and the detail
                    // fragments.
                    final String autor1 = recyclerItem.getAutor1();
                    final String autor2 = recyclerItem.getAutor2();
                    final String deklamator1 = recyclerItem.getDeklamator1();
                    final String deklamator2 = recyclerItem.getDeklamator2();

                    // Modes 9 and 14 take the else branch with the popup-menu button; every other
                    // mode shows rating counts, a status icon and the summary dialog on the
                    // button.
                    if (main != 9 && main != 14) {
                        String plus = recyclerItem.getPlus();
                        String minus = recyclerItem.getMinus();
                        // The like panel hides only when both counts are empty. A count of "0"
                        // prints as blank: plus "12" and minus "0" show 12 and an empty minus
                        // field.
                        if (TextUtils.isEmpty(plus) && TextUtils.isEmpty(minus)) {
                            userViewHolder.linearLayoutlike.setVisibility(View.GONE);
                        } else {
                            // Cleared first so a recycled holder never keeps the previous book's
                            // counts when this book has a zero or empty count.
                            userViewHolder.numberPlus.setText("");
                            userViewHolder.numberMinus.setText("");
                            if (!TextUtils.isEmpty(plus) && !plus.equals("0")) {
                                userViewHolder.numberPlus.setText(plus);
                                userViewHolder.linearLayoutlike.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(minus) && !minus.equals("0")) {
                                userViewHolder.numberMinus.setText(minus);
                                userViewHolder.linearLayoutlike.setVisibility(View.VISIBLE);
                            }
                        }

                        // Visible with the menu icon by default; the status lookup below may swap
                        // the drawable.
                        userViewHolder.imageButton.setVisibility(View.VISIBLE);
                        try {
                            userViewHolder.imageButton.setImageResource(R.drawable.ic_more_vertical);
                        } catch (Exception t0) {
                        }

                        // Preference key derivation: the item id, else the URL tail after the last
                        // slash, else the whole URL. Example: empty id and URL "books/42" give
                        // lastIndexOf 5 and key "42"; URL "books/" gives an empty tail, so the key
                        // becomes "books/".
                        String bookUrl = recyclerItem.getUrl();
                        String bookId = recyclerItem.getId();
                        if (bookId == null) bookId = "";
                        if (bookId.isEmpty()) {
                            if (bookUrl != null && !bookUrl.isEmpty()) {
                                try {
                                    // lastIndexOf returns -1 for a URL without a slash, so the
                                    // start index is 0 and the whole URL is taken; the start never
                                    // exceeds the length, so the substring call stays in range.
                                    bookId = bookUrl.substring(bookUrl.lastIndexOf("/") + 1);
                                } catch (Exception t00) {
                                    bookId = "";
                                }
                            }
                            if (TextUtils.isEmpty(bookId)) {
                                bookId = !TextUtils.isEmpty(bookUrl) ? bookUrl : "";
                            }
                        }
                        // Status icon, first match wins: finished, then favorite, then saved
                        // playback position, then viewed, each checked under bookId before the
                        // newline-suffixed form. The lookup is skipped entirely when no key can be
                        // derived, leaving the menu icon set just above.
                        if (!TextUtils.isEmpty(bookId) && sPref != null) {
                            // keys may also have been stored under the id with a trailing newline
                            String altBookId = TextUtils.isEmpty("") ? bookId.trim() + "\n" : "";
                            // _finish is checked only under the plain key, so a finish flag stored
                            // under the newline form is not seen here.
                            if (sPref.contains(bookId + "_finish")) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_done);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);
                            } else if (sPref.contains(bookId + "_favorite")) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_favorite_yellow);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);
                            } else if (sPref.contains(altBookId + "_favorite")) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_favorite_yellow);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);
                            } else if (sPref.contains(bookId + "_songPosit")) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_loop_center);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);

                            } else if (sPref.contains(altBookId + "_songPosit")) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_loop_center);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);
                            } else if (sPref.contains(bookId + "_view") && main != 10) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_check_box);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);
                            } else if (sPref.contains(altBookId + "_view") && main != 10) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_check_box);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);
                            } else {
                                try {
                                    // No stored status: the menu icon is restored, since a
                                    // recycled holder may still show another book's status
                                    // drawable.
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_more_vertical);
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        // The tap opens a summary dialog only when the item has a short
                        // description and the mode is not 10; with no description the tap does
                        // nothing. In mode 10 a later block replaces this listener anyway.
                        userViewHolder.imageButton.setOnClickListener(view -> {

                            if (!TextUtils.isEmpty(recyclerItem.getKratkoe()) && main != 10) {
                                try {
                                    // Builder and dialog live in fields so the OK button, the text
                                    // tap and selectHref all dismiss the same dialog instance.
                                    dialogBuilder = new AlertDialog.Builder(mContext);
                                    LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    // getSystemService can return null; in that case the book
                                    // opens directly, without a dialog, when its URL is non-blank.
                                    if (layoutInflater != null) {
                                        View dialogView = layoutInflater.inflate(R.layout.kratkoe_popup, null);

                                        String kratkoe = "";
                                        // The title is set only when present; otherwise the text
                                        // from the kratkoe_popup layout stays.
                                        if (!TextUtils.isEmpty(recyclerItem.getTitle())) {

                                            TextView titleTextView = dialogView.findViewById(R.id.tittle_popup);

                                            try {
                                                titleTextView.setText(recyclerItem.getTitle());
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        TextView textView = dialogView.findViewById(R.id.text_popup);
                                        kratkoe = recyclerItem.getKratkoe();
                                        if (!TextUtils.isEmpty(kratkoe)) {
                                            try {
                                                // replaceAll treats its pattern as a regular
                                                // expression. "&quot;" contains no special
                                                // characters, so every literal occurrence is
                                                // removed. If nothing is left afterwards, the raw
                                                // getKratkoe() text is shown instead.
                                                kratkoe = kratkoe.replaceAll("&quot;", "");
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        if (!TextUtils.isEmpty(kratkoe)) {
                                            textView.setText(kratkoe);
                                        } else {
                                            textView.setText(recyclerItem.getKratkoe());
                                        }
                                        // findViewById returns null when the layout lacks this id;
                                        // the try around the listener keeps that from stopping the
                                        // dialog from showing.
                                        Button okButton = dialogView.findViewById(R.id.ok_item);
                                        try {
                                            // OK opens the book and then dismisses the dialog
                                            // stored in the field. With a null or blank URL, OK
                                            // does nothing and the dialog stays open.
                                            okButton.setOnClickListener((v) -> {
                                                if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {
                                                    selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                                            recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(),
                                                            recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                                            deklamator1, deklamator2, recyclerItem.getRazdel(),
                                                            recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                                    try {
                                                        if (dialog != null)
                                                            dialog.dismiss();
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            });
                                        } catch (Exception ignored) {
                                        }
                                        // The OK listener was attached before create(), but it
                                        // reads the dialog field only when tapped, by which time
                                        // create() has assigned it.
                                        dialogBuilder.setView(dialogView);
                                        dialog = dialogBuilder.create();
                                        dialog.show();
                                        // Tapping the description text closes the dialog without
                                        // opening the book.
                                        textView.setOnClickListener((v) -> {
                                            if (dialog != null)
                                                dialog.dismiss();
                                        });
                                    } else if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {
                                        selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                                recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(),
                                                recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                                deklamator1, deklamator2, recyclerItem.getRazdel(),
                                                recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                    }
                                } catch (Exception e) {
                                    // Any exception while building or showing the dialog falls
                                    // back to opening the book, again only for a non-blank URL.
                                    if (recyclerItem.getUrl() != null && !recyclerItem.getUrl().trim().isEmpty()) {
                                        selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                                recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(),
                                                recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                                deklamator1, deklamator2, recyclerItem.getRazdel(),
                                                recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                                    }
                                }
                            }
                        });
                    } else {
                        // Modes 9 and 14: the button opens a popup menu. Mode 14 gets the
                        // read-list menu with a delete and a clear action; mode 9 gets the
                        // edit/delete menu, where only the read-list delete item is acted on.
                        userViewHolder.imageButton.setVisibility(View.VISIBLE);
                        userViewHolder.imageButton.setOnClickListener(view -> {
                            PopupMenu popup = new PopupMenu(mContext, userViewHolder.imageButton);
                            if (main == 14) {
                                // Read-list menu for mode 14; both of its items are handled below,
                                // and any other item id leaves the list unchanged.
                                popup.inflate(R.menu.menu_read_list);

                                popup.setOnMenuItemClickListener(item -> {
                                    if (item.getItemId() == R.id.item_del_read_list) {
                                        try {
                                            // Building a RealmConfiguration fails when Realm has
                                            // not been initialised; the catch calls Realm.init
                                            // with the activity and builds again. If both attempts
                                            // fail, myConfig keeps its earlier value, possibly
                                            // null, and getInstance below then fails into the
                                            // outer catch with no visible effect.
                                            myConfig = new RealmConfiguration.Builder()
                                                    .name("read_list_news.realm")
                                                    .build();
                                        } catch (Exception ignored) {
                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder()
                                                        .name("read_list_news.realm")
                                                        .build();
                                            } catch (Exception ignored2) {
                                            }
                                        }
                                        try {
                                            // Opened on the UI thread and closed in the success or
                                            // error callback, or in the catch if scheduling
                                            // throws, so the instance stays open while the async
                                            // transaction runs.
                                            Realm realm = Realm.getInstance(myConfig);
                                            try {
                                                final String currUrl = recyclerItem.getUrl();
                                                String currId = recyclerItem.getId();
                                                // Runs on a background thread with its own Realm
                                                // instance. If the file holds any data, it finds the
                                                // first book whose id equals the derived key and
                                                // deletes it; when nothing matches, nothing is
                                                // deleted and the success callback still runs.
                                                realm.executeTransactionAsync(bgRealm -> {
                                                    // Same key derivation as the status lookup, repeated
                                                    // inside the transaction: id, else URL tail after
                                                    // the last slash, else the whole URL.
                                                    String delId = currId;
                                                    if (!bgRealm.isEmpty()) {
                                                        if (delId == null || delId.isEmpty()) {
                                                            delId = "";
                                                            if (currUrl != null && !currUrl.isEmpty()) {
                                                                try {
                                                                    delId = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                                } catch (Exception ex) {
                                                                    delId = "";
                                                                }
                                                                if (TextUtils.isEmpty(delId))
                                                                    delId = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                            }
                                                        }
                                                        // With an empty derived key, equalTo matches only a
                                                        // book stored with an empty id.
                                                        book myBook = bgRealm.where(book.class).equalTo("id", delId).findFirst();
                                                        if (myBook != null) {
                                                            myBook.deleteFromRealm();
                                                        }
                                                    }
                                                }, () -> {
                                                    // Success callback on the calling thread. It repeats
                                                    // the key derivation, removes the book's _reading,
                                                    // _view, _songList, _songPosit, _songDur and
                                                    // _favorite keys under both key forms, then drops
                                                    // the row and closes the Realm.
                                                    String currId2 = currId;
                                                    if (currId2 == null || currId2.isEmpty()) {
                                                        currId2 = "";
                                                        if (currUrl != null && !currUrl.isEmpty()) {
                                                            try {
                                                                currId2 = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                            } catch (Exception ex) {
                                                                currId2 = "";
                                                            }
                                                            if (TextUtils.isEmpty(currId2))
                                                                currId2 = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                        }
                                                    }
                                                    if (!currId2.isEmpty() && sPref != null) {
                                                        // Alternate key built the same way as in the status
                                                        // lookup: the trimmed key plus a newline, so "42"
                                                        // also clears keys starting with "42\n".
                                                        String altId = TextUtils.isEmpty("") ? currId2.trim() + "\n" : "";
                                                        // Each removal is its own apply() call; apply writes
                                                        // to memory at once and persists in the background.
                                                        if (sPref.contains(currId2 + "_reading")) {
                                                            sPref.edit().remove(currId2 + "_reading").apply();
                                                        }
                                                        if (sPref.contains(altId + "_reading")) {
                                                            sPref.edit().remove(altId + "_reading").apply();
                                                        }
                                                        if (sPref.contains(currId2 + "_view")) {
                                                            sPref.edit().remove(currId2 + "_view").apply();
                                                        }
                                                        if (sPref.contains(altId + "_view")) {
                                                            sPref.edit().remove(altId + "_view").apply();
                                                        }
                                                        if (sPref.contains(currId2 + "_songList")) {
                                                            sPref.edit().remove(currId2 + "_songList").apply();
                                                        }
                                                        if (sPref.contains(altId + "_songList")) {
                                                            sPref.edit().remove(altId + "_songList").apply();
                                                        }
                                                        if (sPref.contains(currId2 + "_songPosit")) {
                                                            sPref.edit().remove(currId2 + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(altId + "_songPosit")) {
                                                            sPref.edit().remove(altId + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(currId2 + "_songDur")) {
                                                            sPref.edit().remove(currId2 + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(altId + "_songDur")) {
                                                            sPref.edit().remove(altId + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(currId2 + "_favorite")) {
                                                            sPref.edit().remove(currId2 + "_favorite").apply();
                                                        }
                                                        if (sPref.contains(altId + "_favorite")) {
                                                            sPref.edit().remove(altId + "_favorite").apply();
                                                        }
                                                    }
                                                    try {
                                                        // Removes by the position captured at bind time. On
                                                        // the initial immutable list or an out-of-range
                                                        // index the exception is swallowed, and the
                                                        // notifications below still run.
                                                        listItems.remove(position);
                                                    } catch (Exception ignored3) {
                                                    }
                                                    try {
                                                        // Animates the removal, then rebinds from that
                                                        // position onward so surviving rows capture new
                                                        // positions. Example: five rows, row 2 removed, size
                                                        // becomes 4, and rows formerly at 3 and 4 rebind as
                                                        // 2 and 3.
                                                        notifyItemRemoved(position);
                                                    } catch (Exception ignored3) {
                                                    }
                                                    try {
                                                        notifyItemRangeChanged(position, listItems.size());
                                                    } catch (Exception ignored3) {
                                                    }
                                                    // Closes the UI-thread instance only after the
                                                    // transaction has finished; the isClosed check
                                                    // avoids a second close.
                                                    if (!realm.isClosed()) realm.close();
                                                }, error -> {
                                                    // Error callback: no row or preference changes, only
                                                    // the instance is released.
                                                    if (!realm.isClosed()) realm.close();
                                                });
                                            } catch (Exception e) {
                                                // executeTransactionAsync threw while scheduling, so
                                                // no callback will run to close the instance.
                                                if (!realm.isClosed()) realm.close();
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    } else if (item.getItemId() == R.id.item_clear_delete) {
                                        // Mode 14 clear action: instead of touching Realm it flags
                                        // the book with the int 1 under key plus _delete, then
                                        // removes the row.
                                        final String currUrl = recyclerItem.getUrl();
                                        String currId = recyclerItem.getId();
                                        if (currId == null || currId.isEmpty()) {
                                            currId = "";
                                            if (currUrl != null && !currUrl.isEmpty()) {
                                                try {
                                                    currId = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                } catch (Exception t0) {
                                                    currId = "";
                                                }
                                                if (TextUtils.isEmpty(currId))
                                                    currId = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                            }
                                        }
                                        if (!TextUtils.isEmpty(currId) && sPref != null) {
                                            // Stored as an int, so reading this key with getString
                                            // would throw ClassCastException. When no key can be
                                            // derived nothing is written, yet the row is still
                                            // removed.
                                            sPref.edit().putInt(currId + "_delete", 1).apply();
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
                                    // Returns false for every item, handled or not.
                                    return false;
                                });
                            } else {
                                // Mode 9 reaches this else: the edit/delete menu, where only
                                // item_del_read_list is handled and any other item does nothing.
                                popup.inflate(R.menu.menu_edit_delete);

                                popup.setOnMenuItemClickListener(item -> {
                                    // Same Realm delete and preference cleanup as the mode-14
                                    // read-list delete, including the retry with Realm.init when
                                    // the configuration cannot be built.
                                    if (item.getItemId() == R.id.item_del_read_list) {
                                        try {
                                            myConfig = new RealmConfiguration.Builder()
                                                    .name("read_list_news.realm")
                                                    .build();
                                        } catch (Exception ignored) {
                                            try {
                                                Realm.init(mContext);
                                                myConfig = new RealmConfiguration.Builder()
                                                        .name("read_list_news.realm")
                                                        .build();
                                            } catch (Exception ignored2) {
                                            }
                                        }
                                        try {
                                            // Instance owned by this handler; every exit path
                                            // below closes it exactly once.
                                            Realm realm = Realm.getInstance(myConfig);
                                            try {
                                                final String currUrl = recyclerItem.getUrl();
                                                String currId = recyclerItem.getId();
                                                // The background transaction deletes at most one
                                                // book, the first whose id equals the derived key,
                                                // and only when the file is not empty.
                                                realm.executeTransactionAsync(bgRealm -> {
                                                    String delId = currId;
                                                    if (!bgRealm.isEmpty()) {
                                                        if (delId == null || delId.isEmpty()) {
                                                            delId = "";
                                                            if (currUrl != null && !currUrl.isEmpty()) {
                                                                try {
                                                                    delId = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                                } catch (Exception ex) {
                                                                    delId = "";
                                                                }
                                                                if (TextUtils.isEmpty(delId))
                                                                    delId = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                            }
                                                        }
                                                        book myBook = bgRealm.where(book.class).equalTo("id", delId).findFirst();
                                                        if (myBook != null) {
                                                            myBook.deleteFromRealm();
                                                        }
                                                    }
                                                }, () -> {
                                                    // Key derivation runs again on the UI thread because
                                                    // the transaction's local key is not visible to this
                                                    // callback.
                                                    String currId2 = currId;
                                                    if (currId2 == null || currId2.isEmpty()) {
                                                        currId2 = "";
                                                        if (currUrl != null && !currUrl.isEmpty()) {
                                                            try {
                                                                currId2 = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                            } catch (Exception ex) {
                                                                currId2 = "";
                                                            }
                                                            if (TextUtils.isEmpty(currId2))
                                                                currId2 = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                        }
                                                    }
                                                    if (!currId2.isEmpty() && sPref != null) {
                                                        // Newline-suffixed alternate key so entries saved
                                                        // under that form are removed as well.
                                                        String altId = TextUtils.isEmpty("") ? currId2.trim() + "\n" : "";
                                                        if (sPref.contains(currId2 + "_reading")) {
                                                            sPref.edit().remove(currId2 + "_reading").apply();
                                                        }
                                                        if (sPref.contains(altId + "_reading")) {
                                                            sPref.edit().remove(altId + "_reading").apply();
                                                        }
                                                        if (sPref.contains(currId2 + "_view")) {
                                                            sPref.edit().remove(currId2 + "_view").apply();
                                                        }
                                                        if (sPref.contains(altId + "_view")) {
                                                            sPref.edit().remove(altId + "_view").apply();
                                                        }
                                                        if (sPref.contains(currId2 + "_songList")) {
                                                            sPref.edit().remove(currId2 + "_songList").apply();
                                                        }
                                                        if (sPref.contains(altId + "_songList")) {
                                                            sPref.edit().remove(altId + "_songList").apply();
                                                        }
                                                        if (sPref.contains(currId2 + "_songPosit")) {
                                                            sPref.edit().remove(currId2 + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(altId + "_songPosit")) {
                                                            sPref.edit().remove(altId + "_songPosit").apply();
                                                        }
                                                        if (sPref.contains(currId2 + "_songDur")) {
                                                            sPref.edit().remove(currId2 + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(altId + "_songDur")) {
                                                            sPref.edit().remove(altId + "_songDur").apply();
                                                        }
                                                        if (sPref.contains(currId2 + "_favorite")) {
                                                            sPref.edit().remove(currId2 + "_favorite").apply();
                                                        }
                                                        if (sPref.contains(altId + "_favorite")) {
                                                            sPref.edit().remove(altId + "_favorite").apply();
                                                        }
                                                    }
                                                    try {
                                                        // Removal, notifyItemRemoved and
                                                        // notifyItemRangeChanged each sit in their own try,
                                                        // so a failed removal does not stop RecyclerView
                                                        // from being told to refresh.
                                                        listItems.remove(position);
                                                    } catch (Exception ignored3) {
                                                    }
                                                    try {
                                                        notifyItemRemoved(position);
                                                    } catch (Exception ignored3) {
                                                    }
                                                    try {
                                                        notifyItemRangeChanged(position, listItems.size());
                                                    } catch (Exception ignored3) {
                                                    }
                                                    // Closed after list changes, matching the error path
                                                    // and the scheduling catch.
                                                    if (!realm.isClosed()) realm.close();
                                                }, error -> {
                                                    if (!realm.isClosed()) realm.close();
                                                });
                                            } catch (Exception e) {
                                                if (!realm.isClosed()) realm.close();
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    // Returns false for every item, handled or not.
                                    return false;
                                });
                            }
                            popup.show();
                        });
                    }
                    // Runs after the branch above, so in mode 10 this listener replaces the one
                    // set there; the summary dialog is never reachable in mode 10.
                    if (main == 10) {
                        userViewHolder.imageButton.setVisibility(View.VISIBLE);
                        userViewHolder.imageButton.setOnClickListener(view -> {
                                    PopupMenu popup = new PopupMenu(mContext, userViewHolder.imageButton);
                                    // Mode 10 uses the read-list menu too, but its clear action
                                    // removes favorite keys instead of writing a _delete flag.
                                    popup.inflate(R.menu.menu_read_list);

                                    popup.setOnMenuItemClickListener(item -> {
                                        if (item.getItemId() == R.id.item_del_read_list) {
                                            try {
                                                // Same configuration build with an init-and-retry
                                                // fallback as in the other delete handlers.
                                                myConfig = new RealmConfiguration.Builder()
                                                        .name("read_list_news.realm")
                                                        .build();
                                            } catch (Exception ignored) {
                                                try {
                                                    Realm.init(mContext);
                                                    myConfig = new RealmConfiguration.Builder()
                                                            .name("read_list_news.realm")
                                                            .build();
                                                } catch (Exception ignored2) {
                                                }
                                            }
                                            try {
                                                // Opened on the UI thread and released only in the
                                                // callbacks or the scheduling catch below.
                                                Realm realm = Realm.getInstance(myConfig);
                                                try {
                                                    final String currUrl = recyclerItem.getUrl();
                                                    String currId = recyclerItem.getId();
                                                    // Background delete of the first book whose id
                                                    // equals the derived key, guarded by the file being
                                                    // non-empty.
                                                    realm.executeTransactionAsync(bgRealm -> {
                                                        String delId = currId;
                                                        if (!bgRealm.isEmpty()) {
                                                            if (delId == null || delId.isEmpty()) {
                                                                delId = "";
                                                                if (currUrl != null && !currUrl.isEmpty()) {
                                                                    try {
                                                                        delId = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                                    } catch (Exception ex) {
                                                                        delId = "";
                                                                    }
                                                                    if (TextUtils.isEmpty(delId))
                                                                        delId = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                                }
                                                            }
                                                            book myBook = bgRealm.where(book.class).equalTo("id", delId).findFirst();
                                                            if (myBook != null) {
                                                                myBook.deleteFromRealm();
                                                            }
                                                        }
                                                    }, () -> {
                                                        // Success callback: derive the key again, clear the
                                                        // six per-book key suffixes under both forms, remove
                                                        // the row and close.
                                                        String currId2 = currId;
                                                        if (currId2 == null || currId2.isEmpty()) {
                                                            currId2 = "";
                                                            if (currUrl != null && !currUrl.isEmpty()) {
                                                                try {
                                                                    currId2 = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                                } catch (Exception ex) {
                                                                    currId2 = "";
                                                                }
                                                                if (TextUtils.isEmpty(currId2))
                                                                    currId2 = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                            }
                                                        }
                                                        if (!currId2.isEmpty() && sPref != null) {
                                                            // Alternate form again: trimmed key plus a newline.
                                                            String altId = TextUtils.isEmpty("") ? currId2.trim() + "\n" : "";
                                                            if (sPref.contains(currId2 + "_reading")) {
                                                                sPref.edit().remove(currId2 + "_reading").apply();
                                                            }
                                                            if (sPref.contains(altId + "_reading")) {
                                                                sPref.edit().remove(altId + "_reading").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_view")) {
                                                                sPref.edit().remove(currId2 + "_view").apply();
                                                            }
                                                            if (sPref.contains(altId + "_view")) {
                                                                sPref.edit().remove(altId + "_view").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_songList")) {
                                                                sPref.edit().remove(currId2 + "_songList").apply();
                                                            }
                                                            if (sPref.contains(altId + "_songList")) {
                                                                sPref.edit().remove(altId + "_songList").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_songPosit")) {
                                                                sPref.edit().remove(currId2 + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(altId + "_songPosit")) {
                                                                sPref.edit().remove(altId + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_songDur")) {
                                                                sPref.edit().remove(currId2 + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(altId + "_songDur")) {
                                                                sPref.edit().remove(altId + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_favorite")) {
                                                                sPref.edit().remove(currId2 + "_favorite").apply();
                                                            }
                                                            if (sPref.contains(altId + "_favorite")) {
                                                                sPref.edit().remove(altId + "_favorite").apply();
                                                            }
                                                        }
                                                        try {
                                                            // Position is the value captured when this row was
                                                            // bound; the range notification below rebinds later
                                                            // rows so their captured positions catch up.
                                                            listItems.remove(position);
                                                        } catch (Exception ignored3) {
                                                        }
                                                        try {
                                                            notifyItemRemoved(position);
                                                        } catch (Exception ignored3) {
                                                        }
                                                        try {
                                                            notifyItemRangeChanged(position, listItems.size());
                                                        } catch (Exception ignored3) {
                                                        }
                                                        // Released after the row has been removed; the error
                                                        // callback and the catch release it on the other
                                                        // paths.
                                                        if (!realm.isClosed()) realm.close();
                                                    }, error -> {
                                                        if (!realm.isClosed()) realm.close();
                                                    });
                                                } catch (Exception e) {
                                                    if (!realm.isClosed()) realm.close();
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        } else if (item.getItemId() == R.id.item_clear_delete) {
                                            // Mode 10 clear: removes the favorite key under both
                                            // forms, then the row. The list removal and both
                                            // notifications share one try, so a failed removal
                                            // also skips the notifications.
                                            try {
                                                final String currUrl = recyclerItem.getUrl();
                                                String currId = recyclerItem.getId();
                                                String altId = "";
                                                if (currId == null || currId.isEmpty()) {
                                                    currId = "";
                                                    if (currUrl != null && !currUrl.isEmpty()) {
                                                        try {
                                                            currId = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                        } catch (Exception t2) {
                                                            currId = "";
                                                        }
                                                        if (TextUtils.isEmpty(currId))
                                                            currId = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                    }
                                                }
                                                if (!currId.isEmpty()) {
                                                    altId = TextUtils.isEmpty("") ? currId.trim() + "\n" : "";
                                                    if (sPref != null) {
                                                        // Removed without a contains check, unlike the
                                                        // alternate form; removing an absent key changes
                                                        // nothing.
                                                        sPref.edit().remove(currId + "_favorite").apply();
                                                        if (sPref.contains(altId + "_favorite")) {
                                                            sPref.edit().remove(altId + "_favorite").apply();
                                                        }
                                                    }

                                                }
                                                listItems.remove(position);
                                                notifyItemRemoved(position);
                                                notifyItemRangeChanged(position, listItems.size());
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        // Returns false for every item, handled or not.
                                        return false;
                                    });
                                    popup.show();
                                }
                        );
                    }


                    // The cover progress bar is shown on every bind; the image listener classes
                    // receive this holder when the load is started.
                    if (userViewHolder.progressBar.getVisibility() == View.GONE) {
                        userViewHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                    // razd shows razdel1 when present and is hidden otherwise, so a recycled row
                    // does not keep stale text.
                    if (!TextUtils.isEmpty(recyclerItem.getRazdel1())) {
                        userViewHolder.razd.setText(recyclerItem.getRazdel1());
                        userViewHolder.razd.setVisibility(View.VISIBLE);
                    } else {
                        userViewHolder.razd.setVisibility(View.GONE);
                    }
                    try {
                        // The time text loses all whitespace, e.g. "12 : 30" becomes "12:30"; a
                        // value made only of spaces ends up empty and hides the field.
                        if (recyclerItem.getTime() != null && !recyclerItem.getTime().isEmpty()) {
                            String temi = "";
                            try {
                                temi = recyclerItem.getTime();
                            } catch (Exception ignored) {
                            }
                            if (!TextUtils.isEmpty(temi)) {
                                try {
                                    // The pattern \s+ matches runs of spaces, tabs and line
                                    // breaks, and each run is replaced by nothing.
                                    temi = temi.replaceAll("\\s+", "");
                                } catch (Exception ignored) {
                                }
                            }
                            if (!TextUtils.isEmpty(temi)) {
                                userViewHolder.data.setVisibility(View.VISIBLE);
                                userViewHolder.data.setText(temi);
                            } else {
                                userViewHolder.data.setVisibility(View.GONE);
                            }
                        } else {
                            userViewHolder.data.setVisibility(View.GONE);
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        // The series link is hidden in mode 13 or when either the series name or
                        // its URL is missing; otherwise it shows a fixed prefix followed by the
                        // series name.
                        if (main != 13 && recyclerItem.getRazdel() != null && !recyclerItem.getRazdel().isEmpty()
                                && recyclerItem.getUrlrazdel() != null && !recyclerItem.getUrlrazdel().isEmpty()) {
                            userViewHolder.razdelText.setVisibility(View.VISIBLE);
                            userViewHolder.razdelText.setText("Цикл: " + recyclerItem.getRazdel());
                            // Opens the series fragment with the series URL and name (passed as
                            // both title and razdel) plus, when present, the first author's name
                            // and URL; the transaction goes on the back stack as "series".
                            userViewHolder.razdelText.setOnClickListener(v -> {
                                Fragment fragment = new series();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", recyclerItem.getUrlrazdel());
                                bundle.putString("title", recyclerItem.getRazdel());
                                bundle.putString("razdel", recyclerItem.getRazdel());
                                if (!TextUtils.isEmpty(autor1)) {
                                    bundle.putString("autor", autor1);
                                }
                                if (!TextUtils.isEmpty(recyclerItem.getAutor1Href())) {
                                    bundle.putString("autorUrl", recyclerItem.getAutor1Href());
                                }
                                fragment.setArguments(bundle);
                                // commitAllowingStateLoss lets the commit run even after the
                                // activity has saved its state; such a transaction is not restored
                                // if the activity is recreated.
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_container, fragment)
                                        .addToBackStack("series").commitAllowingStateLoss();
                            });
                        } else {
                            userViewHolder.razdelText.setVisibility(View.GONE);
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        // The title tap goes through openBook, which applies the same blank-URL
                        // check as the other tap targets before calling selectHref.
                        userViewHolder.titleBook.setText(recyclerItem.getTitle());
                        userViewHolder.titleBook.setOnClickListener(v ->
                                openBook(recyclerItem, deklamator1, deklamator2, autor1, autor2, v));
                    } catch (Exception ignored) {
                    }
                    // A tap on the whole row opens the player; a null or blank URL returns before
                    // selectHref, so neither the ad nor navigation happens.
                    userViewHolder.linearLayout.setOnClickListener(v -> {
                        if (recyclerItem.getUrl() == null || recyclerItem.getUrl().trim().isEmpty())
                            return;
                        selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(),
                                recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                deklamator1, deklamator2, recyclerItem.getRazdel(),
                                recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                    });
                    // All four names must be non-null before isEmpty() is called on autor1 and
                    // deklamator1 below. If any of them is null, both labels are hidden.
                    if (autor1 == null || autor2 == null || deklamator1 == null || deklamator2 == null) {
                        userViewHolder.autor1.setVisibility(View.GONE);
                        userViewHolder.deklamator1.setVisibility(View.GONE);
                    } else {
                        // The author label shows the name and links to the author's detail page;
                        // an empty name hides it.
                        if (!autor1.isEmpty()) {
                            if (userViewHolder.autor1.getVisibility() == View.GONE) {
                                userViewHolder.autor1.setVisibility(View.VISIBLE);
                            }
                            userViewHolder.autor1.setText(autor1);
                            // detailFragment receives the author's URL, name and the item's
                            // razdel1, and replaces the container with tag "detailnew" on back
                            // stack entry "detail".
                            userViewHolder.autor1.setOnClickListener(v -> {
                                Fragment fragment = new detailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", recyclerItem.getAutor1Href());
                                bundle.putString("title", autor1);
                                bundle.putString("razdel", recyclerItem.getRazdel1());
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_container, fragment, "detailnew")
                                        .addToBackStack("detail").commitAllowingStateLoss();
                            });
                        } else {
                            userViewHolder.autor1.setVisibility(View.GONE);
                        }
                        // The narrator label is hidden for an empty name or for the one fixed
                        // literal compared here; otherwise it links to the narrator's detail page
                        // the same way as the author label.
                        if (!deklamator1.isEmpty() && !deklamator1.equals("Чтец")) {
                            if (userViewHolder.deklamator1.getVisibility() == View.GONE) {
                                userViewHolder.deklamator1.setVisibility(View.VISIBLE);
                            }
                            userViewHolder.deklamator1.setText(deklamator1);
                            userViewHolder.deklamator1.setOnClickListener(v -> {
                                Fragment fragment = new detailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", recyclerItem.getDeklamator1Href());
                                bundle.putString("title", deklamator1);
                                bundle.putString("razdel", recyclerItem.getRazdel1());
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_container, fragment, "detailnew")
                                        .addToBackStack("detail").commitAllowingStateLoss();
                            });
                        } else {
                            userViewHolder.deklamator1.setVisibility(View.GONE);
                        }
                    }
                    // The download percent appears only in modes 12 and 14 and only with a
                    // non-empty value, followed by " %": "57" renders as "57 %".
                    if (main == 12 || main == 14) {
                        if (recyclerItem.getLoadprocent() != null && !recyclerItem.getLoadprocent().isEmpty()) {
                            userViewHolder.loadprc.setVisibility(View.VISIBLE);
                            userViewHolder.loadprc.setText(recyclerItem.getLoadprocent() + " %");
                        } else {
                            userViewHolder.loadprc.setVisibility(View.GONE);
                        }
                    } else {
                        userViewHolder.loadprc.setVisibility(View.GONE);
                    }
                    // The cover loads from its URL except in mode 4 or when no URL is set. Glide
                    // scales it to 160 by 220 pixels, picks the disk cache strategy automatically
                    // and shows sample2 if loading fails.
                    if (main != 4 && recyclerItem.getUrlImage() != null && !recyclerItem.getUrlImage().isEmpty()) {

                        final String imageUrl = recyclerItem.getUrlImage();
                        try {

                            // Glide.with(activity) ties the request to the activity's lifecycle;
                            // BooksUserImageListener receives the adapter and this holder, and its
                            // callbacks run when the request finishes or fails.
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(imageUrl)
                                    .transition(BitmapTransitionOptions.withCrossFade())
                                    .apply(new RequestOptions()
                                            .override(160, 220)
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .error(R.drawable.sample2))
                                    .listener(new BooksUserImageListener(RecyclerAdapterBooks.this, userViewHolder))
                                    .into(userViewHolder.imageBook);
                        } catch (Exception ignored) {
                        }
                    } else {
                        // Fallback cover: the local sample2 drawable, circle-cropped at the same
                        // size, with a separate listener class.
                        try {

                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(R.drawable.sample2)
                                    .transition(BitmapTransitionOptions.withCrossFade())
                                    .apply(new RequestOptions()
                                            .override(160, 220)
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .transform(new CircleCrop()))
                                    .listener(new BooksUserCircleImageListener(RecyclerAdapterBooks.this, userViewHolder))
                                    .into(userViewHolder.imageBook);

                        } catch (Exception ignored) {
                        }
                    }
                    // A tap on the cover opens the player under the same blank-URL check as a tap
                    // on the row.
                    userViewHolder.imageBook.setOnClickListener(v -> {
                        if (recyclerItem.getUrl() == null || recyclerItem.getUrl().trim().isEmpty())
                            return;
                        selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(),
                                recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                deklamator1, deklamator2, recyclerItem.getRazdel(),
                                recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                    });
                }
            } catch (Exception t0) {
                ((RecyclerItem) listItems.get(position)).getTitle();
            }

        } else if (holder instanceof UserViewHolderNew) {
            // Extended-layout branch: the same steps as the compact branch plus an inline
            // description and a fifth tinted panel, with a 160 by 160 cover.
            final UserViewHolderNew userViewHolder = (UserViewHolderNew) holder;
            try {
                final RecyclerItem recyclerItem = (RecyclerItem) listItems.get(position);
                if (recyclerItem != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    color = 0xff272a38;
                    if (prefs != null) color = ThemeColors.getColors(prefs)[1];
                    try {
                        userViewHolder.linearLayoutanother3.setBackgroundColor(color);
                    } catch (Exception t) {
                    }
                    try {
                        userViewHolder.linearLayout.setBackgroundColor(color);
                    } catch (Exception t) {
                    }
                    try {
                        userViewHolder.linearLayoutanother.setBackgroundColor(color);
                    } catch (Exception t) {
                    }
                    try {
                        userViewHolder.imageButton.setBackgroundColor(color);
                    } catch (Exception t) {
                    }
                    // linearLayoutanother2 exists only in this holder; if the layout lacks the id
                    // the field is null and the try absorbs the failure.
                    try {
                        userViewHolder.linearLayoutanother2.setBackgroundColor(color);
                    } catch (Exception t) {
                    }

                    final String autor1 = recyclerItem.getAutor1();
                    final String autor2 = recyclerItem.getAutor2();
                    final String deklamator1 = recyclerItem.getDeklamator1();
                    final String deklamator2 = recyclerItem.getDeklamator2();
                    try {
                        // The description is shown inline here; in the compact layout it appears
                        // only inside the summary dialog.
                        userViewHolder.opisaniecratkoe.setText(recyclerItem.getKratkoe());
                    } catch (Exception ignored) {
                    }
                    // Modes other than 9 and 14: ratings and status icon as in the compact branch,
                    // but no click listener is attached to the button here, and the button is
                    // hidden when no status applies.
                    if (main != 9 && main != 14) {
                        String plus = recyclerItem.getPlus();
                        String minus = recyclerItem.getMinus();
                        if (TextUtils.isEmpty(plus) && TextUtils.isEmpty(minus)) {
                            userViewHolder.linearLayoutlike.setVisibility(View.GONE);
                        } else {
                            userViewHolder.numberPlus.setText("");
                            userViewHolder.numberMinus.setText("");
                            if (!TextUtils.isEmpty(plus) && !plus.equals("0")) {
                                userViewHolder.numberPlus.setText(plus);
                                userViewHolder.linearLayoutlike.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(minus) && !minus.equals("0")) {
                                userViewHolder.numberMinus.setText(minus);
                                userViewHolder.linearLayoutlike.setVisibility(View.VISIBLE);
                            }
                        }

                        userViewHolder.imageButton.setVisibility(View.VISIBLE);
                        String bookUrl = recyclerItem.getUrl();
                        // Same key derivation as the compact row: id, else URL tail after the last
                        // slash, else the whole URL.
                        String bookId = recyclerItem.getId();
                        if (bookId == null) bookId = "";
                        if (bookId.isEmpty()) {
                            if (bookUrl != null && !bookUrl.isEmpty()) {
                                try {
                                    bookId = bookUrl.substring(bookUrl.lastIndexOf("/") + 1);
                                } catch (Exception t00) {
                                    bookId = "";
                                }
                            }
                            if (TextUtils.isEmpty(bookId)) {
                                bookId = !TextUtils.isEmpty(bookUrl) ? bookUrl : "";
                            }
                        }
                        // Same priority as the compact row: finished, favorite, playback position,
                        // viewed (ignored in mode 10), each under the plain key and then the
                        // newline-suffixed form.
                        if (!TextUtils.isEmpty(bookId) && sPref != null) {
                            // keys may also have been stored under the id with a trailing newline
                            String altBookId = TextUtils.isEmpty("") ? bookId.trim() + "\n" : "";
                            if (sPref.contains(bookId + "_finish")) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_done);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);
                            } else if (sPref.contains(bookId + "_favorite")) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_favorite_yellow);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);
                            } else if (sPref.contains(altBookId + "_favorite")) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_favorite_yellow);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);
                            } else if (sPref.contains(bookId + "_songPosit")) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_loop_center);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);

                            } else if (sPref.contains(altBookId + "_songPosit")) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_loop_center);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);
                            } else if (sPref.contains(bookId + "_view") && main != 10) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_check_box);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);
                            } else if (sPref.contains(altBookId + "_view") && main != 10) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_check_box);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);
                            } else if (sPref.contains(bookId + "_finish")) {
                                try {
                                    userViewHolder.imageButton.setImageResource(R.drawable.ic_done);
                                } catch (Exception ignored) {
                                }
                                userViewHolder.imageButton.setVisibility(View.VISIBLE);
                            } else {
                                // No status matched: the button is hidden rather than showing a
                                // menu icon, unlike the compact row.
                                userViewHolder.imageButton.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Modes 9 and 14: the same popup menus and actions as the compact branch.
                        userViewHolder.imageButton.setVisibility(View.VISIBLE);
                        userViewHolder.imageButton.setOnClickListener(view -> {
                                PopupMenu popup = new PopupMenu(mContext, userViewHolder.imageButton);
                                if (main == 14) {
                                    // Mode 14: read-list menu with both the Realm delete and the
                                    // _delete flag action.
                                    popup.inflate(R.menu.menu_read_list);
                                    popup.setOnMenuItemClickListener(item -> {
                                        if (item.getItemId() == R.id.item_del_read_list) {
                                            try {
                                                // When the build fails because Realm was never
                                                // initialised, the catch initialises it with the
                                                // activity and tries once more.
                                                myConfig = new RealmConfiguration.Builder()
                                                        .name("read_list_news.realm")
                                                        .build();
                                            } catch (Exception ignored) {
                                                try {
                                                    Realm.init(mContext);
                                                    myConfig = new RealmConfiguration.Builder()
                                                            .name("read_list_news.realm")
                                                            .build();
                                                } catch (Exception ignored2) {
                                                }
                                            }
                                            try {
                                                // Instance opened on the UI thread; the success
                                                // callback, the error callback or the scheduling
                                                // catch closes it.
                                                Realm realm = Realm.getInstance(myConfig);
                                                try {
                                                    final String currUrl = recyclerItem.getUrl();
                                                    String currId = recyclerItem.getId();
                                                    // The transaction deletes the first book with the
                                                    // derived id, only when the Realm file holds any
                                                    // data at all.
                                                    realm.executeTransactionAsync(bgRealm -> {
                                                        String delId = currId;
                                                        if (!bgRealm.isEmpty()) {
                                                            if (delId == null || delId.isEmpty()) {
                                                                delId = "";
                                                                if (currUrl != null && !currUrl.isEmpty()) {
                                                                    try {
                                                                        delId = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                                    } catch (Exception ex) {
                                                                        delId = "";
                                                                    }
                                                                    if (TextUtils.isEmpty(delId))
                                                                        delId = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                                }
                                                            }
                                                            book myBook = bgRealm.where(book.class).equalTo("id", delId).findFirst();
                                                            if (myBook != null) {
                                                                myBook.deleteFromRealm();
                                                            }
                                                        }
                                                    }, () -> {
                                                        // On success: repeat the key derivation, clear the
                                                        // per-book keys under both forms, drop the row,
                                                        // refresh positions and close.
                                                        String currId2 = currId;
                                                        if (currId2 == null || currId2.isEmpty()) {
                                                            currId2 = "";
                                                            if (currUrl != null && !currUrl.isEmpty()) {
                                                                try {
                                                                    currId2 = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                                } catch (Exception ex) {
                                                                    currId2 = "";
                                                                }
                                                                if (TextUtils.isEmpty(currId2))
                                                                    currId2 = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                            }
                                                        }
                                                        if (!currId2.isEmpty() && sPref != null) {
                                                            // Newline-suffixed alternate key, cleared alongside
                                                            // the plain key.
                                                            String altId = TextUtils.isEmpty("") ? currId2.trim() + "\n" : "";
                                                            if (sPref.contains(currId2 + "_reading")) {
                                                                sPref.edit().remove(currId2 + "_reading").apply();
                                                            }
                                                            if (sPref.contains(altId + "_reading")) {
                                                                sPref.edit().remove(altId + "_reading").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_view")) {
                                                                sPref.edit().remove(currId2 + "_view").apply();
                                                            }
                                                            if (sPref.contains(altId + "_view")) {
                                                                sPref.edit().remove(altId + "_view").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_songList")) {
                                                                sPref.edit().remove(currId2 + "_songList").apply();
                                                            }
                                                            if (sPref.contains(altId + "_songList")) {
                                                                sPref.edit().remove(altId + "_songList").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_songPosit")) {
                                                                sPref.edit().remove(currId2 + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(altId + "_songPosit")) {
                                                                sPref.edit().remove(altId + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_songDur")) {
                                                                sPref.edit().remove(currId2 + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(altId + "_songDur")) {
                                                                sPref.edit().remove(altId + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_favorite")) {
                                                                sPref.edit().remove(currId2 + "_favorite").apply();
                                                            }
                                                            if (sPref.contains(altId + "_favorite")) {
                                                                sPref.edit().remove(altId + "_favorite").apply();
                                                            }
                                                        }
                                                        try {
                                                            // Removal by the bind-time position; exceptions from
                                                            // an immutable list or a stale index are swallowed.
                                                            listItems.remove(position);
                                                        } catch (Exception ignored3) {
                                                        }
                                                        try {
                                                            notifyItemRemoved(position);
                                                        } catch (Exception ignored3) {
                                                        }
                                                        try {
                                                            // The range runs from the removed position with the
                                                            // new list size as the count, so every later row
                                                            // rebinds.
                                                            notifyItemRangeChanged(position, listItems.size());
                                                        } catch (Exception ignored3) {
                                                        }
                                                        if (!realm.isClosed()) realm.close();
                                                    }, error -> {
                                                        if (!realm.isClosed()) realm.close();
                                                    });
                                                } catch (Exception e) {
                                                    if (!realm.isClosed()) realm.close();
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        } else if (item.getItemId() == R.id.item_clear_delete) {
                                            // Mode 14 clear for extended rows: writes the int
                                            // _delete flag when a key exists and removes the row
                                            // either way.
                                            final String currUrl = recyclerItem.getUrl();
                                            String currId = recyclerItem.getId();
                                            if (currId == null || currId.isEmpty()) {
                                                currId = "";
                                                if (currUrl != null && !currUrl.isEmpty()) {
                                                    try {
                                                        currId = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                    } catch (Exception t0) {
                                                        currId = "";
                                                    }
                                                    if (TextUtils.isEmpty(currId))
                                                        currId = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                }
                                            }
                                            if (!TextUtils.isEmpty(currId) && sPref != null) {
                                                // Value 1 stored as an int under key plus _delete.
                                                sPref.edit().putInt(currId + "_delete", 1).apply();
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
                                        // Returns false for every item, handled or not.
                                        return false;
                                    });
                                } else {
                                    // Mode 9: edit/delete menu, where only the read-list delete is
                                    // handled.
                                    popup.inflate(R.menu.menu_edit_delete);
                                    popup.setOnMenuItemClickListener(item -> {
                                        if (item.getItemId() == R.id.item_del_read_list) {
                                            try {
                                                // Configuration rebuilt on each delete so a missing
                                                // Realm.init can be recovered by the catch.
                                                myConfig = new RealmConfiguration.Builder()
                                                        .name("read_list_news.realm")
                                                        .build();
                                            } catch (Exception ignored) {
                                                try {
                                                    Realm.init(mContext);
                                                    myConfig = new RealmConfiguration.Builder()
                                                            .name("read_list_news.realm")
                                                            .build();
                                                } catch (Exception ignored2) {
                                                }
                                            }
                                            try {
                                                // Opened for this one delete and closed on every
                                                // path that follows.
                                                Realm realm = Realm.getInstance(myConfig);
                                                try {
                                                    final String currUrl = recyclerItem.getUrl();
                                                    String currId = recyclerItem.getId();
                                                    // Deletes at most one book: findFirst returns null
                                                    // when no id matches, and then nothing is removed.
                                                    realm.executeTransactionAsync(bgRealm -> {
                                                        String delId = currId;
                                                        if (!bgRealm.isEmpty()) {
                                                            if (delId == null || delId.isEmpty()) {
                                                                delId = "";
                                                                if (currUrl != null && !currUrl.isEmpty()) {
                                                                    try {
                                                                        delId = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                                    } catch (Exception ex) {
                                                                        delId = "";
                                                                    }
                                                                    if (TextUtils.isEmpty(delId))
                                                                        delId = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                                }
                                                            }
                                                            book myBook = bgRealm.where(book.class).equalTo("id", delId).findFirst();
                                                            if (myBook != null) {
                                                                myBook.deleteFromRealm();
                                                            }
                                                        }
                                                    }, () -> {
                                                        // The key is derived again because the transaction
                                                        // lambda's local value does not reach this callback.
                                                        String currId2 = currId;
                                                        if (currId2 == null || currId2.isEmpty()) {
                                                            currId2 = "";
                                                            if (currUrl != null && !currUrl.isEmpty()) {
                                                                try {
                                                                    currId2 = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                                } catch (Exception ex) {
                                                                    currId2 = "";
                                                                }
                                                                if (TextUtils.isEmpty(currId2))
                                                                    currId2 = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                            }
                                                        }
                                                        if (!currId2.isEmpty() && sPref != null) {
                                                            // Alternate form with a trailing newline, so keys
                                                            // saved under either form are cleared.
                                                            String altId = TextUtils.isEmpty("") ? currId2.trim() + "\n" : "";
                                                            if (sPref.contains(currId2 + "_reading")) {
                                                                sPref.edit().remove(currId2 + "_reading").apply();
                                                            }
                                                            if (sPref.contains(altId + "_reading")) {
                                                                sPref.edit().remove(altId + "_reading").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_view")) {
                                                                sPref.edit().remove(currId2 + "_view").apply();
                                                            }
                                                            if (sPref.contains(altId + "_view")) {
                                                                sPref.edit().remove(altId + "_view").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_songList")) {
                                                                sPref.edit().remove(currId2 + "_songList").apply();
                                                            }
                                                            if (sPref.contains(altId + "_songList")) {
                                                                sPref.edit().remove(altId + "_songList").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_songPosit")) {
                                                                sPref.edit().remove(currId2 + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(altId + "_songPosit")) {
                                                                sPref.edit().remove(altId + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_songDur")) {
                                                                sPref.edit().remove(currId2 + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(altId + "_songDur")) {
                                                                sPref.edit().remove(altId + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_favorite")) {
                                                                sPref.edit().remove(currId2 + "_favorite").apply();
                                                            }
                                                            if (sPref.contains(altId + "_favorite")) {
                                                                sPref.edit().remove(altId + "_favorite").apply();
                                                            }
                                                        }
                                                        try {
                                                            // Row removal by captured position, followed by the
                                                            // two notifications, each in its own try.
                                                            listItems.remove(position);
                                                        } catch (Exception ignored3) {
                                                        }
                                                        try {
                                                            notifyItemRemoved(position);
                                                        } catch (Exception ignored3) {
                                                        }
                                                        try {
                                                            notifyItemRangeChanged(position, listItems.size());
                                                        } catch (Exception ignored3) {
                                                        }
                                                        // Released only after the transaction has completed.
                                                        if (!realm.isClosed()) realm.close();
                                                    }, error -> {
                                                        if (!realm.isClosed()) realm.close();
                                                    });
                                                } catch (Exception e) {
                                                    if (!realm.isClosed()) realm.close();
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        // Returns false for every item, handled or not.
                                        return false;
                                    });
                                }
                                popup.show();
                            }
                        );
                    }
                    // Mode 10 for extended rows: attaches the read-list menu; the branch above
                    // attached no listener in this mode.
                    if (main == 10) {
                        userViewHolder.imageButton.setVisibility(View.VISIBLE);
                        userViewHolder.imageButton.setOnClickListener(view -> {
                                    PopupMenu popup = new PopupMenu(mContext, userViewHolder.imageButton);
                                    // Same menu as the compact row in mode 10: read-list delete
                                    // through Realm, and clear that removes favorite keys.
                                    popup.inflate(R.menu.menu_read_list);
                                    popup.setOnMenuItemClickListener(item -> {
                                        if (item.getItemId() == R.id.item_del_read_list) {
                                            try {
                                                // Configuration for the named read-list file, with
                                                // the same init-and-retry fallback.
                                                myConfig = new RealmConfiguration.Builder()
                                                        .name("read_list_news.realm")
                                                        .build();
                                            } catch (Exception ignored) {
                                                try {
                                                    Realm.init(mContext);
                                                    myConfig = new RealmConfiguration.Builder()
                                                            .name("read_list_news.realm")
                                                            .build();
                                                } catch (Exception ignored2) {
                                                }
                                            }
                                            try {
                                                // The instance must stay open until a callback runs,
                                                // so it is not closed right after scheduling.
                                                Realm realm = Realm.getInstance(myConfig);
                                                try {
                                                    final String currUrl = recyclerItem.getUrl();
                                                    String currId = recyclerItem.getId();
                                                    // Background deletion of the first book with the
                                                    // derived id, skipped when the Realm file is empty.
                                                    realm.executeTransactionAsync(bgRealm -> {
                                                        String delId = currId;
                                                        if (!bgRealm.isEmpty()) {
                                                            if (delId == null || delId.isEmpty()) {
                                                                delId = "";
                                                                if (currUrl != null && !currUrl.isEmpty()) {
                                                                    try {
                                                                        delId = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                                    } catch (Exception ex) {
                                                                        delId = "";
                                                                    }
                                                                    if (TextUtils.isEmpty(delId))
                                                                        delId = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                                }
                                                            }
                                                            book myBook = bgRealm.where(book.class).equalTo("id", delId).findFirst();
                                                            if (myBook != null) {
                                                                myBook.deleteFromRealm();
                                                            }
                                                        }
                                                    }, () -> {
                                                        // Success: derive the key, clear its six preference
                                                        // suffixes in both forms, then update the list and
                                                        // close.
                                                        String currId2 = currId;
                                                        if (currId2 == null || currId2.isEmpty()) {
                                                            currId2 = "";
                                                            if (currUrl != null && !currUrl.isEmpty()) {
                                                                try {
                                                                    currId2 = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                                } catch (Exception ex) {
                                                                    currId2 = "";
                                                                }
                                                                if (TextUtils.isEmpty(currId2))
                                                                    currId2 = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                            }
                                                        }
                                                        if (!currId2.isEmpty() && sPref != null) {
                                                            // Alternate key: trimmed key plus a newline.
                                                            String altId = TextUtils.isEmpty("") ? currId2.trim() + "\n" : "";
                                                            if (sPref.contains(currId2 + "_reading")) {
                                                                sPref.edit().remove(currId2 + "_reading").apply();
                                                            }
                                                            if (sPref.contains(altId + "_reading")) {
                                                                sPref.edit().remove(altId + "_reading").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_view")) {
                                                                sPref.edit().remove(currId2 + "_view").apply();
                                                            }
                                                            if (sPref.contains(altId + "_view")) {
                                                                sPref.edit().remove(altId + "_view").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_songList")) {
                                                                sPref.edit().remove(currId2 + "_songList").apply();
                                                            }
                                                            if (sPref.contains(altId + "_songList")) {
                                                                sPref.edit().remove(altId + "_songList").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_songPosit")) {
                                                                sPref.edit().remove(currId2 + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(altId + "_songPosit")) {
                                                                sPref.edit().remove(altId + "_songPosit").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_songDur")) {
                                                                sPref.edit().remove(currId2 + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(altId + "_songDur")) {
                                                                sPref.edit().remove(altId + "_songDur").apply();
                                                            }
                                                            if (sPref.contains(currId2 + "_favorite")) {
                                                                sPref.edit().remove(currId2 + "_favorite").apply();
                                                            }
                                                            if (sPref.contains(altId + "_favorite")) {
                                                                sPref.edit().remove(altId + "_favorite").apply();
                                                            }
                                                        }
                                                        try {
                                                            // Removal and notifications mirror the compact
                                                            // branch, each step isolated in its own try.
                                                            listItems.remove(position);
                                                        } catch (Exception ignored3) {
                                                        }
                                                        try {
                                                            notifyItemRemoved(position);
                                                        } catch (Exception ignored3) {
                                                        }
                                                        try {
                                                            notifyItemRangeChanged(position, listItems.size());
                                                        } catch (Exception ignored3) {
                                                        }
                                                        // Closed after the row is gone; the error callback
                                                        // and the catch cover the other outcomes.
                                                        if (!realm.isClosed()) realm.close();
                                                    }, error -> {
                                                        if (!realm.isClosed()) realm.close();
                                                    });
                                                } catch (Exception e) {
                                                    if (!realm.isClosed()) realm.close();
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        } else if (item.getItemId() == R.id.item_clear_delete) {
                                            // Mode 10 clear for extended rows: favorite keys under
                                            // both forms, then the row, all inside one try.
                                            try {
                                                final String currUrl = recyclerItem.getUrl();
                                                String currId = recyclerItem.getId();
                                                String altId = "";
                                                if (currId == null || currId.isEmpty()) {
                                                    currId = "";
                                                    if (currUrl != null && !currUrl.isEmpty()) {
                                                        try {
                                                            currId = currUrl.substring(currUrl.lastIndexOf("/") + 1);
                                                        } catch (Exception t2) {
                                                            currId = "";
                                                        }
                                                        if (TextUtils.isEmpty(currId))
                                                            currId = !TextUtils.isEmpty(currUrl) ? currUrl : "";
                                                    }
                                                }
                                                if (!currId.isEmpty()) {
                                                    altId = TextUtils.isEmpty("") ? currId.trim() + "\n" : "";
                                                    if (sPref != null) {
                                                        // Plain-key favorite removed unconditionally;
                                                        // removing an absent key changes nothing.
                                                        sPref.edit().remove(currId + "_favorite").apply();
                                                        if (sPref.contains(altId + "_favorite")) {
                                                            sPref.edit().remove(altId + "_favorite").apply();
                                                        }
                                                    }

                                                }
                                                // If this removal throws, the two notifications are
                                                // skipped because they share its try.
                                                listItems.remove(position);
                                                notifyItemRemoved(position);
                                                notifyItemRangeChanged(position, listItems.size());
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        // Returns false for every item, handled or not.
                                        return false;
                                    });
                                    popup.show();
                                }
                        );
                    }

                    // Progress bar shown again on every bind, as in the compact branch.
                    if (userViewHolder.progressBar.getVisibility() == View.GONE) {
                        userViewHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                    // razd shows razdel1 when present and is hidden otherwise.
                    if (!TextUtils.isEmpty(recyclerItem.getRazdel1())) {
                        userViewHolder.razd.setText(recyclerItem.getRazdel1());
                        userViewHolder.razd.setVisibility(View.VISIBLE);
                    } else {
                        userViewHolder.razd.setVisibility(View.GONE);
                    }
                    try {
                        // Whitespace is stripped from the time text, and the field is hidden when
                        // nothing remains.
                        if (recyclerItem.getTime() != null && !recyclerItem.getTime().isEmpty()) {
                            String temi = "";
                            try {
                                temi = recyclerItem.getTime();
                            } catch (Exception ignored) {
                            }
                            if (!TextUtils.isEmpty(temi)) {
                                try {
                                    temi = temi.replaceAll("\\s+", "");
                                } catch (Exception ignored) {
                                }
                            }
                            if (!TextUtils.isEmpty(temi)) {
                                userViewHolder.data.setVisibility(View.VISIBLE);
                                userViewHolder.data.setText(temi);
                            } else {
                                userViewHolder.data.setVisibility(View.GONE);
                            }
                        } else {
                            userViewHolder.data.setVisibility(View.GONE);
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        // Series link hidden in mode 13 or without both a series name and a URL.
                        if (main != 13 && recyclerItem.getRazdel() != null && !recyclerItem.getRazdel().isEmpty()
                                && recyclerItem.getUrlrazdel() != null && !recyclerItem.getUrlrazdel().isEmpty()) {
                            userViewHolder.razdelText.setVisibility(View.VISIBLE);
                            userViewHolder.razdelText.setText("Цикл: " + recyclerItem.getRazdel());
                            // Same series navigation as the compact row, with the author's name
                            // and URL added only when non-empty.
                            userViewHolder.razdelText.setOnClickListener(v -> {
                                Fragment fragment = new series();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", recyclerItem.getUrlrazdel());
                                bundle.putString("title", recyclerItem.getRazdel());
                                bundle.putString("razdel", recyclerItem.getRazdel());
                                if (!TextUtils.isEmpty(autor1)) {
                                    bundle.putString("autor", autor1);
                                }
                                if (!TextUtils.isEmpty(recyclerItem.getAutor1Href())) {
                                    bundle.putString("autorUrl", recyclerItem.getAutor1Href());
                                }
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_container, fragment)
                                        .addToBackStack("series").commitAllowingStateLoss();
                            });
                        } else {
                            userViewHolder.razdelText.setVisibility(View.GONE);
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        userViewHolder.titleBook.setText(recyclerItem.getTitle());
                        // Here the title calls selectHref directly after the same null-or-blank
                        // URL check that openBook performs.
                        userViewHolder.titleBook.setOnClickListener(v -> {
                            if (recyclerItem.getUrl() == null || recyclerItem.getUrl().trim().isEmpty()) return;
                            selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                    recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(),
                                    recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                    deklamator1, deklamator2, recyclerItem.getRazdel(),
                                    recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                        });
                    } catch (Exception ignored) {
                    }
                    // A tap on the whole row opens the player when the URL is non-blank.
                    userViewHolder.linearLayout.setOnClickListener(v -> {
                        if (recyclerItem.getUrl() == null || recyclerItem.getUrl().trim().isEmpty())
                            return;
                        selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(),
                                recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                deklamator1, deklamator2, recyclerItem.getRazdel(),
                                recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                    });
                    // Any null among the four names hides both labels; the check lets isEmpty run
                    // safely on autor1 and deklamator1 below.
                    if (autor1 == null || autor2 == null || deklamator1 == null || deklamator2 == null) {
                        userViewHolder.autor1.setVisibility(View.GONE);
                        userViewHolder.deklamator1.setVisibility(View.GONE);
                    } else {
                        // The author label links to detailFragment with the author URL, name and
                        // razdel1.
                        if (!autor1.isEmpty()) {
                            if (userViewHolder.autor1.getVisibility() == View.GONE) {
                                userViewHolder.autor1.setVisibility(View.VISIBLE);
                            }
                            userViewHolder.autor1.setText(autor1);
                            userViewHolder.autor1.setOnClickListener(v -> {
                                Fragment fragment = new detailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", recyclerItem.getAutor1Href());
                                bundle.putString("title", autor1);
                                bundle.putString("razdel", recyclerItem.getRazdel1());
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_container, fragment, "detailnew")
                                        .addToBackStack("detail").commitAllowingStateLoss();
                            });
                        } else {
                            userViewHolder.autor1.setVisibility(View.GONE);
                        }
                        // The narrator label is hidden for an empty name or for the one fixed
                        // literal; otherwise it links to the narrator's detail page.
                        if (!deklamator1.isEmpty() && !deklamator1.equals("Чтец")) {
                            if (userViewHolder.deklamator1.getVisibility() == View.GONE) {
                                userViewHolder.deklamator1.setVisibility(View.VISIBLE);
                            }
                            userViewHolder.deklamator1.setText(deklamator1);
                            userViewHolder.deklamator1.setOnClickListener(v -> {
                                Fragment fragment = new detailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("href", recyclerItem.getDeklamator1Href());
                                bundle.putString("title", deklamator1);
                                bundle.putString("razdel", recyclerItem.getRazdel1());
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fragment_container, fragment, "detailnew")
                                        .addToBackStack("detail").commitAllowingStateLoss();
                            });
                        } else {
                            userViewHolder.deklamator1.setVisibility(View.GONE);
                        }
                    }
                    // Download percent only in modes 12 and 14, with " %" appended.
                    if (main == 12 || main == 14) {
                        if (recyclerItem.getLoadprocent() != null && !recyclerItem.getLoadprocent().isEmpty()) {
                            userViewHolder.loadprc.setVisibility(View.VISIBLE);
                            userViewHolder.loadprc.setText(recyclerItem.getLoadprocent() + " %");
                        } else {
                            userViewHolder.loadprc.setVisibility(View.GONE);
                        }
                    } else {
                        userViewHolder.loadprc.setVisibility(View.GONE);
                    }
                    // The cover uses a 160 by 160 override here instead of 160 by 220, with
                    // sample2 shown on failure.
                    if (main != 4 && recyclerItem.getUrlImage() != null && !recyclerItem.getUrlImage().isEmpty()) {
                        final String imageUrl = recyclerItem.getUrlImage();
                        try {

                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(imageUrl)
                                    .transition(BitmapTransitionOptions.withCrossFade())
                                    .apply(new RequestOptions()
                                            .override(160, 160)
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .error(R.drawable.sample2))
                                    .listener(new BooksNewImageListener(RecyclerAdapterBooks.this, userViewHolder))
                                    .into(userViewHolder.imageBook);
                        } catch (Exception ignored) {
                        }
                    } else {
                        try {

                            // Circle-cropped local placeholder when there is no URL or the mode is
                            // 4.
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(R.drawable.sample2)
                                    .transition(BitmapTransitionOptions.withCrossFade())
                                    .apply(new RequestOptions()
                                            .override(160, 160)
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .transform(new CircleCrop()))
                                    .listener(new BooksNewCircleImageListener(RecyclerAdapterBooks.this, userViewHolder))
                                    .into(userViewHolder.imageBook);
                        } catch (Exception ignored) {
                        }
                    }
                    // A tap on the cover opens the player when the URL is non-blank.
                    userViewHolder.imageBook.setOnClickListener(v -> {
                        if (recyclerItem.getUrl() == null || recyclerItem.getUrl().trim().isEmpty())
                            return;
                        selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                                recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(),
                                recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                                deklamator1, deklamator2, recyclerItem.getRazdel(),
                                recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor1, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
                    });
                }
            } catch (Exception t0) {
                ((RecyclerItem) listItems.get(position)).getTitle();
            }

        } else if (holder instanceof LoadingViewHolder) {
            // Loading row: only an indeterminate spinner, with no item data bound.
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Single entry point for opening a book: each argument goes into the player's Bundle under a
     * fixed key. dec1/dec2 and aut1/aut2 carry the narrators' and authors' URLs, decl/decl2 and
     * autor/autor2 their names, and razd/rzdhref the series name and URL.
     */
    private void selectHref(final RecyclerItem recyclerItem, final String time, final String plus, final String minus,
                            final String dec1, final String dec2, final String aut1, final String aut2, final String id,
                            final String href, final String decl, final String decl2, final String razd,
                            final String rzdhref, final String title, final String autor, final String autor2, final String kratkoe, final String img) {

        Bundle bundle = new Bundle();
        // The ad is shown only when it has loaded and Apps.pay is false. Any exception from show()
        // is swallowed, so navigation still happens.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && (!Apps.pay)) {
            try {
                mInterstitialAd.show();
            } catch (Exception ignored) {
            }
        }
        // Always false from this adapter.
        bundle.putBoolean("bookseria", false);
        // The section fields change only for a non-null item with non-empty values; otherwise the
        // section from setTemrzdel or the previous tap is reused.
        if (recyclerItem != null) {
            if (!TextUtils.isEmpty(recyclerItem.getUrlrazdel1())) {
                temurlrzd = recyclerItem.getUrlrazdel1();
            }
            if (!TextUtils.isEmpty(recyclerItem.getRazdel1())) {
                temrzdel = recyclerItem.getRazdel1();
            }

        }
        // Closes the summary dialog when navigation starts from its OK button; if the dialog was
        // already dismissed, calling dismiss again does nothing.
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        if (!TextUtils.isEmpty(temurlrzd)) {
            // A section URL containing this subcategory marker clears both section values, so the
            // player receives empty strings for razdel and urlrazdel. The cleared values remain
            // for later taps until an item or setTemrzdel refills them.
            if(temurlrzd.contains("genre1?subcategory=")) {
                temurlrzd = "";
                temrzdel = "";
            }
        }
        // Null arguments are stored as null entries; Bundle.putString accepts them.
        bundle.putString("id", id);
        bundle.putString("href", href);
        bundle.putString("title", title);
        bundle.putString("razdel", temrzdel);
        bundle.putString("urlrazdel", temurlrzd);
        bundle.putString("cikle", razd);
        bundle.putString("urlcikle", rzdhref);
        bundle.putString("deklamator", decl);
        bundle.putString("deklamator2", decl2);
        bundle.putString("kratkoe", kratkoe);
        bundle.putString("autor", autor);
        bundle.putString("autor2", autor2);
        bundle.putString("urlimage", img);
        bundle.putString("time", time);
        bundle.putString("plus", plus);
        bundle.putString("minus", minus);
        bundle.putString("deklamator1Url", dec1);
        bundle.putString("deklamator2Url", dec2);
        bundle.putString("autor1Url", aut1);
        bundle.putString("autor2Url", aut2);

        // A new player fragment on every call, tagged "playerbook" and pushed as
        // "booksPlayer_new", so Back returns to this list.
        Fragment songsFragment = new AudioPlayerTestNew();
        songsFragment.setArguments(bundle);
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, songsFragment, "playerbook")
                .addToBackStack("booksPlayer_new").commitAllowingStateLoss();
    }

    /**
     * Fills selectHref's arguments from the item plus the supplied names, and returns without an
     * ad or navigation when the URL is null or blank.
     */
    public void openBook(final RecyclerItem recyclerItem, final String deklamator, final String deklamator2,
                         final String autor, final String autor2, View view) {
        if (recyclerItem.getUrl() == null || recyclerItem.getUrl().trim().isEmpty()) {
            return;
        }
        selectHref(recyclerItem, recyclerItem.getTime(), recyclerItem.getPlus(), recyclerItem.getMinus(),
                recyclerItem.getDeklamator1Href(), recyclerItem.getDeklamator2Href(),
                recyclerItem.getAutor1Href(), recyclerItem.getAutor2Href(), recyclerItem.getId(), recyclerItem.getUrl(),
                deklamator, deklamator2, recyclerItem.getRazdel(),
                recyclerItem.getUrlrazdel(), recyclerItem.getTitle(), autor, autor2, recyclerItem.getKratkoe(), recyclerItem.getUrlImage());
    }

    /**
     * Holder for new_item: the compact holder's views plus opisaniecratkoe and
     * linearLayoutanother2. Any id missing from the inflated layout leaves its field null.
     */
    public class UserViewHolderNew extends RecyclerView.ViewHolder {
        protected TextView numberPlus, numberMinus, data, razd, titleBook, deklamator1, autor1, loadprc, razdelText, opisaniecratkoe;
        protected ImageView imageBook, numPlus, numMinus, imageButton;
        protected LinearLayout linearLayout, linearLayoutanother, linearLayoutlike, linearLayoutanother3, linearLayoutanother2;
        protected ContentLoadingProgressBar progressBar;

        public UserViewHolderNew(View v) {
            super(v);
            linearLayout = v.findViewById(R.id.linearLayout2);
            imageBook = v.findViewById(R.id.imageView);
            titleBook = v.findViewById(R.id.textView3);
            deklamator1 = v.findViewById(R.id.textView5);
            autor1 = v.findViewById(R.id.textView4);
            opisaniecratkoe = v.findViewById(R.id.opisaniecratkoe);
            data = v.findViewById(R.id.data);
            razd = v.findViewById(R.id.textView);
            progressBar = v.findViewById(R.id.contentLoadingProgressBar);
            linearLayoutlike = v.findViewById(R.id.linearLayout_nra);
            linearLayoutanother = v.findViewById(R.id.linearLayoutanother);
            linearLayoutanother2 = v.findViewById(R.id.linearLayoutanother2);
            linearLayoutanother3 = v.findViewById(R.id.linearLayoutanother3);
            numberPlus = v.findViewById(R.id.numberPlus);
            numberMinus = v.findViewById(R.id.numberMinus);
            numPlus = v.findViewById(R.id.imageViewPlus);
            numMinus = v.findViewById(R.id.imageViewMinus);
            imageButton = v.findViewById(R.id.imageButton);
            loadprc = v.findViewById(R.id.loadingprc);
            razdelText = v.findViewById(R.id.razdel);
        }
    }

    /**
     * Holder for new_item_book, using the same view ids as the extended holder so both bind paths
     * address views by the same field names.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        protected TextView numberPlus, numberMinus, data, razd, titleBook, deklamator1, autor1, loadprc, razdelText;
        protected ImageView imageBook, numPlus, numMinus, imageButton;
        protected LinearLayout linearLayout, linearLayoutanother, linearLayoutlike, linearLayoutanother3;
        protected ContentLoadingProgressBar progressBar;

        public UserViewHolder(View v) {
            super(v);
            linearLayout = v.findViewById(R.id.linearLayout2);
            imageBook = v.findViewById(R.id.imageView);
            titleBook = v.findViewById(R.id.textView3);
            deklamator1 = v.findViewById(R.id.textView5);
            autor1 = v.findViewById(R.id.textView4);
            data = v.findViewById(R.id.data);
            razd = v.findViewById(R.id.textView);
            progressBar = v.findViewById(R.id.contentLoadingProgressBar);
            linearLayoutlike = v.findViewById(R.id.linearLayout_nra);
            linearLayoutanother = v.findViewById(R.id.linearLayoutanother);
            linearLayoutanother3 = v.findViewById(R.id.linearLayoutanother3);
            numberPlus = v.findViewById(R.id.numberPlus);
            numberMinus = v.findViewById(R.id.numberMinus);
            numPlus = v.findViewById(R.id.imageViewPlus);
            numMinus = v.findViewById(R.id.imageViewMinus);
            imageButton = v.findViewById(R.id.imageButton);
            loadprc = v.findViewById(R.id.loadingprc);
            razdelText = v.findViewById(R.id.razdel);
        }
    }

    /**
     * Holder for item_progressbar; it keeps only the spinner.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Stores the caller's list itself, not a copy, so popup deletions remove entries from that
     * same list; the list must be mutable for those removals to succeed. notifyDataSetChanged
     * rebinds every row.
     */
    public void setSample(List items) {
        listItems = items;
        try {
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the section passed to the player until a tapped item supplies a non-empty section of
     * its own.
     */
    public void setTemrzdel(String rzdel, String rzdelurl) {
        temrzdel = rzdel;
        temurlrzd = rzdelurl;
    }

    /**
     * Rebinds only on an actual change. getItemViewType then reports the other book type, so
     * RecyclerView creates holders for the new layout.
     */
    public void setChange(boolean val) {
        if (val != change) {
            change = val;
            try {
                notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Resets loading to false.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Replaces any earlier listener; a null value is stored as given.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
