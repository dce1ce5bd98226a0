/*
 * Shows a paged list of book cards scraped from a site page whose address arrives in the fragment
 * arguments, laid out as a grid or as a single-column list. onCreateView reads the arguments and
 * sets up the sort spinner, the refresh gesture and the RecyclerView, then starts AsyncTaskHelper.
 * Its doInBackground downloads and parses one page into parallel lists, and its onPostExecute
 * turns them into RecyclerItem rows in listItems. Paging state lives in page and currentPage: the
 * first fetch reads the total page count, and the adapter's load-more callback raises currentPage
 * and starts another task. The grid or list choice is shared with other screens through
 * Apps.change and is reapplied on configuration changes and from the view menu item.
 */
package ru.calvinix.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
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
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.R;
import ru.calvinix.app.adapter.OnLoadMoreListener;
import ru.calvinix.app.adapter.RecyclerAdapterBooks;
import ru.calvinix.app.adapter.RecyclerItem;
import ru.calvinix.app.helper.Navigator;
import ru.calvinix.app.helper.Util;
import ru.calvinix.app.utils.Apps;

/**
 * Instances are created empty and configured through arguments with the keys "href", "title" and
 * an optional "razdel"; the spinner handlers below build new instances the same way.
 */
public class detailFragment  extends Fragment {
    /**
     * Set together with page on the first fetch: true when no usable pagination was found.
     * onLoadMore reads it only once page exceeds 1, by which time it has been assigned.
     */
    public Boolean onepage;
    /**
     * Spinner labels kept on the fragment instance, so a recreated view reuses them instead of
     * adding the labels a second time.
     */
    public ArrayList arrayListSort= new ArrayList();
    public RecyclerAdapterBooks mAdapter2;
    /**
     * Address of the list page. A leading slash is expanded in doInBackground, which writes the
     * full address back here.
     */
    public String http;
    public String title;

    public RecyclerView listRazdel;
    public RelativeLayout gifImageView;
    public TextView numberProgressBar;
    public FragmentManager fragmentManager;
    /**
     * Total number of pages, read from the last pagination link on the first fetch; 1 means a
     * single page or that no count was found.
     */
    public int page=1;
    /**
     * Optional section label from the arguments. It is handed to the adapter through setTemrzdel
     * and passed on to the popularity fragment.
     */
    public String razdel="";
    /**
     * Page most recently requested. onLoadMore raises it, and onPostExecute lowers it again when a
     * later page came back empty.
     */
    public int currentPage=1;
    /**
     * Message from the last fetch; empty means success. doInBackground resets it before each
     * request, and onPostExecute shows any non-empty value as a toast.
     */
    public String error = "";
    /**
     * Rows shown by the adapter, owned by the fragment so they survive view recreation. A trailing
     * null entry stands for the loading row while a further page is being fetched.
     */
    public final List listItems = new ArrayList();
    public FragmentActivity content;
    public SwipeRefreshLayout swipeRefreshLayout;
    public SharedPreferences pm;
    /**
     * Set when the address contains "/reader"; it enables the first button and openOtziv.
     */
    public boolean declam=false;
    /**
     * Set when the address contains "/author" but not "/reader"; it has the same effect with a
     * different button label.
     */
    public boolean autor=false;
    /**
     * Local copy of Apps.change: true selects the single-column LinearLayoutManager, false the
     * grid.
     */
    public boolean change=false;
    public MenuItem menuItem=null;
    /**
     * Extra query parameter appended to every request when non-empty; nothing in this class
     * assigns it.
     */
    public String sort = "";
    public detailFragment() {
    }

    final String changeUrl(String url){
        String result;
        result=url.trim();
        if(!result.startsWith("http")) {
            // The "//" exclusion keeps protocol-relative values out of this branch, since they
            // also start with "/".
            if(result.startsWith("/") && !result.startsWith("//")){
                result="https://pda.izib.uk"+result;
            }
            else if(result.startsWith("//")){
               result= "https:" + result;
            }
        }
        return result;
    }

