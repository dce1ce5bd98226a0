/*
 * Shows a paged list of popular books scraped from a web page. It lets the user switch the list
 * between a grid and a single-column layout. onCreateView sets up the spinner, the RecyclerView
 * and the adapter, then starts an AsyncTaskHelper. That task downloads the page, parses it with
 * Jsoup into parallel per-field lists, and in onPostExecute turns them into RecyclerItem objects
 * in listItems. Paging state lives in the fragment fields page, currentPage and onepage, which the
 * load-more listener, the refresh listener and the task all read and write. The layout mode is
 * shared with the rest of the app through the static flag Apps.change.
 */
package ru.calvinix.app.fragment;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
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
 * Fields are public and kept on the fragment instance, so a recreated view reuses the loaded
 * items, the sort labels and the paging state.
 */
@SuppressWarnings("all")
public class ListPopularBooks extends Fragment {
    public AppCompatSpinner spinner;
    public RecyclerView listRazdel;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RelativeLayout gifImageView;
    public TextView numberProgressBar;
    /**
     * error holds the message for the last load, with empty meaning success; http is the page
     * address that the task builds its request from.
     */
    public String error = "", http;
    /**
     * Set by the task after the first page is parsed; true when no usable page count was found,
     * which blocks load-more.
     */
    public Boolean onepage;
    public RecyclerAdapterBooks mAdapter2;
    /**
     * Items shown by the adapter; while a follow-up page loads, a trailing null entry acts as a
     * placeholder.
     */
    public final List listItems = new ArrayList();
    public SharedPreferences pm;
    /**
     * page is the total page count read from the pager, and currentPage is the last page
     * requested; both start at 1 and the refresh listener resets them to 1.
     */
    public int page = 1, currentPage = 1;
    public FragmentManager fragmentManager;
    /**
     * Spinner labels, filled only once so that recreating the view does not add duplicates.
     */
    public ArrayList arrayListSort = new ArrayList();
    public FragmentActivity content;
    /**
     * true means single-column list mode and false means grid mode; it mirrors Apps.change.
     */
    public boolean change = false;
    /**
     * The layout-toggle menu entry, kept so its icon can be swapped in onOptionsItemSelected.
     */
    public MenuItem menuItem = null;

    // Turns site-relative links into absolute ones
    final String changeUrl(String oldUrl) {
        String url = oldUrl.trim();
        if (!url.startsWith("http")) {
            if (url.startsWith("/") && !url.startsWith("//")) {
                url = "https://pda.izib.uk" + url;
            } else if (url.startsWith("//")) {
                url = "https:" + url;
            }
        }
        return url;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        try {
            // Only grid mode depends on the screen width, so list mode needs no rebuild on
            // rotation.
            change = Apps.change;
        } catch (Exception e) {
        }
        if (!change) {
            // Fallback of two columns when there is no activity to measure.
            int dynamicColumnCount = 2;
            if (pm != null && getActivity() != null) {
                // Automatic detection defaults to true, so the stored column count is used only
                // when detection is off and the value is not -1. For example, "3" with detection
                // off gives 3 columns, and any value with detection on gives the width-based
                // count.
                String columns = pm.getString("grid_columns", "-1");
                dynamicColumnCount = Integer.parseInt(columns);
                if (dynamicColumnCount == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    dynamicColumnCount = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            } else if (getActivity() != null) {
                dynamicColumnCount = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }

            try {
                listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), dynamicColumnCount));
            } catch (Exception e) {
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu must already hold these ids from the activity; findItem returns null for an
        // absent id, and setVisible would then fail.
        menu.findItem(R.id.action_refresh).setVisible(true);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.menuDownload).setVisible(false);
        menu.findItem(R.id.menuDiscus).setVisible(true);
        menu.findItem(R.id.action_favorite).setVisible(false);
        menu.findItem(R.id.action_change).setVisible(true);
        try {
            menuItem = menu.findItem(R.id.action_change);
        } catch (Exception e) {
        }

