/*
 * Shows search results from the site as a paged list of book cards. The fragment takes a search
 * address and a title from its arguments. Each AsyncTaskHelper run downloads one results page
 * through Navigator and parses it with Jsoup into parallel per-field lists on a worker thread. On
 * the main thread those lists become RecyclerItem entries appended to listItems, which
 * RecyclerAdapterBooks displays. The page and currentPage counters, shared by the fragment and the
 * task, drive paging: the first fetch reads the total page count, and the adapter's load-more
 * callback requests one more page at a time until the last. A grid or single-column layout is
 * chosen from the shared Apps.change flag and can be toggled from the options menu.
 */
package ru.calvinix.app.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.http2.ConnectionShutdownException;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.R;
import ru.calvinix.app.adapter.RecyclerAdapterBooks;
import ru.calvinix.app.adapter.RecyclerItem;
import ru.calvinix.app.helper.Navigator;
import ru.calvinix.app.helper.Util;
import ru.calvinix.app.utils.Apps;

/**
 * Fields are public because the inner AsyncTaskHelper reads and writes them directly through its
 * owner reference, on both the worker and main threads.
 */
public class searchFragment extends Fragment {
    /**
     * Activity captured in onCreateView; used for the title, resources, toasts and the fragment
     * manager, including from the background task.
     */
    public FragmentActivity content;
    public RelativeLayout gifImageView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Despite its type, this view only serves as a progress indicator that is shown while loading
     * and set to GONE when a result arrives.
     */
    public TextView numberProgressBar;
    public RecyclerView listRazdel;
    /**
     * Total number of result pages. It stays 1 until the first page has been parsed, and a refresh
     * resets it to 1 so the count is read again.
     */
    public int page = 1;
    /**
     * Page last requested. Load-more raises it by one before starting a task; a value above 1
     * makes onPostExecute append results instead of treating them as a first page.
     */
    public int currentPage = 1;
    /**
     * Set only when the first page is parsed: true when no usable page count was found, which
     * blocks load-more.
     */
    public Boolean onepage;
    /**
     * Search address from the "href" argument. doInBackground rewrites a leading-slash value to an
     * absolute address in place, so later pages reuse the absolute form.
     */
    public String http;
    /**
     * Message recorded by the task; an empty string means no failure was recorded. It is cleared
     * at the start of every doInBackground.
     */
    public String error = "";
    public String title;
    /**
     * Backing list handed to the adapter through setSample. While a later page is loading it ends
     * with a null placeholder, which onPostExecute removes.
     */
    public final List listItems = new ArrayList<>();
    public RecyclerAdapterBooks mAdapter2;
    public SharedPreferences preferences;
    /**
     * True selects a vertical single-column list, false a grid. It is read from and written back
     * to Apps.change, so the choice is shared with other code that reads that flag.
     */
    public boolean change = false;
    /**
     * Layout toggle item, kept so its icon can be switched when the mode changes.
     */
    public MenuItem menuItem = null;

    /**
     * Turns a site-relative path into an absolute address by prefixing the site root, and a
     * protocol-relative "//host/x" by prefixing "https:". Input is trimmed first. A value that
     * starts with "http" is returned unchanged apart from the trim, as
     * is anything that starts with neither "http" nor "/".
     */
    final String changeUrl(String url) {
        // Trimming comes first because leading whitespace would hide the "http" or "/" prefix; "
        // /a" would otherwise be returned unchanged.
        url = url.trim();

        if (!url.startsWith("http")) {
            // Excluding "//" here keeps a protocol-relative address from getting the site root
            // glued in front; that case falls through to the next branch instead.
            if (url.startsWith("/") && !url.startsWith("//")) {
                url = "https://pda.izib.uk" + url;
            } else if (url.startsWith("//")) {
                url = "https:" + url;
            }
        }

        return url;
    }