    /**
     * Recomputes the grid column count after rotation or resize, but only in grid mode; the
     * single-column layout needs no change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Reads the shared layout flag first, so a switch made on another screen is honoured
            // here.
            change= Apps.change;}
        catch (Exception e){}

        if (!change) {
            int columnSize=2;
            if(pm!=null&&(getActivity())!=null) {
                // "grid_columns" holds the column count as an integer string, with "-1" meaning
                // none chosen. Automatic detection is on by default and overrides any stored
                // value, so with default settings the count always comes from the screen width
                // through Util.
                String gridColnm = pm.getString("grid_columns", "-1");
                assert gridColnm != null;
                columnSize = Integer.parseInt(gridColnm);
                if (columnSize == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    columnSize = Util.getInstance().getGridColumnSizeFromWidth((getActivity()));
                }
            }
            else  if(getActivity()!=null){
                columnSize =Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }
            try {

                // Wrapped because listRazdel is still null if the view was never created.
                listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), columnSize));
           } catch (Exception e) {
               // Ошибка при настройке макета списка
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
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        // The items are looked up in the menu inflated by the host activity. This screen shows
        // play, the extra-details action and the view toggle, and hides the others.
        menu.findItem(R.id.action_play).setVisible(true);
        menu.findItem(R.id.about_app).setVisible(false);
        menu.findItem(R.id.action_book_about).setVisible(false);
        menu.findItem(R.id.action_detail_extra).setVisible(true);
        menu.findItem(R.id.favorits).setVisible(false);
        menu.findItem(R.id.view).setVisible(true);

        // Kept so onOptionsItemSelected can update the icon after a toggle.
        try {menuItem=menu.findItem(R.id.view);}
        catch (Exception e){}
        if(menuItem!=null) {
            // The icon reflects the current mode: the module icon while the list is single-column,
            // the stream icon while it is a grid.
            if (change) {
                try {
                    menuItem.setIcon(R.drawable.ic_view_module_24dp);
                } catch (Exception e) {}
            }
        else {
            try { menuItem.setIcon(R.drawable.ic_view_stream_24dp);
            }
            catch (Exception e) {}
        }
        }



        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout
        View result = inflater.inflate(R.layout.recycler_view, container, false);
        // content is the host activity, captured once. The preferences and the fragment manager
        // both come from it and stay null if the fragment is not attached.
        content = getActivity();
        if (content != null) {
            pm = PreferenceManager.getDefaultSharedPreferences(content);
            fragmentManager = content.getSupportFragmentManager();
        }
        // The arguments decide the whole screen: "href" is the page to scrape and "title" the
        // toolbar title.
        Bundle args = getArguments();
        if (args != null) {
            http = args.getString("href");
            title = args.getString("title");
            try {
                razdel = args.getString("razdel");
            } catch (Exception e) {
            }
            if (content != null) {
                content.setTitle(title);
            }

        }

        // "/reader" is checked first, so an address containing both parts marks only declam.
        if (!TextUtils.isEmpty(http)&&http.contains("/reader")) declam=true;
        else if (!TextUtils.isEmpty(http)&&http.contains("/author")) autor=true;
        Button bt=result.findViewById(R.id.firstbutton);
        if(declam&&bt!=null) {
            bt.setVisibility(View.VISIBLE);
            // Both buttons open the same dialog with the flag false; only the label differs on
            // author pages.
            bt.setOnClickListener(v -> openOtziv(false));
        }
       else if (bt!=null&&autor){
           bt.setVisibility(View.VISIBLE);
            bt.setText(R.string.podrobnee);
            bt.setOnClickListener(v -> openOtziv(false));
        }
       else if(bt!=null) bt.setVisibility(View.GONE);
        AppCompatSpinner spinner = result.findViewById(R.id.sort);


        swipeRefreshLayout = result.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh discards everything loaded so far and refetches from page one. The
        // progress views are shown again because the previous onPostExecute hid them.
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    if (gifImageView != null)
                        if (gifImageView.getVisibility() == View.GONE)
                            gifImageView.setVisibility(View.VISIBLE);
                    if (numberProgressBar != null) {
                        if (numberProgressBar.getVisibility() == View.GONE)
                            numberProgressBar.setVisibility(View.VISIBLE);

                    }
                    // The adapter gets a fresh empty list rather than listItems itself, so the old
                    // rows disappear before the task refills listItems.
                    if (!listItems.isEmpty()) {
                        try {
                        listItems.clear();
                    }catch (Exception e){}
                        try {
                        mAdapter2.setSample(new ArrayList());
                    }
                        catch (Exception e){}
                    }

                    // Resetting both counters makes doInBackground take the first-page path, which
                    // reads the page count again.
                    page = 1;
                    currentPage=1;
                    new  AsyncTaskHelper().execute();
                }
        );
        // Only the top-level genre list gets this spinner. Position 0 is the list already shown,
        // and positions 1 to 8 open other lists.
        if(!TextUtils.isEmpty(http)&&http.equals("https://pda.izib.uk/genre1")) {
            spinner.setVisibility(View.VISIBLE);
            // The labels are added only once per fragment instance; a recreated view reuses the
            // existing list.
            if (arrayListSort.size() > 0) {
                if(content!=null)
                    spinner.setAdapter(new ArrayAdapter(content, R.layout.sort_layout, arrayListSort));
            } else {
                // Label order must match the switch cases in onItemSelected below: index 1 opens
                // the popularity list, and indexes 2 to 8 open subcategory addresses.
                arrayListSort.add("Фантастика, фэнтези");
                arrayListSort.add("По популярности");
                arrayListSort.add("Любовное Фэнтези");
                arrayListSort.add("ЛитРПГ");
                arrayListSort.add("Попаданцы");
                arrayListSort.add("S.T.A.L.K.E.R.");
                arrayListSort.add("S-T-I-K-S");
                arrayListSort.add("Метро 2033");
                arrayListSort.add("Этногенез");
                if(content!=null)
                    spinner.setAdapter(new ArrayAdapter(content, R.layout.sort_layout, arrayListSort));

            }

            try {
                // Selecting 0 before attaching the listener, together with the position check
                // below, keeps the first selection callback from navigating away.
                spinner.setSelection(0);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, final View itemSelected, int selectedItemPosition, long selectedId) {

                        // Position 0 is the current list, so it does nothing; the spinner fires
                        // this callback for it when first laid out.
                        if (selectedItemPosition > 0) {
                            Fragment baseListFragment = new detailFragment();
                            Bundle bundle = new Bundle();
                            switch (selectedItemPosition) {
                                case 1:
                                    // Popularity sorting is handled by ListPopularCategoryBooks,
                                    // which receives the same address, title and section as this
                                    // fragment.
                                    ListPopularCategoryBooks listpop = new ListPopularCategoryBooks();
                                    Bundle bndl = new Bundle();
                                    bndl.putString("href", http);
                                    bndl.putString("title", title);
                                    if (!TextUtils.isEmpty(razdel)) bndl.putString("razdel", razdel);
                                    listpop.setArguments(bndl);
                                    // commitAllowingStateLoss lets the replacement go through even
                                    // after the activity state has been saved. If the activity is
                                    // later restored from that state, the change can be lost.
                                    fragmentManager.beginTransaction().replace(R.id.fragment_container, listpop)
                                            .commitAllowingStateLoss();
                                    break;
                                // Each subcategory case builds a new detailFragment with its own
                                // address and title and replaces this one under the tag
                                // "detailnew". The new address contains "genre1?sub", so that
                                // instance shows no spinner and pages with "&p=".
                                case 2:
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=3");
                                    bundle.putString("title", "Любовное Фэнтези");
                                    baseListFragment.setArguments(bundle);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_container, baseListFragment, "detailnew")
                                            .commitAllowingStateLoss();
                                    break;
                                case 3:
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=2");
                                    bundle.putString("title", "ЛитРПГ");
                                    baseListFragment.setArguments(bundle);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_container, baseListFragment, "detailnew")
                                            .commitAllowingStateLoss();
                                    break;

                                case 4:
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=1");
                                    bundle.putString("title", "Попаданцы");
                                    baseListFragment.setArguments(bundle);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_container, baseListFragment, "detailnew")
                                            .commitAllowingStateLoss();
                                    break;
                                case 5:
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=4");
                                    bundle.putString("title", "S.T.A.L.K.E.R.");
                                    baseListFragment.setArguments(bundle);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_container, baseListFragment, "detailnew")
                                            .commitAllowingStateLoss();
                                    break;
                                case 6:
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=5");
                                    bundle.putString("title", "S-T-I-K-S");
                                    baseListFragment.setArguments(bundle);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_container, baseListFragment, "detailnew")
                                            .commitAllowingStateLoss();
                                    break;
                                case 7:
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=7");
                                    bundle.putString("title", "Метро 2033");
                                    baseListFragment.setArguments(bundle);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_container, baseListFragment, "detailnew")
                                            .commitAllowingStateLoss();
                                    break;


                                case 8:
                                    bundle.putString("href", "https://pda.izib.uk/genre1?subcategory=6");
                                    bundle.putString("title", "Этногенез");
                                    baseListFragment.setArguments(bundle);
                                    fragmentManager.beginTransaction().replace(R.id.fragment_container, baseListFragment, "detailnew")
                                            .commitAllowingStateLoss();
                                    break;

                            }
                        }
                    }


                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Ничего не делать
                    }
                });
            }
            catch (Exception e){}

        }
        else if ( !TextUtils.isEmpty(http)&&!http.startsWith("https://pda.izib.uk/genre1?sub")&&http.startsWith("https://pda.izib.uk/genre")) {
            // Other genre pages, except subcategory pages, get a two-entry spinner. Position 0
            // keeps the date order shown here, and position 1 opens the same address in
            // ListPopularCategoryBooks.
            spinner.setVisibility(View.VISIBLE);
            if (arrayListSort.size() > 0) {
                if(content!=null)
                    spinner.setAdapter(new ArrayAdapter(content, R.layout.sort_layout, arrayListSort));
            } else {
                arrayListSort.add("По дате");
                arrayListSort.add("По популярности");
                if(content!=null)
                    spinner.setAdapter(new ArrayAdapter(content, R.layout.sort_layout, arrayListSort));
            }
            try {
                spinner.setSelection(0);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, final View itemSelected, int selectedItemPosition, long selectedId) {
                        // Any position above 0 opens the popularity view; only two positions exist
                        // here.
                        if (selectedItemPosition > 0) {
                            Fragment baseListFragment = new ListPopularCategoryBooks();

                            Bundle bundle = new Bundle();
                            bundle.putString("href", http);
                            bundle.putString("title", title);
                            if (!TextUtils.isEmpty(razdel)) bundle.putString("razdel", razdel);
                            baseListFragment.setArguments(bundle);
                            fragmentManager.beginTransaction().replace(R.id.fragment_container, baseListFragment)
                                    .commitAllowingStateLoss();
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Ничего не делать
                    }
                });
            }catch (Exception e){}
        }
        else
            spinner.setVisibility(View.GONE);

        numberProgressBar = result.findViewById(R.id.numberProgressBar);
        gifImageView = result.findViewById(R.id.gifImageView);

        // The layout manager and adapter below are both attached to this RecyclerView.
        listRazdel = result.findViewById(R.id.list);


        try {
            // The shared flag decides the initial layout, so a mode chosen on another screen
            // carries over here.
            change= Apps.change;}
        catch (Exception e){}

        if (!change) {
            // Same column rule as onConfigurationChanged: a stored count applies only when it is
            // not -1 and automatic detection is switched off. For example, a stored "3" with
            // detection off gives three columns; otherwise Util derives the count from the screen
            // width.
            int columnSize =2;
            if (pm != null) {
                String gridColnm = pm.getString("grid_columns", "-1");
                assert gridColnm != null;
                columnSize =   Integer.parseInt(gridColnm);
                if (columnSize  == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                    columnSize = Util.getInstance().getGridColumnSizeFromWidth((getActivity()));
                }
            } else {
                columnSize = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
            }
            listRazdel.setLayoutManager(
                    new GridLayoutManager(
                            getActivity(), columnSize));
        } else {
            // List mode uses a vertical LinearLayoutManager built on the activity.
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(content);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listRazdel.setLayoutManager(mLayoutManager);
        }

        listRazdel.setHasFixedSize(true);
        // The adapter receives the RecyclerView, the value 5, the activity and the fragment
        // manager. It calls onLoadMore below when it asks for more rows.
        mAdapter2=new RecyclerAdapterBooks(listRazdel,5,content,fragmentManager);
        mAdapter2.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A further page is fetched only after the first page produced rows, while pages
                // remain and the list is not a single page. For example, with page 12 and
                // currentPage 3 this requests page 4.
                if(listItems.size()>0&&currentPage<page&&page>1) {if(!onepage){
                    currentPage++;
                    // The null entry is the loading row that onPostExecute removes before
                    // appending the new page.
                    if (listItems.size() != 1) {
                        listItems.add(null);
                    }
                    // Passing listItems itself makes the adapter show the placeholder row at once.
                    mAdapter2.setSample(listItems);
                    new  AsyncTaskHelper().execute();
                }
            }
        }});
        listRazdel.setAdapter(mAdapter2);
        try{ mAdapter2.setChange(change);}
        catch (Exception e){}
        // Rows already loaded, for example when returning from the back stack, are shown again
        // without a new request; only an empty list triggers a fetch.
        if(listItems.size()==0) {
            new  AsyncTaskHelper().execute();
        }
        else {
            mAdapter2.setSample(listItems);
            // The progress views are hidden here because no task will run to hide them.
            if (gifImageView != null)
                if (gifImageView.getVisibility() == View.VISIBLE)
                    gifImageView.setVisibility(View.GONE);
            if (numberProgressBar != null) {
                if (numberProgressBar.getVisibility() == View.VISIBLE)
                    numberProgressBar.setVisibility(View.GONE);

            }



        }
        if(!TextUtils.isEmpty(http)) {
            try {
                String temphttp = http;
            } catch (Exception e) {
            }
        }

        return  result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The view item toggles between grid and single-column list and writes the choice to
        // Apps.change, so other screens pick it up.
        if (item.getItemId() == R.id.view) {
            try{
                // Re-reading the shared flag first means the toggle flips the current global mode,
                // not a stale local copy.
                change= Apps.change;
                }
            catch (Exception e)
                {}

            if (!change) {
                change = true;
                try{
                Apps.change=change;
               }catch (Exception e){}
                try {
                    final LinearLayoutManager mLayoutManager = new LinearLayoutManager(content);
                    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    listRazdel.setLayoutManager(mLayoutManager);
                    listRazdel.setHasFixedSize(true);
                    // setChange tells the adapter which mode to render its rows for.
                    mAdapter2.setChange(change);
                }catch (Exception e){}

            } else {
                 // Switching from list to grid: the column count follows the same preference rule
                 // as in onCreateView.
                 change = false;
                try{
                    Apps.change=change;
                }
                catch (Exception e){}
                int columnSize=2;

                if (pm != null && (getActivity()) != null) {
                    String gridColnm = pm.getString("grid_columns", "-1");
                    assert gridColnm != null;
                    columnSize = Integer.parseInt(gridColnm);
                    if (columnSize == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
                        columnSize = Util.getInstance().getGridColumnSizeFromWidth((getActivity()));
                    }
                } else if (getActivity() != null) {
                    columnSize = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
                }
                try {
                    listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), columnSize));
                    listRazdel.setHasFixedSize(true);
                    mAdapter2.setChange(change);
                }catch (Exception e){}
            }
            // The icon is updated after the switch so it matches the new mode.
            if (menuItem != null){
                if (change) {
                    try {
                        menuItem.setIcon(R.drawable.ic_view_module_24dp);
                    } catch (Exception e) {}
                } else {
                    try { menuItem.setIcon(R.drawable.ic_view_stream_24dp);
                    }
                    catch (Exception e) {}
                }
            }
        }
        // Returning the superclass result lets the activity handle items this fragment does not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setColorToBars();
        }
        // If the dark theme preference changed while this screen was in the background, the app is
        // restarted so the new theme applies everywhere.
        if (pm != null)
            if (MainActivity.darkTheme != pm.getBoolean("dark_theme", false)) {
                Util.getInstance().restartApp(getActivity());
            }
        if (getActivity() != null) {
            // Restores this screen's title, which another screen may have replaced.
            getActivity().setTitle(title);
        }

    }

    /**
     * Fetches one page of the list in the background and fills twenty parallel lists. In the
     * normal path each card adds one entry to every list, and onPostExecute zips them into
     * RecyclerItem rows by index. A new instance is started for every fetch, because an AsyncTask
     * can execute only once.
     */
    @SuppressLint("StaticFieldLeak")
    public class AsyncTaskHelper extends AsyncTask {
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
        public final ArrayList arrayPlus = new ArrayList();
        public final ArrayList arrayMinus= new ArrayList();
        public final ArrayList arrayOpis = new ArrayList();
        public final ArrayList arrayHrefRazdel = new ArrayList();
        public final ArrayList arrayRazdel = new ArrayList();
        public final ArrayList arrayHrefRazdel1 = new ArrayList();
        public final ArrayList arrayRazdel1 = new ArrayList();
        /**
         * Navigator is obtained with the activity and performs the download in doInBackground.
         */
        public final Navigator nav = Navigator.getInstance(content);
        /**
         * Body of the parsed page. It stays null if parsing fails, which is reported as a network
         * error.
         */
        public Element link = null;
        @Override
        public ArrayList doInBackground(Object[] params) {

            // Relative addresses are made absolute and stored back in http, so later pages and
            // openOtziv see the full address.
            if(http.startsWith("/")) http="https://pda.izib.uk"+http;
            error = "";
            String urlhttp = http.trim();
            String user_id="";
            // Apps.USERID, when longer than five characters, is sent as a user_id query parameter.
            try {
                user_id= Apps.USERID;
            }
            catch (Exception e){}
            // Later pages add a page parameter: "&p=" when the address already has the subcategory
            // query, "?p=" otherwise. Page 3 of a plain genre address ends in "?p=3" and page 3 of
            // a subcategory address in "&p=3", and the user id then follows with "&".
            if(currentPage>1&&page>1&&currentPage<=page) {
                if(urlhttp.contains("genre1?subcategory"))urlhttp = urlhttp + "&p=" + currentPage;
                else urlhttp = urlhttp + "?p=" + currentPage;
                if(!TextUtils.isEmpty(user_id)&&user_id.length()>5) urlhttp=urlhttp+"&user_id="+user_id;
            }
            else {
                // The first page carries only the user id, joined with "&" or "?" by the same
                // rule.
                if(!TextUtils.isEmpty(user_id)&&user_id.length()>5) {
                    if(urlhttp.contains("genre1?subcategory")) urlhttp=urlhttp+"&user_id="+user_id;
                    else urlhttp=urlhttp+"?user_id="+user_id;}
            }
            // The sort parameter picks its separator by whether a query is already present.
            if (!TextUtils.isEmpty(sort)) urlhttp = urlhttp + (urlhttp.contains("?") ? "&" : "?") + sort;
            try {
                String response =nav.get(urlhttp); // Download Html Page
                // A missing or empty body counts as a network failure. Returning early leaves all
                // lists empty, so onPostExecute adds no rows.
                if (response==null||response.isEmpty()) {
                    error = content.getResources().getString(R.string.neterror);
                    return arrayTitle;
                }
                Document doc=null;
                try {
                    doc = Jsoup.parse(response);
                    link = doc.body();
                }
                catch (Exception e){}

                if (link == null) {
                    error = content.getResources().getString(R.string.neterror);
                    return arrayTitle;
                }

                // The page count is read only on the very first fetch; refresh resets both
                // counters to 1 so it is read again.
                if (currentPage == 1 && page == 1) {
                    try {
                        // The last link of the pagination block holds the highest page number, so
                        // a last link reading "12" sets page to 12. A missing block, empty text or
                        // non-numeric text falls back to a single page.
                        Elements links = link.select("div#books_list__pn").first()
                                .select("div._8a09a3").first().select("a");
                        Element lastLink = links.last();
                        if (lastLink != null) {
                            String lastPageText = lastLink.text();
                            if (lastPageText != null && !lastPageText.isEmpty()) {
                                page = Integer.parseInt(lastPageText.trim());
                                onepage=false;
                            } else {
                                onepage = true;
                                page = 1;
                            }
                        } else {
                            onepage = true;
                            page = 1;
                        }
                    } catch (Exception e) {
                        onepage = true;
                        page = 1;
                    }
                }

                // Each card in the list section becomes one row. If the section cannot be found,
                // the parse error text is set.
                try {
                    Element section = link.select("div#books_list").first();
                    Elements cards = section.select("div._aab9b7._5c0f1a");
                    for (Element card : cards) {
                        try {
                            // A missing title is stored as an empty string so the list still gets
                            // one entry for this card.
                            arrayTitle.add(card.select("div._3dc935 > a").first().text());
                        } catch (Exception e) {
                            arrayTitle.add("");
                        }
                        String id = "";
                        try {id = card.attr("id");} catch (Exception e) {}

                        // The card's own id is preferred. Otherwise the id of the inner div is
                        // used with its "_desc" suffix removed, so "b42_desc" becomes "b42", and
                        // an empty string is stored when neither exists.
                        if (!TextUtils.isEmpty(id)) {
                            arrayId.add(id);
                        } else {
                            Element idElement=null;
                            try { idElement = card.selectFirst("div._3dc935 > div");}catch (Exception e) {
                            }
                            if(idElement!=null){
                                id="";
                                try {id = idElement.attr("id");} catch (Exception e) {}
                                if (!TextUtils.isEmpty(id)) {
                                    id = id.replace("_desc","");
                                    arrayId.add(id);}
                                else arrayId.add("");
                        }
                            else arrayId.add("");
                        }

                        try {
                            // jsoup's attr returns an empty string for a missing attribute, so a
                            // missing href stores "" and a missing anchor lands in the catch,
                            // which also stores "".
                            String bookHref= card.select("a._bce453").first().attr("href");
                            if (bookHref!=null) {
                                if (!bookHref.isEmpty()) {
                                    arrayHrev.add(changeUrl(bookHref));
                                } else arrayHrev.add("");
                            }
                        } catch (Exception e) {
                            arrayHrev.add("");
                        }

                        String imageSrc = "";
                        try {
                            // On a selection, attr gives the src of the first image that has one,
                            // or an empty string when none does.
                            imageSrc= card.select("img").attr("src");
                        }catch (Exception e){}
                        if (!TextUtils.isEmpty(imageSrc)) {
                            arrayHrefImage.add(changeUrl(imageSrc));
                        } else arrayHrefImage.add("");
                        try {
                            // The first link inside the category block gives this card's section
                            // address and name; both lists get an empty string if it is absent.
                            Element category = card.select("div._680f12").first().select("a").first();
                            arrayHrefRazdel1.add(changeUrl(category.attr("href")));
                            arrayRazdel1.add(category.text());
                        } catch (Exception e) {
                            arrayHrefRazdel1.add("");
                            arrayRazdel1.add("");
                        }

                        try {
                            // The card's links are sorted by href: "seri" fills the series, "auth"
                            // the author and "read" the arrayDeklamator entries, and if several
                            // links match one kind, the last one wins. Only one of each is kept,
                            // so the second author and second arrayDeklamator lists always get
                            // empty strings.
                            Elements bookLinks = card.select("div._eeab32 > a");
                            if (bookLinks != null && !bookLinks.isEmpty()) {
                                String href="";
                                String seriesTitle="";
                                String seriesHref="";
                                String autor = "";
                                String autor_href = "";
                                String deklamator = "";
                                String deklamator_href = "";
                                for (Element bookLink : bookLinks) {
                                    href = "";
                                    try {href = bookLink.attr("href");}catch (Exception e){}
                                    try {
                                        if (!TextUtils.isEmpty(href)) {
                                    if (href.contains("seri")) {
                                        seriesHref = changeUrl(href);
                                        seriesTitle = bookLink.text();
                                    }
                                    else if (href.contains("auth")) {
                                        autor_href = changeUrl(href);
                                        autor = bookLink.text();
                                    }
                                    else if (href.contains("read")) {
                                        deklamator_href = changeUrl(href);
                                        deklamator = bookLink.text();
                                    }}}catch (Exception e){}}

                                arrayAutor.add(autor);
                                arrayAutorHref.add(autor_href);
                                arrayAutor2.add("");
                                arrayAutor2Href.add("");
                                arrayDeklamator2.add("");
                                arrayDeklamator2Href.add("");
                                arrayDeklamator.add(deklamator);
                                arrayDeklamatorHref.add(deklamator_href);
                                arrayHrefRazdel.add(seriesHref);
                                arrayRazdel.add(seriesTitle);

                            } else {
                                // Cards without these links still add an empty entry to all ten
                                // lists, keeping the indexes aligned.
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
                            // A failure while reading the links also adds one empty entry to each
                            // of the ten lists.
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
                        // The duration text is turned into h:mm:ss. "(1 ч. 25 мин.)" loses its
                        // brackets and spaces to become "1ч.25мин.", then "ч." becomes ":" and
                        // "мин." is dropped, giving "1:25", and ":00" is appended to give
                        // "1:25:00". "(45 мин.)" matches the minutes-only pattern and becomes
                        // "0:45:00", and "(2 ч.)" becomes "2:00:00".
                        String time=card.select("span._08dd3a").first().text();
                        if(TextUtils.isEmpty(time))arrayTime.add("");
                        else{
                            try {
                                time= time.replace("(","").replace(")","");
                            }  catch (Exception e){}
                            try {
                                time= time.replace(" ","").replaceAll("^(\\d+)мин\\.$", "0:$1").replaceAll("ч\\.$", ":00").replace("ч.",":")
                                        .replace("мин.","");
                            }  catch (Exception e){}
                            if(TextUtils.isEmpty(time))arrayTime.add("");
                            else {
                                try {time= time.trim();}  catch (Exception e){}
                                arrayTime.add(time+":00");
                            }
                        }
                        }
                        catch (Exception e){
                            arrayTime.add("");
                        }
                        // The description is read from a div named after the card id plus "_desc";
                        // cards without an id get an empty description.
                        if (TextUtils.isEmpty(id)) arrayOpis.add("");
                        else{
                            Element descript=null;
                            try {
                            descript=  card.selectFirst("div#"+id+"_desc");
                            }
                            catch (Exception e){}
                            if(descript!=null&&descript.hasText()) {

                                try { arrayOpis.add(descript.text());}
                                catch (Exception e){
                                    arrayOpis.add("");
                                }
                            }
                            else arrayOpis.add("");
                        }
                        // A like count of "0" is stored as empty, the same as a missing count, so
                        // the row shows no number.
                        String plus="";
                        try { Element pl = card.selectFirst("[data-type=likes]");
                           if(pl!=null&&pl.hasText()) plus=pl.text();}catch (Exception e){}
                        try {
                            if (!TextUtils.isEmpty(plus)&&plus.equals("0")||TextUtils.isEmpty(plus))
                                plus = "";
                            arrayPlus.add(plus);}
                        catch (Exception e){}

                        // Dislikes follow the same rule: "0" and a missing count both become an
                        // empty string.
                        String minus="";
                        try { Element pl = card.selectFirst("[data-type=dislikes]");
                            if(pl!=null&&pl.hasText()) minus=pl.text();}catch (Exception e){}
                        try {
                            if (!TextUtils.isEmpty(minus)&&minus.equals("0")||TextUtils.isEmpty(minus))
                                minus = "";
                            arrayMinus.add(minus);}
                        catch (Exception e){}
                    }
                } catch (Exception e) {
                    // The book list could not be read from the page
                    error = content.getResources().getString(R.string.parse_error);
                }
            }
            catch (SocketTimeoutException | HttpStatusException | UnknownHostException | ConnectException | ConnectionShutdownException e) {
                // Timeouts, HTTP error statuses, unknown hosts, and refused or shut-down
                // connections all map to the network error text; any other failure gets the
                // unknown-error text.
                error = content.getResources().getString(R.string.neterror);
            }
            catch (Exception e) {
                error = content.getResources().getString(R.string.error_unknown);
            }
            // The returned list is ignored by onPostExecute, which reads the task's own fields
            // instead.
            return arrayTitle;
        }


        @Override
        public void onPostExecute(Object o) {
            // Runs on the main thread after every fetch: it hides the progress views, stops the
            // refresh indicator and shows any error before merging rows.
            if (gifImageView != null) {
                if (gifImageView.getVisibility() == View.VISIBLE) {
                    gifImageView.setVisibility(View.GONE);
                }
            }
            if (numberProgressBar.getVisibility() == View.VISIBLE) {
                numberProgressBar.setVisibility(View.GONE);
            }
            if (swipeRefreshLayout != null ) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                }catch (Exception e){}
            }
            if (error != null) {
                if (!error.equals("")) {
                    // The error toast is centred with white text on a red background. getView can
                    // return null on newer platform versions, so the styling sits behind null
                    // checks and a try block, and the toast is then shown unstyled.
                    Toast custToast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                    custToast.setGravity(Gravity.CENTER, 0, 0);
                    try {TextView message = custToast.getView().findViewById(android.R.id.message);
                        View toastView = custToast.getView();
                        if (message != null&&toastView!=null) {
                            message.setTextColor(Color.WHITE);
                                try {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                }catch (Exception e){}
                                toastView.setBackgroundColor(Color.RED);
                        }
                    }
                    catch (Exception e){}
                    custToast.show();
                }
            }
            // For a later page, the last entry (the loading placeholder added by onLoadMore) is
            // removed before the new rows are appended.
            if (currentPage > 1) {
                if(listItems.size()>0) listItems.remove(listItems.size() - 1);
                mAdapter2.notifyItemRemoved(listItems.size());
                for (int i = 0; i < arrayTitle.size();i++) {
                    try {
                    // The argument order must match RecyclerItem's constructor. Each row takes
                    // index i from every parallel list, and a row whose lists are out of step is
                    // skipped by the catch.
                    listItems.add(new RecyclerItem((String) arrayRazdel1.get(i), (String) arrayHrefRazdel1.get(i), (String) arrayPlus.get(i), (String) arrayMinus.get(i), (String) arrayTime.get(i), (String) arrayAutorHref.get(i), (String) arrayAutor2Href.get(i), (String) arrayDeklamatorHref.get(i), (String) arrayDeklamator2Href.get(i), (String) arrayId.get(i), (String) arrayRazdel.get(i), (String) arrayHrefRazdel.get(i), (String) arrayAutor.get(i), (String) arrayAutor2.get(i), (String) arrayOpis.get(i), (String) arrayDeklamator.get(i), (String) arrayDeklamator2.get(i), (String) arrayHrefImage.get(i), (String) arrayHrev.get(i), (String) arrayTitle.get(i)));
                    mAdapter2.notifyItemInserted(listItems.size() - 1);}
                    catch (Exception e){}
                }
               if (!TextUtils.isEmpty(razdel)) mAdapter2.setTemrzdel(razdel, http);
               // An empty page lowers currentPage again, so the next load-more request asks for
               // the same page.
               if (arrayTitle.size() == 0) currentPage--;
               // setLoaded lets the adapter ask for more rows through onLoadMore again.
               mAdapter2.setLoaded();

            } else if(arrayTitle.size()>0) {
                // For the first page, the rows are appended and the adapter is given the list and
                // attached again.
                for (int i = 0; i < arrayTitle.size();i++) {
                    try {
                    listItems.add(new RecyclerItem((String) arrayRazdel1.get(i), (String) arrayHrefRazdel1.get(i), (String) arrayPlus.get(i), (String) arrayMinus.get(i), (String) arrayTime.get(i), (String) arrayAutorHref.get(i), (String) arrayAutor2Href.get(i), (String) arrayDeklamatorHref.get(i), (String) arrayDeklamator2Href.get(i), (String) arrayId.get(i), (String) arrayRazdel.get(i), (String) arrayHrefRazdel.get(i), (String) arrayAutor.get(i), (String) arrayAutor2.get(i), (String) arrayOpis.get(i), (String) arrayDeklamator.get(i), (String) arrayDeklamator2.get(i), (String) arrayHrefImage.get(i), (String) arrayHrev.get(i), (String) arrayTitle.get(i)));
                    mAdapter2.notifyItemInserted(listItems.size() - 1);}
                    catch (Exception e){}
                }
                mAdapter2.setSample(listItems);
                if (!TextUtils.isEmpty(razdel)) mAdapter2.setTemrzdel(razdel, http);
                listRazdel.setAdapter(mAdapter2);
                try{ mAdapter2.setChange(change);}
                catch (Exception e){}
                if(listItems.isEmpty()&&currentPage<page&&page>1&&!onepage) {
                    listItems.add(null);
                try {
                    mAdapter2.notifyItemInserted(listItems.size() - 1);
                }catch (Exception e){}}
            }
            else if (error == null || error.equals("")) {
                // An empty first page with no recorded error still produces the network error
                // toast, so an empty result is not silent.
                error = content.getResources().getString(R.string.neterror);
                Toast custToast = Toast.makeText(content, error, Toast.LENGTH_LONG);
                custToast.setGravity(Gravity.CENTER, 0, 0);
                try {
                    TextView message = custToast.getView().findViewById(android.R.id.message);
                    View toastView=custToast.getView();
                    if (message != null&&toastView!=null) {
                        message.setTextColor(Color.WHITE);
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            }
                        }catch (Exception e){}
                        toastView.setBackgroundColor(Color.RED);
                    }
                }
                catch (Exception e){}
                custToast.show();
            }

        }

    } // AsyncTask

    /**
     * Opens CommentDetailBook as a dialog on reader and author pages only. The id sent is the last
     * path segment of http, so an address ending in "/author/315" sends "315". The flag is passed
     * on as "openotz", and "book_http" is sent empty.
     */
    public void openOtziv(boolean openOtziv) {
        if(declam||autor) {
            CommentDetailBook newFragment = new CommentDetailBook();
            Bundle bundle = new Bundle();
            String id = "";
            if (!TextUtils.isEmpty(http)) {
                try {
                    id = http.substring(http.lastIndexOf("/") + 1);
                } catch (Exception e) {
                }
            }
            bundle.putString("key_book_id", id);
            bundle.putString("book_name", title);
            bundle.putBoolean("openotz", openOtziv);
            bundle.putString("book_http", "");
            newFragment.setArguments(bundle);
            try {
                // The no-title style has to be set before show for it to apply to the dialog.
                newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            } catch (Exception e) {
            }
            try {
                newFragment.show(fragmentManager, "dialogNote");
            } catch (Exception e) {
            }
        }
    }
}
