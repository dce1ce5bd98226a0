/*
 * Shows a paged list of new books scraped from a website. onCreateView builds the sort spinner,
 * the pull-to-refresh layout and the RecyclerView, and starts an AsyncTaskHelper when listItems is
 * empty. Its doInBackground fetches page currentPage through Navigator and parses each book block
 * with Jsoup into twenty parallel lists; its onPostExecute turns those lists into RecyclerItem
 * rows on the main thread. The field page holds the total page count read from the first page, and
 * currentPage holds the last page requested. The adapter's load-more callback raises currentPage
 * and appends a null placeholder row, which onPostExecute removes. The grid/list choice is shared
 * through Apps.change and picks the layout manager in onCreateView, onConfigurationChanged and the
 * change menu item.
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
import java.util.Iterator;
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
 * Список новых книг
 */
public class ListNewBooks extends Fragment {
    /**
     * Message produced by the background task and read by onPostExecute. An empty string means the
     * last load had no error; doInBackground clears it at the start of every run.
     */
    public String error = "";

    public AppCompatSpinner spinner;
    public FragmentActivity content;
    public FragmentManager fragmentManager;
    /**
     * Spinner entries. The field lives as long as the fragment instance, so it can already be
     * filled when the view is recreated.
     */
    public ArrayList arrayListSort = new ArrayList();
    /**
     * True means list mode (a vertical LinearLayoutManager) and false means grid mode. It is
     * copied from Apps.change so every screen uses the same mode.
     */
    public boolean change = false;
    /**
     * Kept from onCreateOptionsMenu so that onOptionsItemSelected can swap its icon after toggling
     * the mode.
     */
    public MenuItem menuItem = null;

    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView numberProgressBar;
    public RelativeLayout gifImageView;

    /**
     * Base address that doInBackground turns into the request URL. It is set in onCreateView,
     * before any task is started.
     */
    public String http;
    /**
     * Default shared preferences. This stays null until onCreateView finds an attached activity,
     * and every user checks for null.
     */
    public SharedPreferences pm;

    /**
     * Makes scraped links absolute. "/x" gets the site origin prefixed and "//host/x" gets
     * "https:" prefixed. Values that already start with "http", and relative forms such as "x/y",
     * are only trimmed. changeUrl("") returns "", so missing attributes stay empty.
     */
    final String changeUrl(final String url_){
        String url = url_.trim();
        if (!url.startsWith("http")){
            if (url.startsWith("/") && !url.startsWith("//")) url = "https://pda.izib.uk" + url;
            else if (url.startsWith("//")){
                url = "https:" + url;
            }
        }
        return url;
    }