    /**
     * Rebuilds the grid after a configuration change such as rotation, because the width-based
     * column count depends on the current screen width. In list mode the layout is left as it is.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Two columns is the fallback, kept only when no activity is attached.
        int columns = 2;
        try {
            // Reread so that a layout toggle made elsewhere through the shared flag is honoured
            // here.
            change = Apps.change;
        } catch (Exception ex) {
        }
        if (!change) {
            if (preferences != null && getActivity() != null) {
                // The column count is stored as a string. A missing key yields "-1", which means
                // no fixed count was chosen.
                columns = Integer.parseInt(preferences.getString("grid_columns", "-1"));
                // Automatic detection defaults to on, so a stored count is used only when the key
                // exists and auto detection is off. For example, "3" with auto off gives 3
                // columns; "3" with the auto key absent gives the width-based count.
                if (columns == -1 || preferences.getBoolean("grid_columns_automatic_detection", true)) {
                    columns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            } else {
                if (getActivity() != null)
                    columns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }
            try {
                // listRazdel is null until onCreateView has run; the empty catch covers a
                // configuration change that arrives before then.
                listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), columns));
            } catch (Exception ex) {
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {

        // Shows the search and layout-toggle items and hides the others for this screen.
        menu.findItem(R.id.menu_search).setVisible(true);
        menu.findItem(R.id.search_go_btn).setVisible(false);
        menu.findItem(R.id.searchf).setVisible(false);
        menu.findItem(R.id.main).setVisible(true);
        menu.findItem(R.id.standart).setVisible(false);
        menu.findItem(R.id.change).setVisible(true);

        try {
            menuItem = menu.findItem(R.id.change);
        } catch (Exception ex) {
        }


        // The icon follows the current mode: list mode shows the module icon and grid mode the
        // stream icon. onOptionsItemSelected uses the same mapping after a toggle.
        if (menuItem != null) {
            try {
                if (change) {
                    menuItem.setIcon(R.drawable.ic_view_module_white_24dp);
                } else {
                    menuItem.setIcon(R.drawable.ic_view_stream_white_24dp);
                }
            } catch (Exception ex) {
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.swipe_refresh_recycle_layout, container, false);
        content = getActivity();
        // preferences stays null when no activity is attached; the column code then falls back to
        // the width-based count.
        if (content != null)
            preferences = PreferenceManager.getDefaultSharedPreferences(content);
        Bundle arguments = getArguments();

        // "href" is the search address the task will fetch, and "title" is appended to the search
        // label to form the activity title.
        if (arguments != null) {
            http = arguments.getString("href");
            title = arguments.getString("title");
            content.setTitle(content.getString(R.string.search) + " " + title);
        }

        numberProgressBar = rootView.findViewById(R.id.number_progress_bar);
        gifImageView = rootView.findViewById(R.id.gif_progress_bar);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh restarts from the first page. It clears the results and resets both
        // counters to 1, so doInBackground sends no page parameter and reads the page count again.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (gifImageView != null && gifImageView.getVisibility() == View.GONE) {
                gifImageView.setVisibility(View.VISIBLE);
            }

            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.GONE) {
                numberProgressBar.setVisibility(View.VISIBLE);
            }
            // The clear is skipped when the list is already empty; the new results refill it in
            // onPostExecute.
            if (!listItems.isEmpty()) {
                try {
                    listItems.clear();
                } catch (Exception ex) {
                }
            }
            page = 1;
            currentPage = 1;
            new searchFragment.AsyncTaskHelper().execute();
        });

        listRazdel = rootView.findViewById(R.id.rv);
        try {
            change = Apps.change;
        } catch (Exception ex) {
        }
        // The initial layout follows the same column rule as onConfigurationChanged: a stored
        // count applies only when automatic detection is off, otherwise the count comes from the
        // screen width.
        if (!change) {
            int columns;
            if (preferences != null) {
                columns = Integer.parseInt(preferences.getString("grid_columns", "-1"));
                if (columns == -1 || preferences.getBoolean("grid_columns_automatic_detection", true)) {
                    columns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            } else {
                columns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }
            listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        } else {
            LinearLayoutManager linearlayout = new LinearLayoutManager(content);
            linearlayout.setOrientation(LinearLayoutManager.VERTICAL);
            listRazdel.setLayoutManager(linearlayout);
        }
        // Items do not change the RecyclerView's own size, so it can skip relayout of itself when
        // the adapter content changes.
        listRazdel.setHasFixedSize(true);
        FragmentManager fm = content.getSupportFragmentManager();
        mAdapter2 = new RecyclerAdapterBooks(listRazdel, 5, content, fm);

        // Load-more acts only after the first page produced items and while pages remain. For
        // example, with page=4 and currentPage=1 the first call sets currentPage to 2 and fetches
        // "&p=2"; once currentPage reaches 4 no further request is made. The null placeholder is
        // appended and handed to the adapter before the request starts; onPostExecute removes it.
        mAdapter2.setOnLoadMoreListener(() -> {
            if (listItems.size() > 0) {
                if ((currentPage < page) && (page > 1) && (!onepage)) {
                    currentPage++;
                    listItems.add(null);
                    mAdapter2.setSample(listItems);
                    new searchFragment.AsyncTaskHelper().execute();
                }
            }
        });
        listRazdel.setAdapter(mAdapter2);
        try {
            // Passes the current layout mode to the adapter so that its item views match the
            // layout manager set above.
            mAdapter2.setChange(change);
        } catch (Exception ex) {
        }


        // An empty list means nothing has been fetched yet. Otherwise, when the view is created
        // again for the same fragment instance, listItems still holds the earlier results, which
        // are shown without a new request after the loading indicators are hidden.
        if (listItems.size() == 0) {
            new searchFragment.AsyncTaskHelper().execute();
        } else {
            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.GONE);
            }

            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE) {
                numberProgressBar.setVisibility(View.GONE);
            }

            if (listItems.size() > 0) {
                mAdapter2.setSample(listItems);
            }
        }

        if (!TextUtils.isEmpty(http)) {
            try {
                String href = http;
            } catch (Exception ex) {
            }
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Toggles between list and grid mode, updating the layout manager, the adapter, the shared
        // flag and the menu icon together.
        if (id == R.id.change) {
            try {
                // The shared flag is reread first so that the toggle flips the current global
                // state rather than a stale local copy.
                change = Apps.change;
            } catch (Exception ex) {
            }

            // Grid switches to list: a vertical LinearLayoutManager replaces the grid.
            if (!change) {
                change = true;
                try {
                    Apps.change = change;
                } catch (Exception ex) {
                }

                try {
                    LinearLayoutManager linearlayout = new LinearLayoutManager(content);
                    linearlayout.setOrientation(LinearLayoutManager.VERTICAL);
                    listRazdel.setLayoutManager(linearlayout);
                    listRazdel.setHasFixedSize(true);
                    mAdapter2.setChange(change);
                } catch (Exception ex) {
                }
            } else {
                // List switches back to grid, using the same column rule as onCreateView. Two
                // columns is used only when neither preferences nor an activity are available.
                change = false;
                try {
                    Apps.change = change;
                } catch (Exception ex) {
                }

                int columns;
                if (preferences != null && getActivity() != null) {
                    columns = Integer.parseInt(preferences.getString("grid_columns", "-1"));
                    if (columns == -1 || preferences.getBoolean("grid_columns_automatic_detection", true)) {
                        columns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                    }
                } else {
                    if (getActivity() != null)
                        columns = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                    else columns = 2;
                }
                try {
                    listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), columns));
                    listRazdel.setHasFixedSize(true);
                    mAdapter2.setChange(change);
                } catch (Exception ex) {
                }
            }

            // The icon is updated after the switch, using the same mapping as onCreateOptionsMenu.
            if (menuItem != null) {
                try {
                    if (change) {
                        menuItem.setIcon(R.drawable.ic_view_module_white_24dp);
                    } else {
                        menuItem.setIcon(R.drawable.ic_view_stream_white_24dp);
                    }
                } catch (Exception ex) {
                }
            }
        }
        // The base-class result is returned for every item, including the toggle handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, so returning to this fragment restores the
        // search title.
        content.setTitle(content.getString(R.string.search) + " " + title);
        MainActivity activity = ((MainActivity) getActivity());
        if (activity != null) {
            activity.setColorToBars();
        }
        // When the "dark_theme" preference differs from MainActivity.darkTheme, the app is
        // restarted so the new theme takes effect.
        if (preferences != null && MainActivity.darkTheme != preferences.getBoolean("dark_theme", false)) {
            Util.getInstance().restartApp(getActivity());
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class AsyncTaskHelper extends AsyncTask<String, String, ArrayList> {
        /**
         * The inner class reaches the fragment's fields through this reference, which is why the
         * lint warning about leaking a context is suppressed on the class.
         */
        private final searchFragment owner = searchFragment.this;

