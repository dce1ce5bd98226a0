/*
 * Loads books stored in a local Realm file and shows them in a RecyclerView, either as a grid or
 * as a single column, for a section chosen by the "razdel" argument (favourites, reading list or
 * play list). onCreateView picks the layout manager and builds the Realm configuration and title.
 * It attaches either a plain or a selectable adapter and, when listItems is still empty, fills it
 * in an asynchronous Realm transaction whose success callback hands the rows to the adapter.
 * listItems holds the rows in their shown order, listItemsTemp keeps the load order, and change
 * holds the grid/column format shared through Apps.change. With the selectable adapter, clicks
 * open an ActionMode whose callback deletes or selects rows, and on the play list the sort spinner
 * reorders listItems through sortChange.
 */
package ru.calvinix.app.fragment;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.R;
import ru.calvinix.app.adapter.RecyclerAdapterBooks;
import ru.calvinix.app.adapter.RecyclerAdapterBooksSelect;
import ru.calvinix.app.adapter.RecyclerItem;
import ru.calvinix.app.helper.Util;
import ru.calvinix.app.model.book;
import ru.calvinix.app.utils.Apps;

/**
 * A simple {@link Fragment} subclass.
 */
public class listBook extends Fragment {

    /**
     * Section key read from the "razdel" argument; the code handles "favorit_list", "read_list"
     * and "play_list", and a missing or empty value is replaced by "read_list" in onCreateView.
     */
    public String razdel;
    /**
     * Default shared preferences, set in onCreateView only when the activity is available; most
     * uses check it for null first.
     */
    public SharedPreferences pm;
    /**
     * Activity captured in onCreateView and used as the Context for layout managers, adapters,
     * titles and the action mode.
     */
    public FragmentActivity content;
    public RecyclerView listRazdel;
    /**
     * Plain adapter; onCreateView creates either this one or mAdapter, never both, and code that
     * pushes rows tries this one first.
     */
    public RecyclerAdapterBooks mAdapter2;
    /**
     * Selectable adapter, created only when the "selectadapter" preference is true; only this
     * adapter gets click listeners and the action mode.
     */
    public RecyclerAdapterBooksSelect mAdapter;
    /**
     * Realm configuration for "read_list_news.realm"; every section builds the same one and only
     * differs in how its rows are filtered.
     */
    public RealmConfiguration myConfig;
    /**
     * Loading overlay, hidden once loading finishes, fails, or is skipped because rows already
     * exist.
     */
    public RelativeLayout gifImageView;
    public TextView numberProgressBar;
    /**
     * Format flag: true gives a vertical LinearLayoutManager (one column), false a
     * GridLayoutManager; it is re-read from Apps.change before each use.
     */
    public boolean change = false;
    /**
     * Column format menu item, kept so onOptionsItemSelected can swap its icon after toggling the
     * format.
     */
    public MenuItem menuItem = null;
    /**
     * Sort spinner; visible only in the play list section and only once rows exist.
     */
    public AppCompatSpinner spinner;
    /**
     * Sort labels; the position of each label is the case number sortChange runs (0 load order, 1
     * title, 2 progress, 3 duration, 4 first author, 5 first reader, 6 reverse).
     */
    public ArrayList arrayListSort = new ArrayList();
    /**
     * Rows currently shown; when it is already filled as onCreateView runs, the Realm load is
     * skipped and this list is handed back to the adapter.
     */
    public List<RecyclerItem> listItems = new ArrayList<>();
    /**
     * Copy of the rows taken when the load succeeds; sortChange case 0 restores the load order
     * from it.
     */
    public List<RecyclerItem> listItemsTemp = new ArrayList<>();
    /**
     * View mode number passed to both adapter constructors: 9 by default, 10 for favourites, 14
     * for the play list.
     */
    public int main = 9;
    /**
     * Last spinner position applied; it starts at 0 to match setSelection(0), so the first
     * selection callback at position 0 sorts nothing.
     */
    public int posi = 0;
    /**
     * Row for the book whose URL equals the "lastreadinghttp" preference; it is kept out of the
     * loop and inserted at index 0 afterwards, so it heads the list exactly once.
     */
    public RecyclerItem temp = null;
    public ActionModeCallback actionModeCallback;
    /**
     * Active action mode, or null when none; enableActionMode starts one only while this is null
     * and onDestroyActionMode resets it.
     */
    public ActionMode actionMode;

    public listBook() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives onCreateOptionsMenu or onOptionsItemSelected,
        // so the column format toggle would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each of these ids has to be in the menu the activity inflates, since the found items are
        // used without a null check; settings, exit and column format are shown, search, filter
        // and last book hidden.
        MenuItem view = menu.findItem(R.id.action_settings);
        view.setVisible(true);
        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(false);
        MenuItem filter_action = menu.findItem(R.id.action_recycler_filter);
        filter_action.setVisible(false);
        MenuItem exit_action = menu.findItem(R.id.action_exit);
        exit_action.setVisible(true);
        MenuItem last_action = menu.findItem(R.id.action_last_book);
        last_action.setVisible(false);
        MenuItem format_action = menu.findItem(R.id.action_column_format);
        format_action.setVisible(true);