        if (menuItem != null) try {
            // The icon shows the other mode: list mode gets the grid icon and grid mode gets the
            // stream icon.
            if (change) {
                menuItem.setIcon(R.drawable.ic_grid_on_white);
            } else {
                menuItem.setIcon(R.drawable.ic_view_stream_white);
            }
        } catch (Exception e) {
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.list_razdel_main, container, false);

        // Start address already carries a query, so page and user parameters are appended later
        // with "&".
        http = "https://pda.izib.uk?sort_pop=1";

        content = getActivity();

        if (content != null) {
            // pm stays null without an activity, which is why every column calculation checks it.
            pm = PreferenceManager.getDefaultSharedPreferences(content);
            content.setTitle(content.getString(R.string.top_sell));
        }

        spinner = v.findViewById(R.id.sortspin);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh clears the list and resets both page counters to 1 before fetching.
        // Resetting page to 1 is what makes the task read the pager again.
        swipeRefreshLayout.setOnRefreshListener(() -> {

            if (gifImageView != null && gifImageView.getVisibility() == View.GONE)
                gifImageView.setVisibility(View.VISIBLE);

            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.GONE)
                numberProgressBar.setVisibility(View.VISIBLE);

            if (!listItems.isEmpty()) {
                try {
                    listItems.clear();
                } catch (Exception e) {
                }
            }
            page = 1;
            currentPage = 1;
            new AsyncTaskHelper(this).execute();
        });

        // arrayListSort survives view recreation, so it is filled only when empty.
        if (arrayListSort.size() > 0) {
            if (content != null)
                spinner.setAdapter(new ArrayAdapter(content, R.layout.simple_spinner_item_sort,
                        arrayListSort));
        } else {
            arrayListSort.add("По популярности");
            arrayListSort.add("По дате");

            if (content != null)
                spinner.setAdapter(new ArrayAdapter(content, R.layout.simple_spinner_item_sort,
                        arrayListSort));
        }
        try {
            // Position 0 is this screen's own sort. The listener ignores it, so this selection
            // does not replace the fragment.
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View itemSelected, int selectedItemPosition, long selectedId) {
                    if (selectedItemPosition > 0) {
                        // Choosing "По дате" swaps this fragment for ListNewBooks in the same
                        // container.
                        if (selectedItemPosition == 1) {
                            Fragment fragment = new ListNewBooks();
                            // commitAllowingStateLoss lets the swap go through even after the
                            // activity has saved its state.
                            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
        }

        numberProgressBar = v.findViewById(R.id.numberProgressBar);
        gifImageView = v.findViewById(R.id.view_loader);
        listRazdel = v.findViewById(R.id.list);
        // Assigned after the spinner listener is attached, which is fine because the listener only
        // reads it when an item is picked.
        fragmentManager = content.getSupportFragmentManager();

        try {
            change = Apps.change;
        } catch (Exception e) {
        }
        // The initial layout follows the shared mode flag, using the same column rule as
        // onConfigurationChanged, except there is no fallback of 2.
        if (!change) {
            int dynamicColumnCount;
            if (pm != null) {
                String columns = pm.getString("grid_columns", "-1");
                dynamicColumnCount =
                        Integer.parseInt(columns);
                if (dynamicColumnCount == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    dynamicColumnCount = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            } else {
                dynamicColumnCount = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }

            listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), dynamicColumnCount));
        } else {
            LinearLayoutManager llm = new LinearLayoutManager(content);
            llm.setOrientation(LinearLayoutManager.VERTICAL);

            listRazdel.setLayoutManager(llm);
        }

        listRazdel.setHasFixedSize(true);
        TextView forceOpenSpinner = v.findViewById(R.id.force_sort);

        forceOpenSpinner.setOnClickListener(view -> {
            try {
                spinner.performClick();
            } catch (Exception ex) {
            }
        });

        // The adapter receives the RecyclerView and the fragment manager along with the context.
        mAdapter2 = new RecyclerAdapterBooks(listRazdel, 2, content, fragmentManager);

        // More is requested only when items exist, more than one page exists, and the last
        // requested page is below the total. For example, with page 5 and currentPage 2,
        // currentPage becomes 3, a null placeholder is shown, and the task requests p=3.
        mAdapter2.setOnLoadMoreListener(() -> {
            if (listItems.size() > 0) {
                if (currentPage < page && page > 1 && !onepage) {
                    currentPage++;

                    listItems.add(null);
                    mAdapter2.setSample(listItems);
                    new AsyncTaskHelper(this).execute();
                }
            }
        });

        listRazdel.setAdapter(mAdapter2);

        try {
            mAdapter2.setChange(change);
        } catch (Exception ex) {
        }

        // An empty list means first show or a failed earlier load, so it fetches. Otherwise the
        // items kept from before are rebound without any network call, and the loaders are hidden.
        if (listItems.size() == 0) {
            new AsyncTaskHelper(this).execute();
        } else {

            if (content != null)
                content.setTitle(content.getString(R.string.top_sell));

            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE)
                gifImageView.setVisibility(View.GONE);
            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE)
                numberProgressBar.setVisibility(View.GONE);

            if (listItems.size() > 0) {
                mAdapter2.setSample(listItems);
            }
        }
        if (!TextUtils.isEmpty(http)) try {
            http = http;
        } catch (Exception ex) {
        }
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Toggles the layout mode, writes it back to Apps.change so other screens and later view
        // creations see it, and rebuilds the layout manager.
        if (id == R.id.action_change) {

            try {
                change = Apps.change;
            } catch (Exception e) {
            }
            if (!change) {
                change = true;
                try {
                    Apps.change = true;
                } catch (Exception e) {
                }

                try {
                    // Switching to list mode uses a vertical LinearLayoutManager; setChange tells
                    // the adapter which item layout to use.
                    LinearLayoutManager llm = new LinearLayoutManager(content);
                    llm.setOrientation(LinearLayoutManager.VERTICAL);

                    listRazdel.setLayoutManager(llm);
                    listRazdel.setHasFixedSize(true);

                    mAdapter2.setChange(change);
                } catch (Exception ex) {
                }
            } else {
                change = false;
                try {
                    Apps.change = false;
                } catch (Exception e) {
                }

                // Switching back to grid mode recomputes the column count with the same preference
                // and width rule used elsewhere.
                int dynamicColumnCount = 2;
                if (pm != null && getActivity() != null) {
                    String columns = pm.getString("grid_columns", "-1");
                    dynamicColumnCount = Integer.parseInt(columns);
                    if (dynamicColumnCount == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                        dynamicColumnCount = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                    }
                } else if (getActivity() != null) {
                    dynamicColumnCount = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }

                try {
                    listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), dynamicColumnCount));
                    listRazdel.setHasFixedSize(true);
                    mAdapter2.setChange(change);
                } catch (Exception ex) {
                }
            }

            if (menuItem != null) try {
                if (change) {
                    menuItem.setIcon(R.drawable.ic_grid_on_white);
                } else {
                    menuItem.setIcon(R.drawable.ic_view_stream_white);
                }
            } catch (Exception ex) {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // The title and bar colors are reapplied each time the fragment returns to the front.
        super.onResume();

        if (content != null)
            content.setTitle(content.getString(R.string.top_sell));

        MainActivity ac = (MainActivity) getActivity();
        if (ac != null) {
            ac.setColorToBars();
        }

        // If the dark-theme preference no longer matches the theme MainActivity started with, the
        // app is restarted to apply it.
        if (pm != null) {
            if (MainActivity.darkTheme != pm.getBoolean("dark_theme", false)) Util.getInstance().restartApp(getActivity());
        }
    }

    /**
     * Background fetch and parse of one page. Each card adds one entry to every field list, using
     * empty strings on fallback branches, so index s in onPostExecute refers to the same card in
     * all lists.
     */
    public class AsyncTaskHelper extends AsyncTask<String, Void, ArrayList> {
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
        public final ArrayList arrayRazdel1 = new ArrayList();
        public final ArrayList arrayHrefRazdel1 = new ArrayList();
        public final ArrayList arrayPlus = new ArrayList();
        public final ArrayList arrayOpis = new ArrayList();
        public final ArrayList arrayMinus = new ArrayList();
        /**
         * The fragment whose paging fields, error and list this task updates.
         */
        final ListPopularBooks fragment;
        public final Navigator nav;
        public Element link = null;

        AsyncTaskHelper(ListPopularBooks fragment) {
            this.fragment = fragment;
            // Network access goes through Navigator, created from the outer fragment's activity.
            this.nav = Navigator.getInstance(content);
        }


        /**
         * Builds the request address, downloads it with nav.get, and parses the book cards into
         * the field lists. Failures become a message in fragment.error rather than an exception.
         * The returned list is not used by onPostExecute, which reads the fields directly.
         */
        protected ArrayList doInBackground(String... params) {

            fragment.error = "";
            Element booksList = null;
            // A relative start address gets the site base so the request is absolute.
            if (fragment.http.startsWith("/")) fragment.http = "https://pda.izib.uk" + fragment.http;
            String URL = fragment.http.trim();
            String userid = "";
            try {
                userid = Apps.USERID;
            } catch (Exception e) {
            }

            // The page parameter is added only from the second page on and within the known count.
            // For example, currentPage 3 with page 10 appends "&p=3", while currentPage 1 adds
            // nothing.
            if (fragment.currentPage > 1) {
                if (fragment.page > 1 && fragment.currentPage <= fragment.page) {
                    URL = URL + "&p=" + fragment.currentPage;
                }
            }

            // A user id is appended only when it is longer than five characters.
            if (!TextUtils.isEmpty(userid) && userid.length() > 5) URL = URL + "&user_id=" + userid;

            try {
                String response = nav.get(URL);

                if (response != null && !response.isEmpty()) {

                    try {
                        link = Jsoup.parse(response).body();
                    } catch (Exception ignored) {
                    }

                    if (link != null) {
                        // The page count is read from the pager only on the first load
                        if (fragment.currentPage == 1 && fragment.page == 1) {

                            try {
                                // The last link in the pager holds the page count; a last link
                                // reading "12" gives page 12 with onepage false. A missing pager
                                // makes first() return null and the select fail, and text that is
                                // not a number makes parseInt fail; both land in the catch and
                                // mean a single page.
                                Element el = link.select("div#books_list__pn").first().select("div._8a09a3").first().select("a").last();

                                if (el != null) {
                                    String num = el.text();
                                    if (num != null && !num.isEmpty()) {
                                        fragment.onepage = false;
                                        fragment.page = Integer.parseInt(num.trim());
                                    } else {
                                        fragment.onepage = true;
                                        fragment.page = 1;
                                    }
                                } else {
                                    fragment.onepage = true;
                                    fragment.page = 1;
                                }
                            } catch (Exception ignored) {
                                fragment.onepage = true;
                                fragment.page = 1;
                            }
                        }

                        try {
                            // A page without the book list container makes booksList null; the
                            // failure lands in the outer catch and reports a server error.
                            booksList = link.select("div#books_list").first();

                            for (Element card : booksList.select("div._aab9b7")) {

                                try {
                                    // A card without a title link gets an empty title, but the
                                    // card is still kept.
                                    arrayTitle.add(card.select("div._3dc935 > a").first().text());
                                } catch (Exception e) {
                                    arrayTitle.add("");
                                }

                                String idstr = "";
                                try {
                                    // The id comes from the card's own id attribute or, failing
                                    // that, from the description div's id without its "_desc"
                                    // suffix, so "abc_desc" gives "abc". Otherwise the id is
                                    // empty.
                                    idstr = card.attr("id");
                                } catch (Exception ignored) {
                                }

                                if (!TextUtils.isEmpty(idstr)) {
                                    arrayId.add(idstr);
                                } else {
                                    Element descDiv = null;
                                    try {
                                        descDiv = card.selectFirst("div._3dc935 > div");
                                    } catch (Exception ignored) {
                                    }
                                    if (descDiv != null) {
                                        String descId = "";
                                        try {
                                            descId = descDiv.attr("id");
                                        } catch (Exception ignored) {
                                        }

                                        try {
                                            if (!TextUtils.isEmpty(descId)) {
                                                idstr = descId.replace("_desc", "");
                                                arrayId.add(idstr);
                                            } else arrayId.add("");
                                        } catch (Exception e) {
                                            arrayId.add("");
                                        }

                                    } else arrayId.add("");
                                }

                                try {
                                    String tHref;
                                    // Book page link; a missing link or an empty href stores an
                                    // empty address.
                                    Element bookLink = card.select("a._bce453").first();
                                    try {
                                        tHref = bookLink.attr("href");
                                    } catch (Exception ex) {
                                        tHref = "";
                                    }
                                    if (tHref != null && !tHref.isEmpty()) {
                                        arrayHrev.add(fragment.changeUrl(tHref));
                                    } else arrayHrev.add("");
                                } catch (Exception e) {
                                    arrayHrev.add("");
                                }

                                String src = "";
                                try {
                                    // attr on the selected elements returns the src of the first
                                    // image that has one, or an empty string when none does.
                                    src = card.select("img").attr("src");
                                } catch (Exception ignored) {
                                }


                                if (!TextUtils.isEmpty(src)) arrayHrefImage.add(fragment.changeUrl(src));
                                else arrayHrefImage.add("");


                                Element category = null;
                                try {
                                    // Category is the first link inside the last matching block on
                                    // the card.
                                    category = card.select("div._680f12").last().select("a").first();
                                    String href = category.attr("href");

                                    arrayHrefRazdel1.add(fragment.changeUrl(href));
                                    arrayRazdel1.add(category.text());

                                } catch (Exception e) {
                                    arrayHrefRazdel1.add("");
                                    arrayRazdel1.add("");
                                }

                                try {
                                    String tempSeriaHref = "", tempSeriaTitle = "",
                                            tempAutorHref = "",
                                            tempAutorTitle = "",
                                            tempChitajHref = "",
                                            tempChitajTitle = "";

                                    // Links are sorted by a substring of their href: "seri" means
                                    // series, "auth" means author and "read" means reader. The
                                    // checks run in that order, so an href matching more than one
                                    // goes to the earlier kind, and a later link of the same kind
                                    // overwrites an earlier one.
                                    Elements elements = card.select("div._eeab32 > a");
                                    if (elements != null && !elements.isEmpty()) {
                                        for (Element anchor : elements) {

                                            String href = "";
                                            try {
                                                href = anchor.attr("href");
                                            } catch (Exception ignored) {
                                            }

                                            if (!TextUtils.isEmpty(href) && href.contains("seri")) {
                                                tempSeriaHref = fragment.changeUrl(href);
                                                tempSeriaTitle = anchor.text();
                                            } else if (!TextUtils.isEmpty(href)
                                                    && href.contains("auth")) {
                                                tempAutorHref = fragment.changeUrl(href);
                                                tempAutorTitle = anchor.text();
                                            } else if (!TextUtils.isEmpty(href)
                                                    && href.contains("read")) {
                                                tempChitajHref = fragment.changeUrl(href);
                                                tempChitajTitle = anchor.text();
                                            }
                                        }

                                        arrayAutor.add(tempAutorTitle);
                                        arrayAutorHref.add(tempAutorHref);

                                        // The second author and second reader slots are always
                                        // stored empty, to keep the lists aligned with the
                                        // RecyclerItem constructor.
                                        arrayAutor2.add("");
                                        arrayAutor2Href.add("");
                                        arrayDeklamator2.add("");
                                        arrayDeklamator2Href.add("");
                                        arrayDeklamator.add(tempChitajTitle);
                                        arrayDeklamatorHref.add(tempChitajHref);

                                        arrayHrefRazdel.add(tempSeriaHref);
                                        arrayRazdel.add(tempSeriaTitle);

                                    } else {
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
                                } catch (Exception e) {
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
                                    // A card without a duration span makes first() return null,
                                    // and the failure lands in the catch, storing an empty time.
                                    String time = card.select("span._08dd3a").first().text();
                                    if (!TextUtils.isEmpty(time)) {

                                        try {
                                            time = time.replace("(", "").replace(")", "");
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            // Duration text is turned into clock form. "(2 ч. 15
                                            // мин.)" becomes "2:15" after parentheses, spaces and
                                            // the units are dropped, then "2:15:00". "(45 мин.)"
                                            // becomes "0:45:00", "(3 ч.)" "3:00:00".
                                            time = time.replace(" ", "").replaceAll("^(\\d+)мин\\.$", "0:$1").replaceAll("ч\\.$", ":00").replace("ч.", ":").replace("мин.", "");
                                        } catch (Exception ignored) {
                                        }

                                        if (!TextUtils.isEmpty(time)) {
                                            try {
                                                time = time.trim();
                                            } catch (Exception ignored) {
                                            }
                                            time = time + ":00";
                                            try {
                                                arrayTime.add(time);
                                            } catch (Exception e) {
                                                arrayTime.add("");
                                            }
                                        } else arrayTime.add("");
                                    } else arrayTime.add("");

                                } catch (Exception e) {
                                    arrayTime.add("");
                                }

                                if (!TextUtils.isEmpty(idstr)) try {
                                    // The description is found by the id derived above plus
                                    // "_desc", so cards without an id get no description.
                                    Element description = card.selectFirst("div#" + idstr + "_desc");
                                    if (description != null && description.hasText()) {
                                        arrayOpis.add(description.text());
                                    } else arrayOpis.add("");
                                } catch (Exception e) {
                                    arrayOpis.add("");
                                }
                                else arrayOpis.add("");


                                String likes = "";
                                try {
                                    Element likesElement = card.selectFirst("[data-type=likes]");
                                    if (likesElement != null && likesElement.hasText()) likes = likesElement.text();
                                } catch (Exception ignored) {
                                }

                                try {
                                    // A count of "0" and a missing count are both stored as empty.
                                    if ((!TextUtils.isEmpty(likes) && likes.equals("0")) || TextUtils.isEmpty(likes))
                                        likes = "";
                                    arrayPlus.add(likes);
                                } catch (Exception e) {
                                    arrayPlus.add("");
                                }

                                String dislikes = "";
                                try {
                                    Element dislikesElement = card.selectFirst("[data-type=dislikes]");
                                    if (dislikesElement != null && dislikesElement.hasText())
                                        dislikes = dislikesElement.text();
                                } catch (Exception ignored) {
                                }

                                try {
                                    if ((!TextUtils.isEmpty(dislikes) && dislikes.equals("0")) || TextUtils.isEmpty(dislikes))
                                        dislikes = "";
                                    arrayMinus.add(dislikes);
                                } catch (Exception e) {
                                    arrayMinus.add("");
                                }
                            }
                        } catch (Exception e) {
                            // A missing list container or a selector failure is reported as a
                            // server error.
                            fragment.error = fragment.content.getResources().getString(R.string.server_error);
                        }
                    } else {
                        // A body that could not be parsed, and an empty response below, both count
                        // as "nothing found".
                        fragment.error = fragment.content.getResources().getString(R.string.nothing);
                    }
                } else {
                    fragment.error = fragment.content.getResources().getString(R.string.nothing);
                }
            } catch (SocketTimeoutException | HttpStatusException | UnknownHostException | ConnectException | ConnectionShutdownException e) {
                fragment.error = fragment.content.getResources().getString(R.string.nothing);
            } catch (Exception e) {
                fragment.error = fragment.content.getResources().getString(R.string.problem);
            }
            return arrayHrefImage;
        }

        @Override
        protected void onPostExecute(ArrayList array) {

            if (fragment.swipeRefreshLayout != null)
                try {
                    fragment.swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }

            if (fragment.gifImageView != null && fragment.gifImageView.getVisibility() == View.VISIBLE)
                fragment.gifImageView.setVisibility(View.GONE);
            if (fragment.numberProgressBar != null && fragment.numberProgressBar.getVisibility() == View.VISIBLE)
                fragment.numberProgressBar.setVisibility(View.GONE);

            if (fragment.error != null && !fragment.error.isEmpty()) {
                Toast toast = Toast.makeText(fragment.content, fragment.error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    // On newer Android versions getView can return null for a standard toast; the
                    // exception is caught and the toast is shown without the red styling.
                    TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                    View toastView = toast.getView();
                    if (toastMessage != null && toastView != null) {
                        toastMessage.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        } catch (Exception e) {
                        }
                        toastView.setBackgroundColor(Color.RED);
                    }
                } catch (Exception e) {
                }

                toast.show();
            }

            // Follow-up pages: the null placeholder added by the load-more listener is the last
            // element, so it is removed first. For example, 20 items plus the placeholder is 21
            // entries; index 20 is removed and reported removed. A failed page adds nothing but still
            // ends the load.
            if (fragment.currentPage > 1) {
                if (fragment.listItems.size() > 0) {
                    fragment.listItems.remove(fragment.listItems.size() - 1);
                }
                // Notifying at the new size reports the removed placeholder's former position.
                fragment.mAdapter2.notifyItemRemoved(fragment.listItems.size());
                for (int s = 0; s < arrayTitle.size(); s++) {
                    try {
                        // The positional arguments pull the same index s from each field list; a
                        // card that fails to build is skipped without stopping the others.
                        fragment.listItems.add(new RecyclerItem((String) arrayRazdel1.get(s), (String) arrayHrefRazdel1.get(s), (String) arrayPlus.get(s),
                                (String) arrayMinus.get(s), (String) arrayTime.get(s), (String) arrayAutorHref.get(s), (String) arrayAutor2Href.get(s),
                                (String) arrayDeklamatorHref.get(s), (String) arrayDeklamator2Href.get(s), (String) arrayId.get(s), (String) arrayRazdel.get(s),
                                (String) arrayHrefRazdel.get(s), (String) arrayAutor.get(s), (String) arrayAutor2.get(s), (String) arrayOpis.get(s),
                                (String) arrayDeklamator.get(s), (String) arrayDeklamator2.get(s), (String) arrayHrefImage.get(s),
                                (String) arrayHrev.get(s), (String) arrayTitle.get(s)));
                        fragment.mAdapter2.notifyItemInserted(fragment.listItems.size() - 1);

                    } catch (Exception e) {
                    }
                }
                // The adapter is told the load finished whether or not any cards were added.
                fragment.mAdapter2.setLoaded();
            } else {

                // First page: items are appended, then the adapter is handed the full list and
                // reattached to the RecyclerView, and the current layout mode is reapplied.
                if (arrayTitle.size() > 0) {

                    for (int s = 0; s < arrayTitle.size(); s++) {
                        try {
                            fragment.listItems.add(new RecyclerItem((String) arrayRazdel1.get(s), (String) arrayHrefRazdel1.get(s), (String) arrayPlus.get(s),
                                    (String) arrayMinus.get(s), (String) arrayTime.get(s), (String) arrayAutorHref.get(s), (String) arrayAutor2Href.get(s),
                                    (String) arrayDeklamatorHref.get(s), (String) arrayDeklamator2Href.get(s), (String) arrayId.get(s), (String) arrayRazdel.get(s),
                                    (String) arrayHrefRazdel.get(s), (String) arrayAutor.get(s), (String) arrayAutor2.get(s), (String) arrayOpis.get(s),
                                    (String) arrayDeklamator.get(s), (String) arrayDeklamator2.get(s), (String) arrayHrefImage.get(s),
                                    (String) arrayHrev.get(s), (String) arrayTitle.get(s)));
                            fragment.mAdapter2.notifyItemInserted(fragment.listItems.size() - 1);
                        } catch (Exception e) {
                        }
                    }

                    fragment.mAdapter2.setSample(fragment.listItems);
                    fragment.listRazdel.setAdapter(fragment.mAdapter2);

                    try {
                        // change here is the outer fragment's field, which is the same instance as
                        // fragment when the task is created with this.
                        fragment.mAdapter2.setChange(change);
                    } catch (Exception ex) {
                    }
                } else if (fragment.error == null || fragment.error.isEmpty()) {
                    // A first page with no cards and no recorded error gets the "nothing" message.
                    if (fragment.content != null)
                        fragment.error = fragment.content.getResources().getString(R.string.nothing);

                    // Same red centered toast as above, built for the empty first page.
                    Toast toast = Toast.makeText(fragment.content, fragment.error, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                        View toastView = toast.getView();
                        if (toastMessage != null && toastView != null) {
                            toastMessage.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                    toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            } catch (Exception e) {
                            }
                            toastView.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception e) {
                    }

                    toast.show();
                }
            }
        }
    }
}