        AsyncTaskHelper() {
        }

        /**
         * Parallel lists: entry i of each one belongs to result card i. Every branch of the card
         * loop adds exactly one entry to each list, including on failure, which keeps them aligned
         * for the index-based reads in onPostExecute.
         */
        public final ArrayList arrayHrev = new ArrayList();
        public final ArrayList arrayTitle = new ArrayList();
        public final ArrayList arrayHrefImage = new ArrayList();
        public final ArrayList arrayAutor = new ArrayList();
        public final ArrayList arrayAutorHref = new ArrayList();
        public final ArrayList arrayAutor2 = new ArrayList();
        public final ArrayList arrayAutor2Href = new ArrayList();
        public final ArrayList arrayDeklamator = new ArrayList();
        public final ArrayList arrayDeklamator2 = new ArrayList();
        public final ArrayList arrayDeklamatorHref = new ArrayList();
        public final ArrayList arrayDeklamator2Href = new ArrayList();
        public final ArrayList arrayId = new ArrayList();
        public final ArrayList arrayTime = new ArrayList();
        public final ArrayList arrayHrefRazdel = new ArrayList();
        public final ArrayList arrayRazdel = new ArrayList();
        public final ArrayList arrayPlus = new ArrayList();
        public final ArrayList arrayOpis = new ArrayList();
        public final ArrayList arrayMinus = new ArrayList();
        public final ArrayList arrayHrefRazdel1 = new ArrayList();
        public final ArrayList arrayRazdel1 = new ArrayList();
        /**
         * Created when the task is constructed, from the activity held by the fragment at that
         * moment.
         */
        public final Navigator nav = Navigator.getInstance(owner.content);
        /**
         * Body of the parsed page; it stays null when parsing fails, and that case is reported as
         * no result.
         */
        public org.jsoup.nodes.Element link = null;