        // The column format item is kept in a field so onOptionsItemSelected can change its icon
        // later without access to the menu.
        try {//получаем ссылку на пункт
            menuItem = menu.findItem(R.id.action_column_format);
        } catch (Exception e) {

        }
        //Меняем иконку в зависимости от формата
        if (menuItem != null) {
            // The icon follows the current format: the column icon while the list is a single
            // column (change true), the stream icon while it is a grid.
            if (change) {
                try {
                    //меняем иконку
                    menuItem.setIcon(R.drawable.ic_view_column_grey600_24dp);
                } catch (Exception es) {

                }
            } else {
                try {
                    //меняем иконку
                    menuItem.setIcon(R.drawable.ic_view_stream_grey600_24dp);
                } catch (Exception es) {

                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The activity can be null if the fragment is not attached; later steps check content
        // where they can, but the adapter construction requires it.
        content = getActivity();

        // The section key comes only from the arguments bundle; without arguments razdel keeps its
        // old value or stays null.
        Bundle args = getArguments();
        if (args != null) {
            razdel = args.getString("razdel");
        }

        if (content != null) {
            pm = PreferenceManager.getDefaultSharedPreferences(content);
        }

        // главная разметка фрагмента
        View view = inflater.inflate(R.layout.book_list, container, false);

        // Lookup the recyclerview in fragment layout
        listRazdel = view.findViewById(R.id.list_book);

        // The format comes from the static Apps.change, which onOptionsItemSelected writes when
        // the user toggles it, so a new view opens in the last chosen format.
        try {
            change = Apps.change;
        } catch (Exception es) {

        }

        // Grid branch. The column count is parsed from the "grid_columns" string (default "-1"),
        // which has to hold a decimal integer, and is replaced by a width-based count when it is
        // -1 or when "grid_columns_automatic_detection" is true (its default). For example, "3"
        // with auto detection off gives 3 columns, and with auto detection on the width-based
        // value wins.
        if (!change) {
            //число колонок в списке
            int cols = 2;
            if (pm != null) {
                cols = Integer.parseInt(pm.getString("grid_columns", "-1"));
                //обработка автоопределения
                if (cols == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    cols = Util.getInstance().getGridColumnSizeFromWidth(content);
                }
            } else {
                cols = Util.getInstance().getGridColumnSizeFromWidth(content);
            }

            listRazdel.setLayoutManager(new GridLayoutManager(content, cols));
        } else {
            // Single column branch: a vertical linear list, the layout that change == true stands
            // for everywhere in this class.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(content);
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            listRazdel.setLayoutManager(mLayoutManager);
        }

        // Row changes never resize the RecyclerView itself, so it can skip re-measuring its own
        // bounds on updates.
        listRazdel.setHasFixedSize(true);

        // The spinner exists in every section's layout but is wired only for the play list; other
        // sections hide it.
        spinner = view.findViewById(R.id.spinnerSort);
        if (!TextUtils.isEmpty(razdel) && razdel.equals("play_list")) {
            // A list still to be loaded gets the spinner in onSuccess, so no sort runs while the
            // load fills listItems.
            spinner.setVisibility(listItems.isEmpty() ? View.GONE : View.VISIBLE);
            //Получаем наш список
            if (arrayListSort.size() > 0) {
                // The labels are kept in the field across view re-creations, so a second
                // onCreateView reuses them instead of adding the seven labels again.
                if (content != null) {
                    ArrayAdapter<String> adapterSort = new ArrayAdapter<String>(content, R.layout.spinner_item, arrayListSort);
                    spinner.setAdapter(adapterSort);
                }
            } else {
                // The order of these labels fixes which sortChange case each spinner position
                // triggers, so a new option must be added here and as a case in sortChange at the
                // same index.
                arrayListSort.add("По дате");
                arrayListSort.add("По имени");//1
                arrayListSort.add("По прогрессу");//2
                arrayListSort.add("По продолжительности");//3
                arrayListSort.add("По автору");//4
                arrayListSort.add("По чтецу");//5
                arrayListSort.add("Реверс (Поменять местами)");//6
                if (content != null) {
                    ArrayAdapter<String> adapterSort = new ArrayAdapter<String>(content, R.layout.spinner_item, arrayListSort);
                    spinner.setAdapter(adapterSort);
                }
            }

            // Selecting position 0 before the listener is set keeps the spinner on the load order;
            // a later callback for position 0 does nothing while posi is also 0.
            try {
                spinner.setSelection(0);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0,
                                               View arg1, int position, long arg3) {

                        // Only a new position triggers a sort. When the position equals posi and
                        // is 6, sortChange(6) runs again and reverses the current order once more.
                        if (posi != position) {
                            posi = position;

                            try {
                                //Сортируем согласно конпкам спинера
                                sortChange(posi);
                            } catch (Exception es) {

                            }

                        } else if (position == 6) {
                            try {
                                //Сортируем согласно конпкам спинера
                                sortChange(posi);
                            } catch (Exception es) {

                            }

                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
            } catch (Exception es) {

            }

        } else {
            // Favourites and reading list never show the sort spinner.
            spinner.setVisibility(View.GONE);
        }

        //получаем ссылку на вьюху отображения прогресс бара
        numberProgressBar = view.findViewById(R.id.progress_text);
        //Подключаем вьюху колеса загрузки
        gifImageView = view.findViewById(R.id.layout_loading);

        // Each section sets the view mode, builds the Realm configuration and sets the activity
        // title. The section key also decides, inside the load transaction, which books become
        // rows.
        if (razdel != null && !razdel.isEmpty()) {

            switch (razdel) {
                case "favorit_list":
                    // Favourites use view mode 10 and the same Realm file as the other sections;
                    // the filtering by favourite keys happens in the transaction.
                    main = 10;
                    try {
                        // If the builder throws, Realm.init is called with the activity and the
                        // build is retried; if that fails too, myConfig stays unset and the
                        // Realm.getInstance call below fails into its catch.
                        myConfig = new RealmConfiguration.Builder()
                                .name("read_list_news.realm")
                                .build();
                    } catch (Exception es) {
                        try {
                            Realm.init(content);
                            myConfig = new RealmConfiguration.Builder()
                                    .name("read_list_news.realm")
                                    .build();
                        } catch (Exception es2) {

                        }
                    }
                    if (content != null) {
                        titleList = content.getResources().getString(R.string.play_list_title);
                        try {
                            content.setTitle(titleList);
                        } catch (Exception es) {

                        }
                    }
                    break;
                case "read_list":
                    try {
                        myConfig = new RealmConfiguration.Builder()
                                .name("read_list_news.realm")
                                .build();
                    } catch (Exception es) {
                        try {
                            Realm.init(content);
                            myConfig = new RealmConfiguration.Builder()
                                    .name("read_list_news.realm")
                                    .build();
                        } catch (Exception es2) {

                        }
                    }
                    if (content != null) {
                        titleList = content.getResources().getString(R.string.read_list);
                        try {
                            content.setTitle(titleList);
                        } catch (Exception es) {

                        }
                    }
                    break;
                case "play_list":
                    // The play list uses view mode 14; its rows get a progress value in the
                    // transaction, and only this section builds rows with it.
                    main = 14;
                    try {
                        myConfig = new RealmConfiguration.Builder()
                                .name("read_list_news.realm")
                                .build();
                    } catch (Exception es) {
                        try {
                            Realm.init(content);
                            myConfig = new RealmConfiguration.Builder()
                                    .name("read_list_news.realm")
                                    .build();
                        } catch (Exception es2) {

                        }
                    }
                    if (content != null) {
                        titleList = content.getResources().getString(R.string.play_list_list);
                        try {
                            content.setTitle(titleList);
                        } catch (Exception es) {

                        }
                    }
                    break;
            }

        } else {
            // A missing section falls back to the reading list, so the transaction's default
            // branch lists every stored book.
            razdel = "read_list";
            try {
                myConfig = new RealmConfiguration.Builder()
                        .name("read_list_news.realm")
                        .build();
            } catch (Exception es) {
                try {
                    Realm.init(content);
                    myConfig = new RealmConfiguration.Builder()
                            .name("read_list_news.realm")
                            .build();
                } catch (Exception es2) {

                }
            }
            if (content != null) {
                titleList = content.getResources().getString(R.string.read_list);
                try {
                    content.setTitle(titleList);
                } catch (Exception es) {

                }
            }
        }

        // The selectable adapter needs the "selectadapter" preference to be present and true;
        // otherwise the plain adapter is used. Objects.requireNonNull throws here if the activity
        // is null.
        if (pm != null && pm.contains("selectadapter") && pm.getBoolean("selectadapter", false)) {
            mAdapter = new RecyclerAdapterBooksSelect(listRazdel, main, Objects.requireNonNull(content),
                    content.getSupportFragmentManager());
            try {
                mAdapter.setChange(change);
            } catch (Exception e) {

            }
            // Attach the adapter to the recyclerview to populate items
            listRazdel.setAdapter(mAdapter);
        } else {
            // Create adapter passing in the sample user data
            mAdapter2 = new RecyclerAdapterBooks(listRazdel, main,
                    Objects.requireNonNull(content), content.getSupportFragmentManager());
            // The adapter is told the current format so its item layout matches the layout manager
            // chosen above.
            try {
                mAdapter2.setChange(change);
            } catch (Exception e) {

            }
            // Attach the adapter to the recyclerview to populate items
            listRazdel.setAdapter(mAdapter2);
        }


        //Если адаптер пустой попытаемся его заполнить
        if (listItems.size() == 0) {

            // Declared before the try so the catch for a failed async start can still close the
            // instance.
            Realm realm = null;

            try {
                //Получаем реалм
                realm = Realm.getInstance(myConfig);
                // realm is assigned twice (null, then getInstance), so it is not effectively
                // final; this copy is what the anonymous callbacks below capture in order to close
                // the instance.
                Realm realmCopy = realm;

                // The async start gets its own try, so a failure there hides the loading views and
                // closes the Realm opened just above.
                try {
                    realmCopy.executeTransactionAsync(new Realm.Transaction() {
                        // Realm runs this body on a background thread with its own Realm instance
                        // (the parameter shadows the outer one) and delivers OnSuccess or OnError
                        // on the thread that started it. The body fills listItems and temp and
                        // reads pm on that background thread.
                        @Override
                        public void execute(Realm realm) {

                            //Если реалм активен
                            if (!realm.isEmpty()) {
                                //запрос
                                RealmResults<book> realmResults =
                                        realm.where(book.class).findAll();
                                //Берем последние добавленые
                                int count = realmResults.size();

                                // Walks the results from the end: for count = 3, i = 1, 2, 3 reads
                                // indices 2, 1, 0, so the last stored book becomes the first row.
                                for (int i = 1; i <= count; i++) {

                                    book item = realmResults.get(count - i);

                                    if (item != null) {

                                        // The duration text is normalised to "HH:MM:00" when it
                                        // can be parsed. Two-digit padding makes the text order in
                                        // sortChange case 3 match length for values below 100
                                        // hours, for example "02:05:00" against "10:00:00".
                                        String time = item.getTime();

                                        if (!TextUtils.isEmpty(time)) {
                                            try {
                                                // All whitespace is removed first, so "2 ч. 5 мин."
                                                // becomes "2ч.5мин." before the hours and minutes
                                                // are cut out.
                                                time = time.replaceAll("\\s+", "");
                                            } catch (Exception es) {

                                            }
                                        }

                                        if (!TextUtils.isEmpty(time)) {

                                            // Hours form: hours are the text before the first "ч",
                                            // and minutes are the text between "ч." and the last
                                            // "мин". For "2ч.5мин." that gives hours "2", then
                                            // "02", and minutes from index 3 up to index 4, so
                                            // "5", then "05", and time becomes "02:05:00".
                                            if (time.contains("ч")) {

                                                String hours = "";

                                                try {
                                                    hours = time.substring(0, time.indexOf("ч"));
                                                } catch (Exception es) {

                                                }

                                                if (!TextUtils.isEmpty(hours)) {
                                                    try {
                                                        hours = hours.trim();
                                                    } catch (Exception es) {

                                                    }
                                                }

                                                if (!TextUtils.isEmpty(hours)) {
                                                    try {
                                                        hours = hours.replaceAll("\\s+", "");
                                                    } catch (Exception es) {

                                                    }
                                                }

                                                // Only single digits are padded; longer hour text is
                                                // kept as it is.
                                                if (!TextUtils.isEmpty(hours) && hours.length() == 1) {
                                                    hours = "0" + hours;
                                                }

                                                String minuty = "";

                                                // Without any "м" the minutes stay empty, so an
                                                // hours-only value like "3ч." keeps its stripped
                                                // form instead of becoming "HH:MM:00".
                                                if (time.contains("м")) {

                                                    try {
                                                        minuty = time.substring(time.indexOf("ч.") + 2, time.lastIndexOf("мин"));
                                                    } catch (Exception es) {

                                                    }
                                                }

                                                if (!TextUtils.isEmpty(minuty)) {
                                                    try {
                                                        minuty = minuty.trim();
                                                    } catch (Exception es) {

                                                    }
                                                }

                                                if (!TextUtils.isEmpty(minuty)) {
                                                    try {
                                                        minuty = minuty.replaceAll("\\s+", "");
                                                    } catch (Exception es) {

                                                    }
                                                }

                                                if (!TextUtils.isEmpty(minuty) && minuty.length() == 1) {
                                                    minuty = "0" + minuty;
                                                }

                                                // Both parts are needed; if either is empty, time
                                                // keeps the whitespace-free text from above.
                                                if (!TextUtils.isEmpty(hours) && !TextUtils.isEmpty(minuty)) {
                                                    time = hours + ":" + minuty + ":00";
                                                }

                                            } else if (time.contains("м")) {

                                                // Minutes-only form: everything before the last "м"
                                                // is the minute count, so "45мин." becomes "45" and
                                                // time becomes "00:45:00", while "7мин." gives
                                                // "00:07:00".
                                                String minuty = "";

                                                try {
                                                    minuty = time.substring(0, time.lastIndexOf("м"));
                                                } catch (Exception es) {

                                                }

                                                if (!TextUtils.isEmpty(minuty)) {
                                                    try {
                                                        minuty = minuty.trim();
                                                    } catch (Exception es) {

                                                    }
                                                }

                                                if (!TextUtils.isEmpty(minuty)) {
                                                    try {
                                                        minuty = minuty.replaceAll("\\s+", "");
                                                    } catch (Exception es) {

                                                    }
                                                }

                                                if (!TextUtils.isEmpty(minuty) && minuty.length() == 1) {
                                                    minuty = "0" + minuty;
                                                }

                                                if (!TextUtils.isEmpty(minuty)) {
                                                    time = "00:" + minuty + ":00";
                                                }

                                            }
                                        }

                                        //если избранное
                                        switch (razdel) {
                                            // Favourites: a book becomes a row only if the
                                            // preferences hold a "<key>_favorite" entry for it,
                                            // under the plain key or the newline-ended key; other
                                            // books are skipped.
                                            case "favorit_list":

                                                String favoriteId = "";
                                                String namefail = item.getId();
                                                String favoriteUrl = item.getUrlBook();

                                                // The key id is the trimmed book id. Without one it
                                                // falls back to the last path segment of the book
                                                // URL ("a/b/c" gives "c"), and to the whole URL when
                                                // that segment is empty. If both id and URL are
                                                // empty, favoriteId stays "".
                                                if (namefail != null && !namefail.isEmpty()) {
                                                    favoriteId = namefail.trim();
                                                } else if (favoriteUrl != null && !favoriteUrl.isEmpty()) {

                                                    namefail = "";

                                                    try {
                                                        namefail = favoriteUrl.substring(favoriteUrl.lastIndexOf("/") + 1);
                                                    } catch (Exception es) {

                                                    }

                                                    if (!TextUtils.isEmpty(namefail)) {
                                                        favoriteId = namefail.trim();
                                                    } else if (!TextUtils.isEmpty(favoriteUrl)) {
                                                        favoriteId = favoriteUrl;
                                                    }
                                                }


                                                String favoriteIdTemp = "";

                                                // favoriteIdTemp is always favoriteId plus a newline, because it
                                                // starts empty. The second favourite lookup below
                                                // uses that form of the key.
                                                if (TextUtils.isEmpty(favoriteIdTemp)) {
                                                    favoriteIdTemp = favoriteId.trim() + "\n";
                                                }

                                                // Falls back to the stored duration when the
                                                // normalised text ended up empty.
                                                if (TextUtils.isEmpty(time)) {
                                                    time = item.getTime();
                                                }

                                                // The plain key is tried first and the newline form
                                                // only when the plain one has no entry, so a book is
                                                // never added twice here. The book matching
                                                // "lastreadinghttp" goes to temp instead of the
                                                // list; if several match, the last one processed,
                                                // which is the lowest result index, stays.
                                                if (!favoriteId.isEmpty() && pm != null && pm.contains(favoriteId + "_favorite")) {

                                                    try {
                                                        if (pm.contains("lastreadinghttp") && pm.getString("lastreadinghttp", "").equals(favoriteUrl)) {
                                                            temp = new RecyclerItem(item.getCategoryBook(), item.getUrlCategoryBook(), item.getCountPlus(), item.getCountMinus(), time, item.getAutor1Href(), item.getAutor2Href(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getId(), item.getCikle(), item.getUrlCikle(), item.getAutor1(), item.getAutor2(), item.getKratkoeOpisanie(), item.getDeklamator1(), item.getDeklamator2(), item.getUrlImage(), item.getUrlBook(), item.getTitleBook());
                                                        } else {
                                                            listItems.add(new RecyclerItem(item.getCategoryBook(), item.getUrlCategoryBook(), item.getCountPlus(), item.getCountMinus(), time, item.getAutor1Href(), item.getAutor2Href(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getId(), item.getCikle(), item.getUrlCikle(), item.getAutor1(), item.getAutor2(), item.getKratkoeOpisanie(), item.getDeklamator1(), item.getDeklamator2(), item.getUrlImage(), item.getUrlBook(), item.getTitleBook()));
                                                        }
                                                    } catch (Exception es) {

                                                    }

                                                } else if (!favoriteIdTemp.isEmpty() && pm != null && pm.contains(favoriteIdTemp + "_favorite")) {

                                                    try {
                                                        if (pm.contains("lastreadinghttp") && pm.getString("lastreadinghttp", "").equals(favoriteUrl)) {
                                                            temp = new RecyclerItem(item.getCategoryBook(), item.getUrlCategoryBook(), item.getCountPlus(), item.getCountMinus(), time, item.getAutor1Href(), item.getAutor2Href(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getId(), item.getCikle(), item.getUrlCikle(), item.getAutor1(), item.getAutor2(), item.getKratkoeOpisanie(), item.getDeklamator1(), item.getDeklamator2(), item.getUrlImage(), item.getUrlBook(), item.getTitleBook());
                                                        } else {
                                                            listItems.add(new RecyclerItem(item.getCategoryBook(), item.getUrlCategoryBook(), item.getCountPlus(), item.getCountMinus(), time, item.getAutor1Href(), item.getAutor2Href(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getId(), item.getCikle(), item.getUrlCikle(), item.getAutor1(), item.getAutor2(), item.getKratkoeOpisanie(), item.getDeklamator1(), item.getDeklamator2(), item.getUrlImage(), item.getUrlBook(), item.getTitleBook()));
                                                        }
                                                    } catch (Exception es) {

                                                    }
                                                }

                                                break;
                                            // Play list: rows are built only for books with saved
                                            // playback ("_songPosit") and no "_delete" marker, and
                                            // each row carries a progress percentage.
                                            case "play_list":

                                                String namefailt = item.getId();
                                                String playUrl = item.getUrlBook();
                                                String playId = "";

                                                // The key is built exactly as for favourites:
                                                // trimmed id, else the URL's last path segment, else
                                                // the whole URL.
                                                if (namefailt != null && !namefailt.isEmpty()) {
                                                    playId = namefailt.trim();
                                                } else if (playUrl != null && !playUrl.isEmpty()) {

                                                    String urlTail = "";

                                                    try {
                                                        urlTail = playUrl.substring(playUrl.lastIndexOf("/") + 1);
                                                    } catch (Exception es) {

                                                    }

                                                    if (!TextUtils.isEmpty(urlTail)) {
                                                        playId = urlTail.trim();
                                                    } else if (!TextUtils.isEmpty(playUrl)) {
                                                        playId = playUrl;
                                                    }

                                                }


                                                // playIdTemp is the newline-ended key used by the
                                                // second lookup, the same scheme as favoriteIdTemp.
                                                String playIdTemp = "";

                                                if (TextUtils.isEmpty(playIdTemp)) {
                                                    // playIdTemp always ends up as playId plus "\n", since it
                                                    // starts empty.
                                                    playIdTemp = playId.trim() + "\n";
                                                }

                                                // Rows need a "<playId>_songPosit" entry and no
                                                // "<playId>_delete" entry; the later branch tries
                                                // the newline-ended key for the position and episode
                                                // lookups but still checks the delete marker under
                                                // the plain key.
                                                if (!playId.isEmpty() && pm != null && pm.contains(playId + "_songPosit")
                                                        && !TextUtils.isEmpty(playId) && !pm.contains(playId + "_delete")) {

                                                    float proc = 0.0f;
                                                    float max = 0.0f;
                                                    String normalProc = "";

                                                    // Progress needs a "_songList" entry; without it
                                                    // proc stays 0 and the row gets an empty progress
                                                    // string.
                                                    if (pm.contains(playId + "_songList")) {

                                                        try {
                                                            // The saved value is treated as a zero-based episode
                                                            // index, so adding 1 gives the number of episodes
                                                            // reached; a value of another type throws inside the
                                                            // try and proc stays 0.
                                                            proc = pm.getInt(playId + "_songList", 0) + 1.0f;
                                                        } catch (Exception es) {

                                                        }

                                                        //получаем чиcло серий
                                                        try {
                                                            // The episode count is the size of the book's Realm
                                                            // list; if reading it fails, max stays 0 and no
                                                            // percentage is computed.
                                                            max = item.getRealmList().size();
                                                        } catch (Exception es) {

                                                        }
                                                    }

                                                    //Если нажали воспроизведено
                                                    if (proc >= 1.0f && max > 0.0f) {
                                                        //Если все серии воспроизведены
                                                        if (proc == max) {
                                                            // Reaching the last episode gives "100". For
                                                            // example, with 12 episodes a saved index of 11
                                                            // gives proc 12 == max.
                                                            normalProc = "100";
                                                        } else if (max > proc) {
                                                            // A partial value is rounded to whole percent: a
                                                            // saved index of 2 gives proc 3, and 3 / 12 * 100 =
                                                            // 25, so "25". When proc is above max, neither
                                                            // branch runs and the progress stays empty.
                                                            float quest = proc / max * 100.0f;
                                                            try {
                                                                normalProc = "" + Math.round(quest);
                                                            } catch (Exception es) {

                                                            }

                                                        }
                                                    }

                                                    if (TextUtils.isEmpty(normalProc)) {
                                                        normalProc = "";
                                                    }

                                                    if (TextUtils.isEmpty(time)) {
                                                        time = item.getTime();
                                                    }

                                                    // The last-read book again goes to temp, not the
                                                    // list; the progress string is the third argument of
                                                    // the longer RecyclerItem constructor.
                                                    try {
                                                        //Если это последнее читаемое
                                                        if (pm.contains("lastreadinghttp") && pm.getString("lastreadinghttp", "").equals(playUrl)) {
                                                            temp = new RecyclerItem(item.getCategoryBook(), item.getUrlCategoryBook(), normalProc, item.getCountPlus(), item.getCountMinus(), time, item.getAutor1Href(), item.getAutor2Href(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getId(), item.getCikle(), item.getUrlCikle(), item.getAutor1(), item.getAutor2(), item.getKratkoeOpisanie(), item.getDeklamator1(), item.getDeklamator2(), item.getUrlImage(), item.getUrlBook(), item.getTitleBook());
                                                        } else {
                                                            listItems.add(new RecyclerItem(item.getCategoryBook(), item.getUrlCategoryBook(), normalProc, item.getCountPlus(), item.getCountMinus(), time, item.getAutor1Href(), item.getAutor2Href(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getId(), item.getCikle(), item.getUrlCikle(), item.getAutor1(), item.getAutor2(), item.getKratkoeOpisanie(), item.getDeklamator1(), item.getDeklamator2(), item.getUrlImage(), item.getUrlBook(), item.getTitleBook()));
                                                        }
                                                    } catch (Exception es) {

                                                    }

                                                } else if (!playIdTemp.isEmpty() && pm != null && pm.contains(playIdTemp + "_songPosit")
                                                        && !TextUtils.isEmpty(playId) && !pm.contains(playId + "_delete")) {

                                                    float proc = 0.0f;
                                                    float max = 0.0f;
                                                    String normalProc = "";

                                                    // Same progress rule as above, read from the
                                                    // newline-ended keys.
                                                    if (pm.contains(playIdTemp + "_songList")) {

                                                        try {
                                                            proc = pm.getInt(playIdTemp + "_songList", 0) + 1.0f;
                                                        } catch (Exception es) {

                                                        }

                                                        //получаем чиcло серий
                                                        try {
                                                            max = item.getRealmList().size();
                                                        } catch (Exception es) {

                                                        }
                                                    }

                                                    //Если нажали воспроизведено
                                                    if (proc >= 1.0f && max > 0.0f) {
                                                        //Если все серии воспроизведены
                                                        if (proc == max) {
                                                            normalProc = "100";
                                                        } else if (max > proc) {
                                                            float quest = proc / max * 100.0f;
                                                            try {
                                                                normalProc = "" + Math.round(quest);
                                                            } catch (Exception es) {

                                                            }

                                                        }
                                                    }

                                                    if (TextUtils.isEmpty(normalProc)) {
                                                        normalProc = "";
                                                    }

                                                    if (TextUtils.isEmpty(time)) {
                                                        time = item.getTime();
                                                    }

                                                    try {
                                                        //Если это последнее читаемое
                                                        if (pm.contains("lastreadinghttp") && pm.getString("lastreadinghttp", "").equals(playUrl)) {
                                                            temp = new RecyclerItem(item.getCategoryBook(), item.getUrlCategoryBook(), normalProc, item.getCountPlus(), item.getCountMinus(), time, item.getAutor1Href(), item.getAutor2Href(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getId(), item.getCikle(), item.getUrlCikle(), item.getAutor1(), item.getAutor2(), item.getKratkoeOpisanie(), item.getDeklamator1(), item.getDeklamator2(), item.getUrlImage(), item.getUrlBook(), item.getTitleBook());
                                                        } else {
                                                            listItems.add(new RecyclerItem(item.getCategoryBook(), item.getUrlCategoryBook(), normalProc, item.getCountPlus(), item.getCountMinus(), time, item.getAutor1Href(), item.getAutor2Href(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getId(), item.getCikle(), item.getUrlCikle(), item.getAutor1(), item.getAutor2(), item.getKratkoeOpisanie(), item.getDeklamator1(), item.getDeklamator2(), item.getUrlImage(), item.getUrlBook(), item.getTitleBook()));
                                                        }
                                                    } catch (Exception es) {

                                                    }

                                                }

                                                break;
                                            // Reading list (and any section key without its own
                                            // case): every stored book is listed with no
                                            // filtering, and temp is never set here.
                                            default:

                                                if (TextUtils.isEmpty(time)) {
                                                    time = item.getTime();
                                                }

                                                try {
                                                    //Добавляем в список
                                                    listItems.add(new RecyclerItem(item.getCategoryBook(), item.getUrlCategoryBook(), item.getCountPlus(), item.getCountMinus(), time, item.getAutor1Href(), item.getAutor2Href(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getId(), item.getCikle(), item.getUrlCikle(), item.getAutor1(), item.getAutor2(), item.getKratkoeOpisanie(), item.getDeklamator1(), item.getDeklamator2(), item.getUrlImage(), item.getUrlBook(), item.getTitleBook()));
                                                } catch (Exception es) {

                                                }

                                                break;
                                        }
                                    }

                                }

                                // The last-read row, held back during the loop, is put at index 0
                                // so it appears first and only once.
                                if (temp != null) {
                                    try {//помещаем в начало списка
                                        listItems.add(0, temp);
                                    } catch (Exception ec) {

                                    }

                                }
                            }

                        }
                    }, new Realm.Transaction.OnSuccess() {
                        // Runs on the calling thread after the transaction commits: it shows the
                        // spinner for a non-empty play list, snapshots the load order, hands the
                        // rows to the adapter and hides the loading views. It also closes the
                        // Realm instance opened in onCreateView, as OnError and the catch blocks
                        // below do.
                        @Override
                        public void onSuccess() {
                            // An empty result leaves the adapter untouched and hides the spinner
                            // instead.
                            if (listItems.size() > 0) {

                                //Только для плей листа
                                if (!TextUtils.isEmpty(razdel) && razdel.equals("play_list")) {
                                    if (spinner != null) {
                                        spinner.setVisibility(View.VISIBLE);
                                    }
                                }

                                try {
                                    // A separate copy, so in-place sorts on listItems never
                                    // disturb the load order that sortChange case 0 restores.
                                    listItemsTemp = new ArrayList<>(listItems);
                                } catch (Exception es) {

                                }

                                // The existing adapter receives the rows; a new plain adapter is
                                // created only when neither adapter exists.
                                if (mAdapter2 != null) {
                                    mAdapter2.setSample(listItems);
                                } else if (mAdapter != null) {
                                    mAdapter.setSample(listItems);
                                } else {
                                    // Create adapter passing in the sample user data
                                    mAdapter2 = new RecyclerAdapterBooks(listRazdel, main,
                                            Objects.requireNonNull(content), content.getSupportFragmentManager());
                                    // Attach the adapter to the recyclerview to populate items
                                    listRazdel.setAdapter(mAdapter2);
                                    mAdapter2.setSample(listItems);
                                    try {
                                        mAdapter2.setChange(change);
                                    } catch (Exception e) {

                                    }
                                }
                            } else {
                                if (spinner != null) {
                                    spinner.setVisibility(View.GONE);
                                }
                            }

                            //скрываем на всякий случай вьюху всплывающей подсказки
                            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                                // Hidden on success and on an empty result alike, since loading
                                // has ended either way.
                                gifImageView.setVisibility(View.GONE);
                            }

                            //скрываем какой то прогресс бар при необходимости
                            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE) {
                                numberProgressBar.setVisibility(View.GONE);
                            }

                            //Если реалм активен
                            if (!realmCopy.isClosed()) {
                                //закрываем
                                realmCopy.close();
                            }

                        }
                    }, new Realm.Transaction.OnError() {
                        // A failed transaction adds no rows but still hides the loading views and
                        // closes the Realm instance so it does not stay open.
                        @Override
                        public void onError(Throwable error) {

                            //скрываем на всякий случай вьюху всплывающей подсказки
                            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                                gifImageView.setVisibility(View.GONE);
                            }

                            //скрываем какой то прогресс бар при необходимости
                            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE) {
                                numberProgressBar.setVisibility(View.GONE);
                            }

                            //Если реалм активен
                            if (!realmCopy.isClosed()) {
                                //закрываем
                                realmCopy.close();
                            }

                        }
                    });
                } catch (Exception es) {

                    //скрываем на всякий случай вьюху всплывающей подсказки
                    if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                        // The async call itself threw, so no callback will run; this path has to
                        // do the cleanup that OnSuccess and OnError would have done.
                        gifImageView.setVisibility(View.GONE);
                    }

                    //скрываем какой то прогресс бар при необходимости
                    if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE) {
                        numberProgressBar.setVisibility(View.GONE);
                    }

                    //Если реалм активен
                    if (realm != null && !realm.isClosed()) {
                        //закрываем
                        realm.close();
                    }

                }

            } catch (Exception es) {

                //скрываем на всякий случай вьюху всплывающей подсказки
                if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                    // Realm.getInstance failed, so there is no instance to close and only the
                    // loading views are hidden.
                    gifImageView.setVisibility(View.GONE);
                }

                //скрываем какой то прогресс бар при необходимости
                if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE) {
                    numberProgressBar.setVisibility(View.GONE);
                }

            }

        } else {

            //скрываем на всякий случай вьюху всплывающей подсказки
            if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.GONE);
            }

            //скрываем какой то прогресс бар при необходимости
            if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE) {
                numberProgressBar.setVisibility(View.GONE);
            }

            // Rows already exist from an earlier load on this fragment instance, so they are
            // handed to the new adapter without reading Realm again.
            if (mAdapter2 != null) {
                mAdapter2.setSample(listItems);
            } else if (mAdapter != null) {
                mAdapter.setSample(listItems);
            } else {
                // Create adapter passing in the sample user data
                mAdapter2 = new RecyclerAdapterBooks(listRazdel, main,
                        Objects.requireNonNull(content), content.getSupportFragmentManager());
                // Attach the adapter to the recyclerview to populate items
                listRazdel.setAdapter(mAdapter2);
                mAdapter2.setSample(listItems);
                try {
                    mAdapter2.setChange(change);
                } catch (Exception e) {

                }
            }

        }

        // Only the selectable adapter has selection and action mode; with the plain adapter
        // neither the click listener nor actionModeCallback is set.
        if (mAdapter != null) {
            mAdapter.setOnClickListener(new RecyclerAdapterBooksSelect.OnClickListener() {
                @Override
                public void onItemClick(View view, RecyclerItem obj, int position) {
                    // A tap toggles a row only while something is already selected; a long press
                    // always toggles, which is how a selection starts.
                    if (mAdapter.getSelectedItemCount() > 0) {
                        //enable Action Mode
                        enableActionMode(position);
                    }
                }

                @Override
                public void onItemLongClick(View view, RecyclerItem obj, int pos) {
                    try {
                        //enable Action Mode
                        enableActionMode(pos);
                    } catch (Exception e) {

                    }
                }

            });

            // The callback is created only here, so enableActionMode depends on the selectable
            // adapter being in use.
            actionModeCallback = new ActionModeCallback(this);

        }

        return view;
    }

    /**
     * Drives the contextual delete bar; it keeps the fragment and casts it back to listBook to
     * reach deleteInboxes, mAdapter and actionMode, and reads content from the enclosing instance.
     */
    class ActionModeCallback implements ActionMode.Callback {

        private  final Fragment fragment;

        ActionModeCallback(Fragment fragment){
            this.fragment = fragment;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The system bar turns grey while the mode is active; onDestroyActionMode sets it back
            // to white.
            Util.setSystemBarColor(content, R.color.grey_60);
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu never changes while the mode is open, so returning false tells the
            // framework nothing was updated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Both delete items pass their number (1 or 2) to the adapter's removal calls,
                // then close the mode, which clears the selection.
                case R.id.delete_one:

                    ((listBook) fragment).deleteInboxes(1);
                    mode.finish();
                    return true;

                case R.id.delete_two:

                    ((listBook) fragment).deleteInboxes(2);
                    mode.finish();
                    return true;

                // Select all keeps the mode open and shows the new selected count as its title.
                case R.id.select_all:

                    if (((listBook) fragment).mAdapter != null) {
                        ((listBook) fragment).mAdapter.allSelections();

                        int count = ((listBook) fragment).mAdapter.getSelectedItemCount();

                        ((listBook) fragment).actionMode.setTitle(String.valueOf(count));
                        //update mode
                        ((listBook) fragment).actionMode.invalidate();
                    }

                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the selection and nulling actionMode lets the next enableActionMode start a
            // fresh mode; the bar colour is restored only when the selectable adapter exists.
            if (((listBook) fragment).mAdapter != null) {
                ((listBook) fragment).mAdapter.clearSelections();
                ((listBook) fragment).actionMode = null;
                Util.setSystemBarColor(content, R.color.white);
            }
        }
    }

    /**
     * Removes the selected rows through the adapter, passing v through to its removal calls, and
     * does nothing without the selectable adapter.
     */
    final void deleteInboxes(int v) {

        if(mAdapter != null) {

            int count = mAdapter.getItemCount();

            // When every row is selected, one removeAll replaces the per-row removals, and the
            // spinner is hidden because nothing is left to sort.
            if(count == mAdapter.getSelectedItems().size()){
                mAdapter.removeAll(v);
                if(spinner != null){
                    spinner.setVisibility(View.GONE);
                }
            }else{

                List items = mAdapter.getSelectedItems();

                // Walks the selected positions from the end of the list; when they are ascending
                // this removes higher positions first, so lower ones stay valid. For example, [1,
                // 4] removes 4 and then 1.
                for (int i = items.size() - 1; i >= 0; i--) {

                    try {
                        int pos = (Integer) items.get(i);
                        mAdapter.removeData(v, pos);
                    } catch (Exception es) {

                    }

                }

                // One full refresh after all removals, rather than one notification per row.
                try {
                    mAdapter.notifyDataSetChanged();
                } catch (Exception es) {

                }
            }

        }
    }

    /**
     * Starts the contextual mode on first use and toggles the row at the position given by the
     * click.
     */
    final void enableActionMode(int position) {
        if (actionMode == null) {
            try {
                actionMode = content.startActionMode(actionModeCallback);
            } catch (Exception es) {

            }

        }
        toggleSelection(position);
    }

    /**
     * Toggles the row and either ends the mode when nothing is left selected (onDestroyActionMode
     * then clears state) or shows the count as the mode's title.
     */
    private void toggleSelection(int position) {
        if (mAdapter != null) {
            mAdapter.toggleSelection(position);
            int count = mAdapter.getSelectedItemCount();

            if (count == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(String.valueOf(count));
                actionMode.invalidate();
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Finishing the mode here stops it from outliving the list it selects rows in.
        if (actionMode != null) {
            try {
                actionMode.finish();
            } catch (Exception es) {

            }
        }

    }

    /**
     * Title for the activity, set in onCreateView and set again on each onResume.
     */
    public String titleList = "";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //обработка нажатий
        switch (item.getItemId()) {

            // Toggles between grid and single column: it re-reads Apps.change, flips it, writes it
            // back, swaps the layout manager, tells the active adapter and swaps the menu icon.
            case R.id.action_column_format:

                try {
                    change = Apps.change;
                } catch (Exception es) {

                }

                // Grid to single column: a vertical LinearLayoutManager replaces the grid.
                if (!change) {

                    change = true;

                    try {
                        Apps.change = change;
                    } catch (Exception es) {

                    }

                    try {
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(content);
                        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                        listRazdel.setLayoutManager(mLayoutManager);
                        listRazdel.setHasFixedSize(true);
                        if (mAdapter2 != null) {
                            mAdapter2.setChange(change);
                        } else if (mAdapter != null) {
                            mAdapter.setChange(change);
                        }
                    } catch (Exception es) {

                    }

                } else {

                    // Single column to grid, with the same column count rules as onCreateView;
                    // cols stays 2 only when no activity is attached.
                    change = false;

                    try {
                        Apps.change = change;
                    } catch (Exception es) {

                    }

                    //число колонок в списке
                    int cols = 2;
                    if (pm != null && getActivity() != null) {
                        cols = Integer.parseInt(pm.getString("grid_columns", "-1"));
                        //обработка автоопределения
                        if (cols == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                            cols = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                        }
                    } else if (getActivity() != null) {
                        cols = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                    }

                    try {
                        listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), cols));
                        listRazdel.setHasFixedSize(true);
                        if (mAdapter2 != null) {
                            mAdapter2.setChange(change);
                        } else if (mAdapter != null) {
                            mAdapter.setChange(change);
                        }
                    } catch (Exception es) {

                    }

                }

                //Меняем иконку в зависимости от формата
                if (menuItem != null) {
                    if (change) {
                        try {
                            //меняем иконку
                            menuItem.setIcon(R.drawable.ic_view_column_grey600_24dp);
                        } catch (Exception es) {

                        }
                    } else {
                        try {
                            //меняем иконку
                            menuItem.setIcon(R.drawable.ic_view_stream_grey600_24dp);
                        } catch (Exception es) {

                        }
                    }
                }

                break;
        }
        // Handling falls through to the superclass for every item, including the format toggle.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs when the fragment is sent a configuration change; only the grid is rebuilt, since the
     * width-based column count can differ after rotation, while the single column layout is left
     * as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        try {
            change = Apps.change;
        } catch (Exception es) {

        }