    /**
     * Recomputes the column count after a configuration change such as rotation, but only in grid
     * mode. In list mode the LinearLayoutManager is left as it is.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        try {
            change = Apps.change;
        } catch (final Exception ignore){}
        if (!change) {
            int grid = 2;
            if (pm != null && getActivity() != null) {
                // The column count is stored as a string and must parse as an integer. The default
                // "-1" means unset, and auto-detection defaults to on, so the width-based count
                // wins unless the user turned auto off and stored a number. For example, "3" with
                // auto off gives 3 columns. The value 2 is used only when no preferences object is
                // available.
                grid = Integer.parseInt(pm.getString("grid_columns", "-1"));
                if (grid == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    grid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            } else if (getActivity() != null)
                grid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            try {
                listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), grid));
            } catch (final Exception ignore){}
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    // Создадим меню
    @Override
    public void onCreateOptionsMenu(final @NonNull Menu menu, final @NonNull MenuInflater inflater) {
        // Show / Hide items in menu
        menu.findItem(R.id.auth).setVisible(true);
        // The menu is shared with the activity. This screen shows auth, turn_right and change, and
        // hides logout, settings and search.
        menu.findItem(R.id.logout).setVisible(false);
        menu.findItem(R.id.settings).setVisible(false);
        menu.findItem(R.id.turn_right).setVisible(true);
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.change).setVisible(true);
        menu.findItem(R.id.change).setVisible(true);
        try {
            menuItem = menu.findItem(R.id.change);
        } catch (final Exception ignore){}
        if (menuItem != null){
            boolean change2;
            try {
                change2 = change;
            } catch (final Exception ignore){
                change2 = false;
            }
            // The icon follows the current mode: the list icon while change is true, the grid icon
            // otherwise.
            if (change2) {
                try {
                    menuItem.setIcon(R.drawable.ic_list_white);
                } catch (final Exception ignore){}
            } else {
                try {
                    menuItem.setIcon(R.drawable.ic_grid_giv_40dp);
                } catch (final Exception ignore){}
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Rows handed to the adapter. The list outlives the view, so onCreateView can redisplay it
     * without refetching. While the next page loads, its last element is a null placeholder.
     */
    public final List listItems = new ArrayList();
    public RecyclerView listRazdel;
    public RecyclerAdapterBooks mAdapter2;
    // при первом запуске currentPage = 1, при scrolled устанавливаем currentPage + 1
    public int page = 1, currentPage = page;
    /**
     * Set on the first-page parse: true when no page count was found. Load-more reads it only
     * after listItems has rows, and by then that parse has already set it.
     */
    public Boolean onepage;
    // Создание представления
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.list_view_books, container, false);
        content = getActivity();
        if (content != null) {
            pm = PreferenceManager.getDefaultSharedPreferences(content);
            content.setTitle(content.getString(R.string.New_Books));
        }
        // настройки программы
        if (pm != null){
            // Both keys are removed every time the view is created, so neither survives into this
            // screen.
            if (pm.contains("Book_count")) {
                try {
                    pm.edit().remove("Book_count").apply();
                } catch (final Exception ignore){}
            }
            if (pm.contains("NewBooks")) {
                try {
                    pm.edit().remove("NewBooks").apply();
                } catch (final Exception ignore){}
            }
        }
        swipeRefreshLayout = view.findViewById(R.id.swipeLayout);
        // Pull-to-refresh shows both loaders again, drops every row and resets both counters to 1.
        // The adapter is not notified of the clear here; the first-page branch of onPostExecute
        // calls setSample and setAdapter again.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Если gifImageView скрыт, делаем видимым
            if (gifImageView != null && gifImageView.getVisibility() == View.GONE)
                gifImageView.setVisibility(View.VISIBLE);
            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.GONE)
                numberProgressBar.setVisibility(View.VISIBLE);
            if (!listItems.isEmpty()) {
                try {
                    listItems.clear();
                } catch (final Exception ignore){}
            }
            // Both counters must be 1. doInBackground re-reads the page count only when
            // currentPage == 1 and page == 1, and onPostExecute treats currentPage 1 as the first
            // page.
            page = 1;
            currentPage = page;
            new AsyncTaskHelper().execute();
        });
        if (content != null)
            fragmentManager = content.getSupportFragmentManager();
        // сортировка по
        spinner = view.findViewById(R.id.spinner_sort);
        // Entries are added only when the list is empty, so recreating the view does not duplicate
        // them.
        if (arrayListSort.size() > 0){
            if (content != null)
                spinner.setAdapter(new ArrayAdapter(content, R.layout.spinner_item, arrayListSort));
        } else {
            arrayListSort.add("По дате");
            arrayListSort.add("По популярности");
            if (content != null)
                spinner.setAdapter(new ArrayAdapter(content, R.layout.spinner_item, arrayListSort));
        }
        try {
            // Position 0 is selected before the listener is attached. Position 0 keeps this
            // screen. Position 1 replaces the fragment with ListPopularBooks and passes sort 0.
            // commitAllowingStateLoss lets the swap run even after the activity has saved its
            // state.
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView, final int position, final long id) {
                    if (position > 0) {
                        if (position == 1) {
                            final Fragment fragment = new ListPopularBooks();
                            final Bundle bundle = new Bundle();
                            bundle.putInt("sort", 0);
                            fragment.setArguments(bundle);
                            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
                        }
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parentView) {
                }
            });
        } catch (final Exception ignore){}
        // индикатор загрузки сверху
        numberProgressBar = view.findViewById(R.id.number_progress_bar);
        // адрес сайта
        http = "https://pda.izib.uk";
        // gif индикатор загрузки
        gifImageView = view.findViewById(R.id.gif_loading_view);
        listRazdel = view.findViewById(R.id.list);
        try {
            change = Apps.change;
        } catch (final Exception ignore){}
        // Grid mode picks its column count with the same preference rules as
        // onConfigurationChanged. List mode uses a vertical LinearLayoutManager.
        if (!change) {
            // количество столбцов списка
            int grid = 2;
            if (pm != null) {
                grid = Integer.parseInt(pm.getString("grid_columns", "-1"));
                if (grid == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    grid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            } else
                grid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), grid));
        } else {
            // linearLayoutManager
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(content);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            listRazdel.setLayoutManager(linearLayoutManager);
        }
        // Row changes do not resize the RecyclerView itself, so it can skip a relayout of its own
        // bounds.
        listRazdel.setHasFixedSize(true);
        // создадим адаптер
        mAdapter2 = new RecyclerAdapterBooks(listRazdel, 2, content,  fragmentManager);
        // выполняется при подгрузке следующей страницы
        mAdapter2.setOnLoadMoreListener(() -> {
            // не пытаемся загрузить новую страницу, если страница одна
            if (listItems.size() > 0 && currentPage < page && page > 1 && !onepage) {
                // увеличим номер страницы
                currentPage = currentPage + 1;
                // добавим пустой item, чтобы адаптер показал индикатор загрузки
                listItems.add(null);
                // The null row lets the adapter draw a loading row at the end. Example: page = 5
                // and currentPage = 2, so currentPage becomes 3 and the URL gets "?p=3". Once
                // currentPage reaches 5, the check currentPage < page fails and no further page is
                // requested.
                mAdapter2.setSample(listItems);
                // A new task is created each time because an AsyncTask instance can be executed
                // only once.
                new AsyncTaskHelper().execute();
            }
        });
        // установим адаптер
        listRazdel.setAdapter(mAdapter2);
        try {
            // Tells the adapter whether to build list rows or grid cells; this must match the
            // layout manager set above.
            mAdapter2.setChange(change);
        } catch (final Exception ignore){}
        // An empty list means a first visit or a failed earlier load, so a fetch starts. Otherwise
        // rows kept from an earlier view are shown again at once and the loaders are hidden.
        if (listItems.size() == 0) {
            new AsyncTaskHelper().execute();
        } else {
            content.setTitle(content.getString(R.string.New_Books));
            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE)
                gifImageView.setVisibility(View.GONE);
            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE)
                numberProgressBar.setVisibility(View.GONE);
            if (listItems.size() > 0) mAdapter2.setSample(listItems);
        }
        if (!TextUtils.isEmpty(http))
            try {
                final String site = http;
            } catch (final Exception ignore){}
        return view;
    }

    /**
     * Обрабатывает полученные параметры при клики на MenuItem.
     * Параметр - item содержит информацию об экшен-баре
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Apps.change is re-read first, so the toggle starts from the shared state even if another
        // screen changed it. The flipped value is written back, so onCreateView and other screens
        // pick up the same mode.
        if (item.getItemId() == R.id.change) {
            // переключаем отображение листинга
            try {
                change = Apps.change;
            } catch (final Exception ignore){}
            if (!change){
                // включаем режим списка
                change = true;
                try {
                    Apps.change = change;
                } catch (final Exception ignore){}
                try {
                    // linearLayoutManager
                    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(content);
                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    listRazdel.setLayoutManager(linearLayoutManager);
                    listRazdel.setHasFixedSize(true);
                    mAdapter2.setChange(change);
                } catch (final Exception ignore){}
            } else {
                // включаем режим сетки
                change = false;
                try {
                    Apps.change = change;
                } catch (final Exception ignore){}
                // The grid column count follows the same preference rules as onCreateView and
                // onConfigurationChanged.
                int grid = 2;
                if (pm != null && getActivity() != null) {
                    grid = Integer.parseInt(pm.getString("grid_columns", "-1"));
                    if (grid == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                        grid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                    }
                } else if (getActivity() != null)
                    grid = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                try {
                    listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), grid));
                    listRazdel.setHasFixedSize(true);
                    mAdapter2.setChange(change);
                } catch (final Exception ignore){}
            }
            // The icon is updated to match the new mode, as in onCreateOptionsMenu.
            if (menuItem != null){
                boolean change2;
                try {
                    change2 = change;
                } catch (final Exception ignore){
                    change2 = false;
                }
                if (change2) {
                    try {
                        menuItem.setIcon(R.drawable.ic_list_white);
                    } catch (final Exception ignore){}
                } else {
                    try {
                        menuItem.setIcon(R.drawable.ic_grid_giv_40dp);
                    } catch (final Exception ignore){}
                }
            }
        }
        // The superclass result is returned for every item, including change, so the activity can
        // still handle the others.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to position 0 puts the spinner back on "По дате" when the user returns from
        // the popular list.
        if (spinner != null) spinner.setSelection(0);
        content.setTitle(content.getString(R.string.New_Books));
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null)
            activity.setColorToBars();
        // настройки программы
        if (pm != null && MainActivity.darkTheme != pm.getBoolean("dark_theme", false))
            Util.getInstance().restartApp(getActivity());
    }

    // Парсинг страницы в отдельном потоке
    public class AsyncTaskHelper extends AsyncTask<String, Void, ArrayList> {
        /**
         * Parallel per-book lists: index i of each one describes book i. The parser adds one entry
         * per book to every list, using "" for missing parts, and onPostExecute reads all twenty
         * by the same index.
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
        public final ArrayList arrayOpis = new ArrayList();
        public final ArrayList arrayHrefRazdel = new ArrayList();
        public final ArrayList arrayRazdel = new ArrayList();
        public final ArrayList arrayHrefRazdel1 = new ArrayList();
        public final ArrayList arrayRazdel1 = new ArrayList();
        public final ArrayList arrayPlus = new ArrayList();
        public final ArrayList arrayMinus = new ArrayList();

        /**
         * Created together with the task, using the fragment's activity.
         */
        public final Navigator nav = Navigator.getInstance(content);
        /**
         * Body of the parsed page; it stays null when parsing fails.
         */
        public Element link = null;

        AsyncTaskHelper() {}

        // выполнение в фоновом потоке
        @Override
        public ArrayList doInBackground(final String... s) {
            // This runs off the main thread but writes the fragment fields error, http, page and
            // onepage, which onPostExecute reads afterwards. Clearing error here keeps a previous
            // failure from being shown again.
            error = "";
            if (http.startsWith("/")) http = "https://pda.izib.uk" + http;
            String url = http.trim();
            // установим USERID
            String USERID = "";
            try {
                USERID = Apps.USERID;
            } catch (final Exception ignore){}
            // Example: page = 12, currentPage = 3 and a 6-character USERID give url +
            // "?p=3&user_id=" + USERID. The first page gets no p parameter. user_id is added only
            // when USERID is longer than 5 characters.
            if (currentPage > 1 && page > 1 && currentPage <= page) {
                url = url + "?p=" + currentPage;
                if (!TextUtils.isEmpty(USERID) && USERID.length() > 5)
                    url = url + "&user_id=" + USERID;
            } else if (!TextUtils.isEmpty(USERID) && USERID.length() > 5){
                url = url + "?user_id=" + USERID;
            }
            try {
                        // A null or empty body counts as a site error, just like a failed request.
                        final String html = nav.get(url);
                        if (html != null && !html.isEmpty()){
                            try {
                                link = Jsoup.parse(html).body();
                            } catch (final Exception ignore){}
                            if (link != null){
                                // The page count is read only on a first load. The text of the
                                // last link in the pagination block is parsed, so "12" gives page
                                // 12 and onepage false. A missing block or link, empty text, or
                                // non-numeric text (its NumberFormatException is caught) means a
                                // single page.
                                if (currentPage == 1 && page == 1){
                                    try {
                                        final Element pages = link.select("div#books_list__pn").first().select("div._8a09a3").first().select("a").last();
                                        if (pages != null){
                                            final String count_page_str = pages.text();
                                            if (count_page_str != null && !count_page_str.isEmpty()){
                                                onepage = false;
                                                page = Integer.parseInt(count_page_str.trim());
                                            } else {
                                                onepage = true;
                                                page = 1;
                                            }
                                        } else {
                                            onepage = true;
                                            page = 1;
                                        }
                                    } catch (final Exception ignored){
                                        onepage = true;
                                        page = 1;
                                    }
                                }
                                try {
                                    // If the list container is missing, first() returns null and
                                    // the resulting exception reaches the outer catch, which sets
                                    // parse_error. Books parsed before an exception in this loop
                                    // stay in the lists.
                                    final Iterator<Element> it = link.select("div#books_list").first().select("div._aab9b7").iterator();
                                    while (it.hasNext()){
                                                final Element li = it.next();
                                                // название
                                                try {
                                                    // A missing title is stored as "", so arrayTitle
                                                    // still gets its one entry for this book.
                                                    arrayTitle.add(li.select("div._3dc935 > a").first().text());
                                                } catch (final Exception e){
                                                    arrayTitle.add("");
                                                }
                                                // id книги
                                                String id = "";
                                                // The book id comes from the block's own id
                                                // attribute. Failing that, it comes from the id of
                                                // the first child div of the title block with
                                                // "_desc" removed, so "b42_desc" gives "b42". The id
                                                // is reused below to find the description.
                                                try {
                                                    id = li.attr("id");
                                                } catch (final Exception ignore){}
                                                if (!TextUtils.isEmpty(id)){
                                                    arrayId.add(id);
                                                } else {
                                                    Element idDiv = null;
                                                    try {
                                                        idDiv = li.selectFirst("div._3dc935 > div");
                                                    } catch (final Exception ignore){}
                                                    if (idDiv != null){
                                                        String descId = "";
                                                        try {
                                                            descId = idDiv.attr("id");
                                                        } catch (final Exception ignore){}
                                                        if (!TextUtils.isEmpty(descId)){
                                                            id = descId.replace("_desc", "");
                                                            arrayId.add(id);
                                                        } else arrayId.add("");
                                                    } else arrayId.add("");
                                                }
                                                String bookHref = "";
                                                try {
                                                    // If there is no matching link, the exception is
                                                    // ignored and bookHref stays "", so "" is stored
                                                    // below.
                                                    bookHref = li.select("a._bce453").first().attr("href");
                                                } catch (final Exception e){
                                                }
                                                try {
                                                    if (!TextUtils.isEmpty(bookHref)){
                                                        arrayHrev.add(changeUrl(bookHref));
                                                    } else arrayHrev.add("");
                                                } catch (final Exception e){
                                                    arrayHrev.add("");
                                                }
                                                try {
                                                    // Elements.attr returns the src of the first
                                                    // matching image that has one, or "" when none has
                                                    // it; changeUrl keeps "" unchanged.
                                                    arrayHrefImage.add(changeUrl(li.select("img").attr("src")));
                                                } catch (final Exception e){
                                                    arrayHrefImage.add("");
                                                }
                                                try {
                                                    // находим основной раздел
                                                    final Element category = li.select("div._680f12").last().select("a").first();
                                                    arrayHrefRazdel1.add(changeUrl(category.attr("href")));
                                                    arrayRazdel1.add(category.text());
                                                } catch (final Exception e){
                                                    arrayHrefRazdel1.add("");
                                                    arrayRazdel1.add("");
                                                }
                                                // автор, чтец и серия
                                                try {
                                                    // Each link is classified by a substring of its
                                                    // href, checked in order: "seri" means series,
                                                    // "auth" means author, "read" means reader. A href
                                                    // matching several substrings takes the first. If
                                                    // two links fall into one kind, the later one
                                                    // overwrites the earlier one.
                                                    final Elements anchors = li.select("div._eeab32 > a");
                                                    if (anchors != null && !anchors.isEmpty()){
                                                        String seriesTitle = "";
                                                        String seriesHref = "";
                                                        String autor = "";
                                                        String autorHref = "";
                                                        String deklamator = "";
                                                        String deklamatorHref = "";
                                                        for (final Iterator<Element> a = anchors.iterator(); a.hasNext(); ){
                                                            final Element anchor = a.next();
                                                            String href = "";
                                                            try {
                                                                href = anchor.attr("href");
                                                            } catch (final Exception ignore){}
                                                            try {
                                                                if (!TextUtils.isEmpty(href) && href.contains("seri")) {
                                                                    seriesHref = changeUrl(href);
                                                                    seriesTitle = anchor.text();
                                                                } else if (!TextUtils.isEmpty(href) && href.contains("auth")) {
                                                                    autorHref = changeUrl(href);
                                                                    autor = anchor.text();
                                                                } else if (!TextUtils.isEmpty(href) && href.contains("read")) {
                                                                    deklamatorHref = changeUrl(href);
                                                                    deklamator = anchor.text();
                                                                }
                                                            } catch (final Exception ignore){}
                                                        }
                                                        // Every branch adds exactly one value to each of
                                                        // these ten lists, keeping indexes aligned. The
                                                        // second author and second reader slots are always
                                                        // "" here.
                                                        arrayAutor.add(autor);
                                                        arrayAutorHref.add(autorHref);
                                                        arrayAutor2.add("");
                                                        arrayAutor2Href.add("");
                                                        arrayDeklamator2.add("");
                                                        arrayDeklamator2Href.add("");
                                                        arrayDeklamator.add(deklamator);
                                                        arrayDeklamatorHref.add(deklamatorHref);
                                                        arrayHrefRazdel.add(seriesHref);
                                                        arrayRazdel.add(seriesTitle);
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
                                                } catch (final Exception e){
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
                                                    // Trace for "(20ч. 16 мин.)": brackets and spaces
                                                    // are removed, giving "20ч.16мин.". Neither regex
                                                    // matches, "ч." becomes ":" and "мин." is dropped,
                                                    // giving "20:16", which is stored as "20:16:00". "45
                                                    // мин." matches the first regex and becomes
                                                    // "0:45:00"; "3 ч." matches the second and becomes
                                                    // "3:00:00".
                                                    String time = li.select("span._08dd3a").first().text();
                                                    if (!TextUtils.isEmpty(time)){
                                                        try {
                                                            time = time.replace("(", "").replace(")", "");
                                                        } catch (final Exception ignore){}
                                                        try {
                                                            // (20ч. 16 мин.)
                                                            time = time.replace(" ", "").replaceAll("^(\\d+)мин\\.$", "0:$1").replaceAll("ч\\.$", ":00").replace("ч.", ":").replace("мин.", "");
                                                        } catch (final Exception ignore){}
                                                        if (!TextUtils.isEmpty(time)) {
                                                            try {
                                                                time = time.trim();
                                                            } catch (final Exception ignore){}
                                                            arrayTime.add(time + ":00");
                                                        } else arrayTime.add("");
                                                    } else arrayTime.add("");
                                                } catch (final Exception e){
                                                    arrayTime.add("");
                                                }
                                                // описание спрятано в спойлер с id книги
                                                Element spoiler_description = null;
                                                // The description sits in a div whose id is the book
                                                // id plus "_desc". Without an id no lookup is made
                                                // and "" is stored.
                                                if (!TextUtils.isEmpty(id)) {
                                                    try {
                                                        spoiler_description = li.selectFirst("div#" + id + "_desc");
                                                    } catch (final Exception ignore){}
                                                    if (spoiler_description != null && spoiler_description.hasText()) {
                                                        try {
                                                            arrayOpis.add(spoiler_description.text());
                                                        } catch (final Exception e){
                                                            arrayOpis.add("");
                                                        }
                                                    } else arrayOpis.add("");
                                                } else arrayOpis.add("");
                                                // A likes count of "0" is stored as "", the same as
                                                // a missing count; the same rule applies to dislikes
                                                // below.
                                                String plus = "";
                                                try {
                                                    final Element likesElement = li.selectFirst("[data-type=likes]");
                                                    if (likesElement != null && likesElement.hasText())
                                                        plus = likesElement.text();
                                                } catch (final Exception ignore){}
                                                if (!TextUtils.isEmpty(plus) && plus.equals("0") || TextUtils.isEmpty(plus))
                                                    plus = "";
                                                arrayPlus.add(plus);
                                                String minus = "";
                                                try {
                                                    final Element dislikesElement = li.selectFirst("[data-type=dislikes]");
                                                    if (dislikesElement != null && dislikesElement.hasText()){
                                                        minus = dislikesElement.text();
                                                    }
                                                } catch (final Exception ignore){}
                                                if (!TextUtils.isEmpty(minus) && minus.equals("0") || TextUtils.isEmpty(minus))
                                                    minus = "";
                                                arrayMinus.add(minus);
                                    }
                                } catch (final Exception e){
                                    // A failure anywhere in the book loop sets the parse error.
                                    // The titles already collected are still returned.
                                    error = content.getResources().getString(R.string.parse_error);
                                }
                            } else error = content.getResources().getString(R.string.error_site);
                        } else error = content.getResources().getString(R.string.error_site);
            } catch (final SocketTimeoutException | HttpStatusException | UnknownHostException | ConnectException | ConnectionShutdownException e){
                // Timeouts, HTTP status errors, unknown hosts and refused or shut-down connections
                // all map to the site error; every other exception maps to error_se.
                error = content.getResources().getString(R.string.error_site);
            } catch (final Exception e){
                error = content.getResources().getString(R.string.error_se);
            }
        // Only arrayTitle is returned, and its size is the number of books. onPostExecute reads
        // the other nineteen lists as fields of this same task.
        return arrayTitle;
    }

    // событие в главном потоке после выполнения фоновой операции
    @Override
    public void onPostExecute(final ArrayList arrayTitle) {
        // Runs on the main thread. For a later page it first removes the null placeholder, then
        // appends the new books and calls setLoaded so the adapter can ask for the next page. For
        // the first page it fills the list and sets the adapter again. When the first page gave no
        // titles and no error was shown, a site-error toast is shown.
        content.setTitle(content.getString(R.string.New_Books));
        // Если виден gifImageView, делаем не видимым
        if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE)
            gifImageView.setVisibility(View.GONE);
        if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE)
            numberProgressBar.setVisibility(View.GONE);
        // убираем индикатор обновления страницы
        if (swipeRefreshLayout != null) {
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (final Exception ignore){}
        }
        // Shown whenever error is set, even if some books were parsed.
        if (error != null && !error.isEmpty()) {
            // Ошибка
            final Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
            // The toast is centered with white text on a red background. Styling sits in a try
            // block, so if the toast views cannot be styled the toast is still shown unstyled.
            toast.setGravity(Gravity.CENTER, 0, 0);
            try {
                final TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                final View toastView = toast.getView();
                if (toastMessage != null && toastView != null){
                    toastMessage.setTextColor(Color.WHITE);
                    try {
                        // setTextAlignment exists only from API 17 on.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } catch (final Exception ignore){}
                    toastView.setBackgroundColor(Color.RED);
                }
            } catch (final Exception ignore){}
            toast.show();
        }
        // Если номер страницы больше 1
        if (currentPage > 1){
            // убираем пустой элемент
            if (listItems.size() > 0) listItems.remove(listItems.size() - 1);
            // notify
            mAdapter2.notifyItemRemoved(listItems.size());
            // добавляем item'ы в список
            for (int i = 0; i < arrayTitle.size(); i++) {
                // The placeholder was the last row, so after removing it its old index equals
                // listItems.size(), which is the index passed to notifyItemRemoved. Each book is
                // then built with arguments in RecyclerItem's constructor order, all taken from
                // index i. A row whose construction throws is skipped.
                try {
                    listItems.add(new RecyclerItem(
                            (String) arrayRazdel1.get(i),
                            (String) arrayHrefRazdel1.get(i),
                            (String) arrayPlus.get(i),
                            (String) arrayMinus.get(i),
                            (String) arrayTime.get(i),
                            (String) arrayAutorHref.get(i),
                            (String) arrayAutor2Href.get(i),
                            (String) arrayDeklamatorHref.get(i),
                            (String) arrayDeklamator2Href.get(i),
                            (String) arrayId.get(i),
                            (String) arrayRazdel.get(i),
                            (String) arrayHrefRazdel.get(i),
                            (String) arrayAutor.get(i),
                            (String) arrayAutor2.get(i),
                            (String) arrayOpis.get(i),
                            (String) arrayDeklamator.get(i),
                            (String) arrayDeklamator2.get(i),
                            (String) arrayHrefImage.get(i),
                            (String) arrayHrev.get(i),
                            (String) arrayTitle.get(i)
                    ));
                    mAdapter2.notifyItemInserted(listItems.size() - 1);
                } catch (final Exception ignore){}
            }
            // An empty later page rolls currentPage back. Example: a failed page 3 leaves
            // currentPage at 2, so the next scroll asks for page 3 again.
            if (arrayTitle.size() == 0) currentPage = currentPage - 1;
            // Marks loading as finished so the adapter can fire the load-more callback again.
            mAdapter2.setLoaded();
        } else if (arrayTitle.size() > 0){
            // первая страница, если список не пуст
            for (int i = 0; i < arrayTitle.size(); i++) {
                try {
                    // Built exactly as in the later-page branch, except that there is no
                    // placeholder to remove first.
                    listItems.add(new RecyclerItem(
                            (String) arrayRazdel1.get(i),
                            (String) arrayHrefRazdel1.get(i),
                            (String) arrayPlus.get(i),
                            (String) arrayMinus.get(i),
                            (String) arrayTime.get(i),
                            (String) arrayAutorHref.get(i),
                            (String) arrayAutor2Href.get(i),
                            (String) arrayDeklamatorHref.get(i),
                            (String) arrayDeklamator2Href.get(i),
                            (String) arrayId.get(i),
                            (String) arrayRazdel.get(i),
                            (String) arrayHrefRazdel.get(i),
                            (String) arrayAutor.get(i),
                            (String) arrayAutor2.get(i),
                            (String) arrayOpis.get(i),
                            (String) arrayDeklamator.get(i),
                            (String) arrayDeklamator2.get(i),
                            (String) arrayHrefImage.get(i),
                            (String) arrayHrev.get(i),
                            (String) arrayTitle.get(i)
                    ));
                    mAdapter2.notifyItemInserted(listItems.size() - 1);
                } catch (final Exception ignore){}
            }
            // установим список книг на страницу
            mAdapter2.setSample(listItems);
            // добавим адаптер
            listRazdel.setAdapter(mAdapter2);
            try {
                // Reapplies the current mode to the adapter after setAdapter.
                mAdapter2.setChange(change);
            } catch (final Exception ignore){}
        } else if (error == null || error.isEmpty()) {
            // An empty first page with no error shown above ends up here.
            error = content.getResources().getString(R.string.error_site);
            // Ошибка
            final Toast toast = Toast.makeText(content, error, Toast.LENGTH_LONG);
            // Styled the same way as the error toast above.
            toast.setGravity(Gravity.CENTER, 0, 0);
            try {
                final TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                final View toastView = toast.getView();
                if (toastMessage != null && toastView != null){
                    toastMessage.setTextColor(Color.WHITE);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } catch (final Exception ignore){}
                    toastView.setBackgroundColor(Color.RED);
                }
            } catch (final Exception ignore){}
            toast.show();
        }
    }
}
}