        @Override
        public ArrayList doInBackground(String... urls) {
            // Cleared at the start of each run, so a toast reflects only this request.
            owner.error = "";

            // A leading-slash address is made absolute and written back to the fragment, so later
            // page requests start from the absolute form.
            if (this.owner.http.startsWith("/")) {
                this.owner.http = "https://pda.izib.uk" + this.owner.http;
            }

            String url = this.owner.http.trim();

            String userId = "";

            try {
                userId = Apps.USERID;
            } catch (Exception ex) {
            }

            // Only later pages within range get a page parameter. For example, currentPage 3 of 5
            // appends "&p=3", while the first page gets none.
            if (this.owner.currentPage > 1 && this.owner.page > 1) {
                if (this.owner.currentPage <= this.owner.page) {
                    url = url + "&p=" + this.owner.currentPage;
                }
            }

            // The user id is appended only when it is longer than five characters; shorter or
            // empty values are left out.
            if (!TextUtils.isEmpty(userId) && userId.length() > 5) {
                url = url + "&user_id=" + userId;
            }

            org.jsoup.nodes.Element body;

            try {

                // Any exception thrown by the download is caught by the handlers at the end and
                // mapped to the no-result message.
                String html = nav.get(url);
                if (html == null || html.isEmpty()) {
                    owner.error = owner.content.getResources().getString(R.string.no_result);
                } else {
                    try {
                        link = Jsoup.parse(html).body();
                    } catch (Exception ignored) {
                    }
                    if (link == null) {
                        owner.error = owner.content.getResources().getString(R.string.no_result);
                    } else {

                        // The page count is read only when both counters are 1, which happens on
                        // the initial load and after a refresh. The text of the last link in the
                        // pagination block is taken as the total: links "2 3 12" give page=12 and
                        // onepage=false. A missing block throws a NullPointerException and
                        // non-numeric text throws a NumberFormatException; both fall to the catch,
                        // which sets a single page.
                        if (this.owner.currentPage == 1 && this.owner.page == 1) {
                            try {

                                Element pages = link.select("div#__pn").first().select("div._8a09a3").first();
                                Element pn = pages.select("a").last();
                                if (pn != null) {
                                    String last = pn.text();
                                    if (last == null || last.isEmpty()) {
                                        this.owner.onepage = true;
                                        this.owner.page = 1;
                                    } else {
                                        this.owner.onepage = false;
                                        this.owner.page = Integer.parseInt(last.trim());
                                    }
                                } else {
                                    this.owner.onepage = true;
                                    this.owner.page = 1;
                                }
                            } catch (Exception ex) {
                                this.owner.onepage = true;
                                this.owner.page = 1;
                            }
                        }
                        body = null;
                        try {
                            // Container of all result cards; when it is absent, the no-result
                            // message is recorded.
                            body = link.select("div._cb0a41").first();
                        } catch (Exception ignored) {
                        }
                        if (body != null) {
                            try {
                                // A card must carry both classes. An empty match records no-result
                                // and adds nothing to the lists.
                                Elements divs = body.select("div._aab9b7._5c0f1a");
                                if (divs == null || divs.size() <= 0) {
                                    owner.error = owner.content.getResources().getString(R.string.no_result);
                                } else {


                                    for (Element card : divs) {

                                        try {
                                            // When a card has no title link, the resulting
                                            // NullPointerException adds an empty title so that the
                                            // card still counts.
                                            arrayTitle.add(card.select("div._3dc935 > a").first().text());
                                        } catch (Exception ex) {
                                            arrayTitle.add("");
                                        }

                                        // The card's own id attribute is preferred. Otherwise the
                                        // id is taken from the description div with "_desc"
                                        // removed, e.g. "b7_desc" becomes "b7". The id variable
                                        // updated here is reused later to find the description.
                                        String id = "";
                                        try {
                                            id = card.attr("id");
                                        } catch (Exception ex) {
                                        }
                                        Element descDiv = null;
                                        try {
                                            if (!TextUtils.isEmpty(id)) {
                                                arrayId.add(id);
                                            } else {
                                                try {
                                                    descDiv = card.selectFirst("div._3dc935 > div");
                                                } catch (Exception ex) {
                                                }
                                                if (descDiv != null) {
                                                    id = "";
                                                    try {
                                                        id = descDiv.attr("id");
                                                    } catch (Exception ex) {
                                                    }
                                                    if (!TextUtils.isEmpty(id)) {
                                                        id = id.replace("_desc", "");
                                                        arrayId.add(id);
                                                    } else {
                                                        arrayId.add("");
                                                    }
                                                } else {
                                                    arrayId.add("");
                                                }
                                            }
                                        } catch (Exception ex) {
                                            arrayId.add("");
                                        }


                                        try {
                                            // The main link of the card is made absolute; an empty
                                            // href is stored as "", and a missing link also stores
                                            // "" through the catch.
                                            Element a = card.select("a._bce453").first();
                                            String href = a.attr("href");
                                            if (href != null) {
                                                if (!href.isEmpty()) href = owner.changeUrl(href);
                                                arrayHrev.add(href);
                                            } else {
                                                arrayHrev.add("");
                                            }

                                        } catch (Exception ex) {
                                            arrayHrev.add("");
                                        }

                                        String src = "";
                                        try {
                                            // Elements.attr returns the value from the first
                                            // matched image that has the attribute, or "" when
                                            // there is none.
                                            src = card.select("img").attr("src");
                                        } catch (Exception ex) {
                                        }

                                        if (!TextUtils.isEmpty(src)) {
                                            arrayHrefImage.add(owner.changeUrl(src));
                                        } else {
                                            arrayHrefImage.add("");
                                        }

                                        try {
                                            // Category name and link come from the first anchor in
                                            // the category block; when the block is missing, both
                                            // are stored as "".
                                            Element category = card.select("div._680f12").first().select("a").first();
                                            arrayHrefRazdel1.add(owner.changeUrl(category.attr("href")));
                                            arrayRazdel1.add(category.text());

                                        } catch (Exception ex) {
                                            arrayHrefRazdel1.add("");
                                            arrayRazdel1.add("");
                                        }

                                        // These are declared outside the anchor loop, so the last
                                        // anchor of each kind wins and kinds that are not found
                                        // stay "".
                                        String aHref = "";
                                        String razdel = "", razdelHref = "";
                                        String autor = "", autorHref = "";
                                        String deklamator = "", deklamatorHref = "";
                                        try {
                                            Elements hrefArray = card.select("div._eeab32 > a");
                                            if (hrefArray == null || hrefArray.isEmpty()) {
                                                arrayAutor.add("");
                                                arrayAutorHref.add("");
                                                arrayAutor2.add("");
                                                arrayAutor2Href.add("");
                                                arrayDeklamator2.add("");
                                                arrayDeklamator2Href.add("");
                                                arrayDeklamator.add("");
                                                arrayDeklamatorHref.add("");
                                                arrayHrefRazdel.add("");
                                                arrayRazdel.add("");
                                            } else {
                                                // links are told apart by their path: series, author, reader
                                                for (Element anchor : hrefArray) {

                                                    aHref = "";
                                                    try {
                                                        aHref = anchor.attr("href");
                                                    } catch (Exception ex) {
                                                    }

                                                    try {
                                                        // The checks run in order, so an href containing
                                                        // "seri" counts as a series even when it also
                                                        // contains one of the later substrings. Anchors
                                                        // matching none of the three are ignored.
                                                        if (!TextUtils.isEmpty(aHref) && aHref.contains("seri")) {
                                                            aHref = owner.changeUrl(aHref);
                                                            razdel = anchor.text();
                                                            razdelHref = aHref;
                                                        } else if (!TextUtils.isEmpty(aHref) && aHref.contains("auth")) {
                                                            aHref = owner.changeUrl(aHref);
                                                            autor = anchor.text();
                                                            autorHref = aHref;
                                                        } else if (!TextUtils.isEmpty(aHref) && aHref.contains("read")) {
                                                            aHref = owner.changeUrl(aHref);
                                                            deklamator = anchor.text();
                                                            deklamatorHref = aHref;
                                                        }
                                                    } catch (Exception ex) {
                                                    }
                                                }

                                                arrayAutor.add(autor);
                                                arrayAutorHref.add(autorHref);
                                                // The second-author and second-reader fields are
                                                // always empty in this parser; they are filled only
                                                // to keep the lists aligned.
                                                arrayAutor2.add("");
                                                arrayAutor2Href.add("");
                                                arrayDeklamator2.add("");
                                                arrayDeklamator2Href.add("");
                                                arrayDeklamator.add(deklamator);
                                                arrayDeklamatorHref.add(deklamatorHref);
                                                arrayHrefRazdel.add(razdelHref);
                                                arrayRazdel.add(razdel);

                                            }

                                        } catch (Exception ex) {
                                            arrayAutor.add("");
                                            arrayAutorHref.add("");
                                            arrayAutor2.add("");
                                            arrayAutor2Href.add("");
                                            arrayDeklamator2.add("");
                                            arrayDeklamator2Href.add("");
                                            arrayDeklamator.add("");
                                            arrayDeklamatorHref.add("");
                                            arrayHrefRazdel.add("");
                                            arrayRazdel.add("");
                                        }

                                        try {
                                            // Duration text is normalised to
                                            // hours:minutes:seconds. After the parentheses and
                                            // spaces are removed: "(1ч. 20мин.)" becomes
                                            // "1ч.20мин.", then "1:20"; "45мин." becomes "0:45";
                                            // "2ч." becomes "2:00".
                                            String time = card.select("span._08dd3a").first().text();
                                            if (TextUtils.isEmpty(time)) {
                                                arrayTime.add("");
                                            } else {
                                                try {
                                                    time = time.replace("(", "").replace(")", "");
                                                } catch (Exception ex) {
                                                }
                                                try {
                                                    // The order matters: the minutes-only pattern must
                                                    // run before "мин." is stripped, and a trailing "ч."
                                                    // must become ":00" before other "ч." occurrences
                                                    // become ":".
                                                    time = time.replace(" ", "").replaceAll("^(\\d+)мин\\.$", "0:$1").replaceAll("ч\\.$", ":00").replace("ч.", ":").replace("мин.", "");
                                                } catch (Exception ex) {
                                                }

                                                if (TextUtils.isEmpty(time)) {
                                                    arrayTime.add("");
                                                } else {
                                                    try {
                                                        time = time.trim();
                                                    } catch (Exception ignored) {
                                                    }
                                                    // The appended ":00" adds seconds, e.g. "1:20"
                                                    // becomes "1:20:00".
                                                    arrayTime.add(time + ":00");
                                                }
                                            }

                                        } catch (Exception ex) {
                                            arrayTime.add("");
                                        }

                                        Element description = null;
                                        try {
                                            // The description is looked up as the element with id
                                            // plus "_desc". With no id, an empty description is
                                            // stored.
                                            if (TextUtils.isEmpty(id)) {
                                                arrayOpis.add("");
                                            } else {
                                                try {
                                                    description = card.selectFirst("div#" + id + "_desc");
                                                } catch (Exception ex) {
                                                }
                                                if (description != null && description.hasText()) {
                                                    arrayOpis.add(description.text());
                                                } else {
                                                    arrayOpis.add("");
                                                }
                                            }
                                        } catch (Exception ex) {
                                            arrayOpis.add("");
                                        }

                                        Element countElement = null;
                                        String count = "";
                                        try {
                                            // The like count is read from the element marked as
                                            // likes; when that element is missing or has no text,
                                            // it stays "".
                                            countElement = card.selectFirst("[data-type=likes]");
                                            if (countElement != null && countElement.hasText()) {
                                                count = countElement.text();
                                            }
                                        } catch (Exception ex) {
                                        }

                                        try {
                                            // The condition reduces to count being empty or "0".
                                            // Both cases store "", so a zero count and a missing
                                            // count look the same to the item.
                                            if ((!TextUtils.isEmpty(count) && count.equals("0")) || TextUtils.isEmpty(count)) {
                                                count = "";
                                            }
                                            arrayPlus.add(count);
                                        } catch (Exception ex) {
                                        }

                                        count = "";
                                        countElement = null;
                                        try {
                                            // Dislikes follow the same rule as likes: a missing
                                            // element or "0" is stored as "".
                                            countElement = card.selectFirst("[data-type=dislikes]");
                                            if (countElement != null && countElement.hasText()) {
                                                count = countElement.text();
                                            }
                                        } catch (Exception ex) {
                                        }

                                        try {
                                            if ((!TextUtils.isEmpty(count) && count.equals("0")) || TextUtils.isEmpty(count)) {
                                                count = "";
                                            }
                                            arrayMinus.add(count);
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // Any other failure while listing cards records no-result. Cards
                                // already parsed keep their entries and are still shown.
                                owner.error = owner.content.getResources().getString(R.string.no_result);
                            }
                        } else {
                            owner.error = owner.content.getResources().getString(R.string.no_result);
                        }

                    }
                }
            } catch (SocketTimeoutException ex) {
                // All network and HTTP failures are handled identically and map to the same
                // message.
                owner.error = owner.content.getResources().getString(R.string.no_result);
            } catch (HttpStatusException ex) {
                owner.error = owner.content.getResources().getString(R.string.no_result);
            } catch (UnknownHostException ex) {
                owner.error = owner.content.getResources().getString(R.string.no_result);
            } catch (ConnectException ex) {
                owner.error = owner.content.getResources().getString(R.string.no_result);
            } catch (ConnectionShutdownException ex) {
                owner.error = owner.content.getResources().getString(R.string.no_result);
            } catch (Exception ex) {
                owner.error = owner.content.getResources().getString(R.string.no_result);
            }

            // The returned list is not used by onPostExecute, which reads this task's own fields
            // instead.
            return arrayTitle;
        }

        /**
         * Three outcomes: a later page is appended after removing the placeholder (nothing when it
         * failed); a first page with results replaces the adapter data; a first page without
         * results shows the error as a toast.
         */
        @Override
        public void onPostExecute(ArrayList s) {
            // After every run, whatever its outcome, the refresh spinner stops and both loading
            // indicators are hidden.
            if (owner.swipeRefreshLayout != null) {
                try {
                    owner.swipeRefreshLayout.setRefreshing(false);
                } catch (Exception ex) {
                }
            }
            if (owner.gifImageView != null && owner.gifImageView.getVisibility() == View.VISIBLE) {
                owner.gifImageView.setVisibility(View.GONE);
            }
            if (owner.numberProgressBar.getVisibility() == View.VISIBLE) {
                owner.numberProgressBar.setVisibility(View.GONE);
            }

            // A currentPage above 1 means this was a load-more request. The last entry is the null
            // placeholder added by the listener. For example, with 20 results plus the placeholder
            // (21 entries), index 20 is removed and reported, and 10 new items are then inserted
            // at positions 20 to 29.
            if (owner.currentPage > 1) {
                if (owner.listItems.size() > 0) {
                    owner.listItems.remove(owner.listItems.size() - 1);
                }
                owner.mAdapter2.notifyItemRemoved(owner.listItems.size());

                // Each item is built from index i of every list. If reading an entry throws, only
                // that item is skipped.
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {
                        owner.listItems.add(new RecyclerItem((String) arrayRazdel1.get(i), (String) arrayHrefRazdel1.get(i), (String) arrayPlus.get(i), (String) arrayMinus.get(i), (String) arrayTime.get(i), (String) arrayAutorHref.get(i), (String) arrayAutor2Href.get(i), (String) arrayDeklamatorHref.get(i), (String) arrayDeklamator2Href.get(i), (String) arrayId.get(i), (String) arrayRazdel.get(i), (String) arrayHrefRazdel.get(i), (String) arrayAutor.get(i), (String) arrayAutor2.get(i), (String) arrayOpis.get(i), (String) arrayDeklamator.get(i), (String) arrayDeklamator2.get(i), (String) arrayHrefImage.get(i), (String) arrayHrev.get(i), (String) arrayTitle.get(i)));
                        owner.mAdapter2.notifyItemInserted(owner.listItems.size() - 1);
                    } catch (Exception ignored) {
                    }
                }
                // setLoaded is called after every later-page result, including one that added
                // nothing.
                owner.mAdapter2.setLoaded();
            } else if (arrayTitle.size() > 0) {
                for (int i = 0; i < arrayTitle.size(); i++) {
                    try {
                        owner.listItems.add(new RecyclerItem((String) arrayRazdel1.get(i), (String) arrayHrefRazdel1.get(i), (String) arrayPlus.get(i), (String) arrayMinus.get(i), (String) arrayTime.get(i), (String) arrayAutorHref.get(i), (String) arrayAutor2Href.get(i), (String) arrayDeklamatorHref.get(i), (String) arrayDeklamator2Href.get(i), (String) arrayId.get(i), (String) arrayRazdel.get(i), (String) arrayHrefRazdel.get(i), (String) arrayAutor.get(i), (String) arrayAutor2.get(i), (String) arrayOpis.get(i), (String) arrayDeklamator.get(i), (String) arrayDeklamator2.get(i), (String) arrayHrefImage.get(i), (String) arrayHrev.get(i), (String) arrayTitle.get(i)));
                        owner.mAdapter2.notifyItemInserted(owner.listItems.size() - 1);
                    } catch (Exception ignored) {
                    }
                }
                // The list can still be empty here only if building every item threw an exception.
                if (owner.listItems.isEmpty()) {
                    try {
                        owner.error = owner.content.getResources().getString(R.string.no_result);
                        Toast toast = Toast.makeText(owner.content, owner.error, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            // If getView() returns null, the findViewById call throws and the
                            // inner catch lets the toast show without styling.
                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View toastView = toast.getView();
                            if (v != null && toastView != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    // setTextAlignment is only available from API 17, hence the
                                    // version check.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception ex) {
                                }
                                toastView.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception ignored) {
                        }
                        toast.show();
                    } catch (Exception ignored) {
                    }
                }
                // The filled list is handed to the adapter and the adapter is attached again, then
                // the current layout mode is applied to it.
                owner.mAdapter2.setSample(owner.listItems);
                owner.listRazdel.setAdapter(owner.mAdapter2);
                try {
                    owner.mAdapter2.setChange(owner.change);
                } catch (Exception ex) {
                }
            } else {
                // An empty first page with a recorded error shows that error. With no error recorded,
                // the generic no-result text is shown.
                if (owner.error != null && !owner.error.isEmpty()) {
                    try {
                        Toast toast = Toast.makeText(owner.content, owner.error, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View toastView = toast.getView();
                            if (v != null && toastView != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception ex) {
                                }
                                toastView.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception ignored) {
                        }
                        toast.show();
                    } catch (Exception ex) {
                    }
                } else {
                    // Stores the generic no-result text in error before showing it, so error is
                    // non-empty after this branch as well.
                    owner.error = owner.content.getResources().getString(R.string.no_result);
                    Toast toast = Toast.makeText(owner.content, owner.error, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView v = toast.getView().findViewById(android.R.id.message);
                        View toastView = toast.getView();
                        if (v != null && toastView != null) {
                            v.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception ex) {
                            }
                            toastView.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception ignored) {
                    }
                    toast.show();
                }
            }

        }
    }

}