        if (!change) {

            //число колонок в списке
            int cols = 2;
            // The grid uses the same rule as onCreateView: "grid_columns" unless it is -1 or auto
            // detection is on, in which case the count comes from the current width.
            if (pm != null && getActivity() != null) {
                cols = Integer.parseInt(pm.getString("grid_columns", "-1"));
                //обработка автоопределения
                if (cols == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    cols = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
            } else if (getActivity() != null) {
                cols = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }

            try {
                listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), cols));
            } catch (Exception es) {

            }

        }

        super.onConfigurationChanged(newConfig);

    }

    /**
     * Refreshes the title and bar colours on every resume, restarts the app when the "dark_theme"
     * preference no longer matches MainActivity.darkTheme, and puts the play list spinner back on
     * its first position.
     */
    @Override
    public void onResume() {
        super.onResume();
        //устанавливаем заголовок
        content.setTitle(titleList);
        MainActivity activity;
        // The cast assumes the host is a MainActivity.
        if ((activity = (MainActivity) getActivity()) != null) {
            activity.setColorToBars();
        }
        if (pm != null) {
            boolean dark_theme = pm.getBoolean("dark_theme", false);
            if (MainActivity.darkTheme != dark_theme) {
                Util.getInstance().restartApp(getActivity());
            }
        }

        //Только для плей листа
        if (!TextUtils.isEmpty(razdel) && razdel.equals("play_list")) {
            //При запуске приложения возвращаем на дефолтный спинер
            if (spinner != null) {
                // Selecting position 0 fires the listener, and when posi was non-zero
                // sortChange(0) restores the load order.
                try {
                    spinner.setSelection(0);
                } catch (Exception es) {

                }

            }

        }
    }

    /**
     * Reorders listItems for spinner position pos and hands the list to whichever adapter exists;
     * cases 1 to 6 sort the current list in place, so they build on the previous order.
     */
    final void  sortChange (int pos){
        switch (pos){
            case 0:

                // Restoring is skipped when no snapshot exists, meaning nothing was loaded.
                if(listItemsTemp != null && !listItemsTemp.isEmpty()) {

                    try {
                        // Rows deleted since the load leave the saved order too. A copy is taken
                        // so later in-place sorts never change the saved snapshot.
                        listItemsTemp.retainAll(listItems);
                        listItems = new ArrayList<>(listItemsTemp);
                    } catch (Exception es) {

                    }

                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }
                }

                break;
            case 1:
                try {
                    // Case 1: by title, ignoring letter case, from A to Z.
                    Collections.sort(listItems, (p1, p2) -> p1.getTitle().toLowerCase().compareTo(p2.getTitle().toLowerCase()));

                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }

                } catch (Exception es) {

                }
                break;
            case 2:
                try {
                    // Case 2: by progress, highest first; text that does not parse as an integer
                    // counts as 0. For example, "100", "" and "25" end up as "100", "25", "".
                    Collections.sort(listItems, (p1, p2) -> {

                        int int_p1 = 0;
                        try {
                            int_p1 = Integer.parseInt(p1.getLoadprocent());
                        } catch (Exception es) {

                        }
                        int int_p2 = 0;
                        try {
                            int_p2 = Integer.parseInt(p2.getLoadprocent());
                        } catch (Exception es) {

                        }

                        // Equal values return 0, so the stable sort keeps their earlier relative
                        // order.
                        if (int_p2 == int_p1) {
                            return 0;
                        }
                        return int_p2 < int_p1 ? -1 : 1;
                    });

                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }

                } catch (Exception es) {

                }
                break;
            case 3:
                try {
                    // Case 3: duration text compared in descending order; with padded "HH:MM:00"
                    // values this puts the longest first, for example "10:00:00" before
                    // "02:05:00".
                    Collections.sort(listItems, (p1, p2) -> p2.getTime().toLowerCase().compareTo(p1.getTime().toLowerCase()));

                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }

                } catch (Exception es) {

                }
                break;
            case 4:
                try {
                    // Case 4: by first author, ignoring letter case, from A to Z.
                    Collections.sort(listItems, (p1, p2) -> p1.getAutor1().toLowerCase().compareTo(p2.getAutor1().toLowerCase()));

                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }

                } catch (Exception es) {

                }
                break;
            case 5:
                try {
                    // Case 5: by first reader, ignoring letter case, from A to Z.
                    Collections.sort(listItems, (p1, p2) -> p1.getDeklamator1().toLowerCase().compareTo(p2.getDeklamator1().toLowerCase()));

                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }

                } catch (Exception es) {

                }
                break;

            case 6:
                try {
                    // Case 6: flips whatever order the list has now, so after case 1 the titles
                    // run from Z to A.
                    Collections.reverse(listItems);

                    if (mAdapter2 != null) {
                        mAdapter2.setSample(listItems);
                    } else if (mAdapter != null) {
                        mAdapter.setSample(listItems);
                    }

                } catch (Exception es) {

                }
                break;
        }
    }
}
