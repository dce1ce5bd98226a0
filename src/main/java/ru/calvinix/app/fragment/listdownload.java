/*
 * Shows the app's tracked downloads as a list that can switch between single files and books
 * grouped from the file titles, lets the user delete them, and opens a player for a tapped book.
 * onCreateView gathers the files from DownloadTracker into songList, derives the groups in
 * songListBook, and loads stored books from Realm into listItems1 in a background transaction.
 * RecylerAdapterDownload shows whichever list it was last handed and uses listItems1 to match a
 * tapped row to a stored book before calling selectHref. The adapter holds the fragment's own
 * lists by reference, so its row removals change them directly. Tracker events arrive only between
 * onStart and onStop, and a repeating timer refreshes progress while a download runs until
 * onDestroyView cancels it.
 */
package ru.calvinix.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.InterstitialAd;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.MainApp;
import ru.calvinix.app.R;
import ru.calvinix.app.adapter.RecyclerItem;
import ru.calvinix.app.helper.DownloadTracker;
import ru.calvinix.app.model.Playsong;
import ru.calvinix.app.model.Song;
import ru.calvinix.app.model.book;
import ru.calvinix.app.service.BookDownloadService;
import ru.calvinix.app.utils.Apps;

/**
 * Fields are public and read directly by the nested adapter. The list fields belong to the
 * fragment instance and are not cleared in onDestroyView, so they survive a destroyed view and are
 * reused when onCreateView runs again on the same instance.
 */
public class listdownload extends Fragment implements DownloadTracker.Listener {

    public LinearLayout linearLayout;
    /**
     * Tracked files not in tracker state 3, as Song objects holding the download title and URI
     * string. This is the list shown in file mode, and the adapter removes rows from it by
     * position.
     */
    public ArrayList songList = new ArrayList<>();
    /**
     * Book groups derived from songList titles, one Song per distinct group name, holding the URL
     * of the file that started the group.
     */
    public ArrayList songListBook = new ArrayList<>();
    public SharedPreferences sharedPreferences;
    public Button showbook;
    public ProgressBar progressBar;
    public FragmentManager fragmentManager;
    public FragmentActivity content;
    public DownloadTracker downloadTracker;
    public String titleList = "";
    /**
     * Stored books from Realm as RecyclerItem. It is filled on a Realm background thread, handed
     * to the adapter to match taps, and loaded only while empty.
     */
    public final List listItems1 = new ArrayList<>();
    public RecylerAdapterDownload mAdapter2;
    /**
     * True while the groups list is shown; the button text then names the other list.
     */
    public boolean show = false;
    public RealmConfiguration myConfig;
    /**
     * Repeating refresh timer started by onDownloadsChanged; null until one starts and again after
     * onDestroyView.
     */
    public CountDownTimer countDownTimer = null;
    public InterstitialAd mInterstitialAd;

    /**
     * Formats a byte count in decimal (1000-based) units with one decimal place, taking the unit
     * from the base-1000 logarithm. Example: 1536 gives exp 1, unit "k" and "1.5 kB"; 2500000
     * gives exp 2 and "2.5 MB". Anything below 1000, negatives included, is returned as plain
     * bytes, such as "999 B". The largest long gives exp 6, the last letter of the table, so the
     * index stays in range. String.format uses the default locale, so the decimal separator may be
     * a comma.
     */
    @SuppressLint("DefaultLocale")
    public static String humanReadableByteCount(long bytes) {
        int unit = 1000;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = "kMGTPE".charAt(exp - 1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Stops the refresh timer together with the view, so its ticks no longer touch the adapter.
     * Clearing the field lets the next onDownloadsChanged start a new timer.
     */
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            try {
                countDownTimer.cancel();
            } catch (Exception ignored) {
            }
            countDownTimer = null;
        }
    }

    /**
     * Redraws every row on each tracker event. When an event reports a downloading file and no
     * timer exists, a timer of 1800000 ms with 3000 ms ticks redraws the list every 3 seconds for
     * up to 30 minutes, about 600 refreshes. This keeps the progress text in onBindViewHolder
     * moving between events. onFinish leaves the field set, so after those 30 minutes no new timer
     * starts until onDestroyView clears it.
     */
    @Override
    public void onDownloadsChanged(@Nullable Download download) {
        if (mAdapter2 != null) {
            try {
                mAdapter2.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
        if (download != null) {
            if (download.state == Download.STATE_DOWNLOADING) {
                if (countDownTimer == null) {
                    try {
                        countDownTimer = new CountDownTimer(1800000, 3000) {
                            @Override
                            public void onTick(long l) {
                                if (mAdapter2 != null) {
                                    try {
                                        mAdapter2.notifyDataSetChanged();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {
                            }
                        }.start();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Requests onCreateOptionsMenu so this screen can change which toolbar items are visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Builds the screen in a fixed order: activity-derived state, then the view and adapter, then
     * the Realm load, then the file and group lists, because each later step reads fields set by
     * an earlier one. When getActivity returns null, the tracker, preferences and fragment manager
     * stay null, so no new files are read and selectHref cannot navigate.
     */
    @SuppressLint({"ApplySharedPref", "CommitTransaction"})
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, final Bundle savedInstanceState) {
        content = getActivity();
        if (content != null) {
            try {
                // The ad comes from the host activity. If the host is not a MainActivity, the cast
                // throws and the ad stays null, so selectHref shows none.
                mInterstitialAd = ((MainActivity) content).getmInterstitialAd();
            } catch (Exception ignored) {
            }
            titleList = content.getResources().getString(R.string.downloads);
            try {
                content.setTitle(titleList);
            } catch (Exception ignored) {
            }
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(content);
            downloadTracker = ((MainApp) content.getApplication())
                    .getDownloadTracker();
            // Starts BookDownloadService with the download service INIT action before the list
            // reads the tracker.
            content.startService(new Intent(content, BookDownloadService.class)
                    .setAction("com.google.android.exoplayer.downloadService.action.INIT"));
            fragmentManager = content.getSupportFragmentManager();
        }


        View rootView;
        rootView = inflater.inflate(R.layout.list_downloads, container,
                false);
        RecyclerView rv;
        rv = rootView.findViewById(R.id.recycler_view);

        // Building the configuration fails when Realm has not been initialized. The catch then
        // initializes Realm with the activity and builds the same configuration again; if that
        // also fails, myConfig stays null and the Realm load below ends in its catch.
        try {
            myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
        } catch (Exception e) {
            try {
                Realm.init(content);
                myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
            } catch (Exception ignored) {
            }
        }

        showbook = rootView.findViewById(R.id.showbook);
        // Switches between groups and files. setBook must come before setSampleGroups, because
        // setSampleGroups redraws and the rows read the mode while binding. Without groups a tap
        // does nothing, and switching back to files needs a non-empty songList.
        showbook.setOnClickListener(v -> {
            if (!songListBook.isEmpty()) {
                if (!show) {
                    showbook.setText("Файлы");
                    show = true;
                    mAdapter2.setBook(true);
                    mAdapter2.setSampleGroups(songListBook);
                } else if (!songList.isEmpty()) {
                    showbook.setText("Книги");
                    show = false;
                    mAdapter2.setBook(false);
                    mAdapter2.setSampleGroups(songList);
                }
            }
        });
        linearLayout = rootView.findViewById(R.id.linearSelect);
        progressBar = rootView.findViewById(R.id.progress_bar);

        Button deleteAll = rootView.findViewById(R.id.deleteAll);
        // Deletes all listed files after a confirmation dialog when an activity exists. Nothing
        // happens without a tracker or when no files are listed.
        deleteAll.setOnClickListener(v -> {
            if (downloadTracker != null) {
                if (songList.size() > 0) {
                    if (content != null) {
                        try {
                            new AlertDialog.Builder(content)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Внимание!")
                                    .setMessage("Удалить все загруженные книги?")
                                    .setPositiveButton("Да", (dialog, which) -> {
                                        new RemoveAllTask(this, songList).execute();
                                    })
                                    .setNegativeButton("Нет", (dialog, which) -> dialog.dismiss())
                                    .show();
                        } catch (Exception ignored) {
                        }
                    } else {
                        // Without an activity no dialog can be built, so the files go to
                        // RemoveAllTask at once.
                        new RemoveAllTask(this, songList).execute();
                    }
                }
            }
        });

        RecyclerView.LayoutManager layout = new LinearLayoutManager(content);
        rv.setLayoutManager(layout);

        // Rows never change the RecyclerView's own size, so adapter updates need not re-measure
        // the list itself.
        rv.setHasFixedSize(true);
        // Инициируем созданный адаптер
        mAdapter2 = new RecylerAdapterDownload(this);
        rv.setAdapter(mAdapter2);
        // Stored books are read once per fragment instance: after the view is recreated,
        // listItems1 is already filled and the Realm load is skipped.
        if (listItems1.size() == 0) {
            try {
                Realm realm = Realm.getInstance(myConfig);
                try {
                    // The transaction body runs on a Realm background thread. Only the success
                    // callback hands listItems1 to the adapter, and each callback closes the
                    // instance opened here.
                    realm.executeTransactionAsync(realm1 -> {
                        if (!realm1.isEmpty()) {
                            RealmResults<book> books = realm1.where(book.class).findAll();
                            int num = books.size();
                            // Walks the results from last to first: for 3 books the indices are 2,
                            // 1, 0, so the last stored result is listed first.
                            for (int i = 1; i <= num; i++) {
                                book storedBook = books.get(num - i);
                                if (null == storedBook) continue;
                                RecyclerItem item = null;
                                try {
                                    item = new RecyclerItem(storedBook.getCountPlus(), storedBook.getCountMinus(), storedBook.getTime(), storedBook.getAutor1Href(), storedBook.getAutor2Href(),
                                            storedBook.getDeklamator1Href(), storedBook.getDeklamator2Href(), storedBook.getId(), storedBook.getCategoryBook(),
                                            storedBook.getUrlCategoryBook(), storedBook.getAutor1(), storedBook.getAutor2(), storedBook.getKratkoeOpisanie(), storedBook.getDeklamator1(),
                                            storedBook.getDeklamator2(), storedBook.getUrlImage(), storedBook.getUrlBook(), storedBook.getTitleBook());
                                } catch (Exception ignored) {
                                }

                                if (item != null) {
                                    // heshText becomes the directory of the book's first track
                                    // URL, which the adapter uses to match a file by URL; a first
                                    // track at a/b/c.mp3 gives a/b. count is the number of tracks,
                                    // later compared with the "(N)" in a group name.
                                    String heshText = null;
                                    int count = 0;
                                    if (storedBook.getRealmList() != null && !storedBook.getRealmList().isEmpty()) {
                                        try {
                                            Playsong ps = (Playsong) storedBook.getRealmList().first();
                                            heshText = ps.getUrlBook();
                                        } catch (Exception ignored) {
                                        }

                                        try {
                                            count = storedBook.getRealmList().size();
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    if (!TextUtils.isEmpty(heshText)) {
                                        try {
                                            // For a URL without a slash, lastIndexOf returns -1,
                                            // substring throws, and heshText keeps the whole URL.
                                            heshText = heshText.substring(0, heshText.lastIndexOf("/"));
                                        } catch (Exception ignored) {
                                        }
                                        if (!TextUtils.isEmpty(heshText)) {
                                            item.setTemurl(heshText);
                                        }
                                    }

                                    item.setSize(count);
                                    try {
                                        listItems1.add(item);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }, () -> {
                        // Runs on the calling thread after the transaction, so the adapter
                        // receives the list only once it is filled. setListItems does not redraw,
                        // because the list is read only when a row is tapped.
                        mAdapter2.setListItems(listItems1);
                        if (!realm.isClosed()) {
                            realm.close();
                        }
                    }, error -> {
                        if (!realm.isClosed()) {
                            realm.close();
                        }
                    });
                } catch (Exception ignored) {
                    // executeTransactionAsync threw before it was scheduled, so neither callback
                    // will close the instance.
                    if (!realm.isClosed()) {
                        realm.close();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // When the view is recreated, the lists already exist and only the adapter is refilled,
        // with the files shown as the new button and adapter expect.
        if (songList.size() > 0) {
            show = false;
            mAdapter2.setSampleGroups(songList);
            if (linearLayout.getVisibility() == View.GONE) {
                linearLayout.setVisibility(View.VISIBLE);
            }
            if (listItems1.size() > 0) {
                mAdapter2.setListItems(listItems1);
            }
        } else {

            // Rebuilds the file list from the tracker's current downloads while the lists are
            // empty.
            if (downloadTracker != null) {
                if (downloadTracker.getTrackedDownloadStates() != null && downloadTracker.getTrackedDownloadStates().size() > 0) {
                    for (Map.Entry<Uri, Download> entry : downloadTracker.getTrackedDownloadStates().entrySet()) {
                        Uri uri = entry.getKey();
                        // The download request data holds the display title as UTF-8 bytes. A
                        // download without data gets an empty title and is skipped.
                        byte[] name = entry.getValue().request.data;
                        String nameBook = "";
                        if (name != null && name.length > 0) {
                            nameBook = Util.fromUtf8Bytes(name);
                        }
                        if (!TextUtils.isEmpty(nameBook)) {
                            try {
                                // Removing the space before a closing parenthesis keeps titles in
                                // the same form as the group names and pushName built later.
                                nameBook = nameBook.replace(" )", ")");
                            } catch (Exception ignored) {
                            }
                            // Files in tracker state 3 are not listed.
                            if (downloadTracker.isDownloaded(uri) != 3) {
                                songList.add(new Song(nameBook, uri.toString()));
                            }
                        }
                    }
                }

                if (songList.size() > 0) {
                    // group the files into books by the title without the "(N из M)" part
                    String lastName = "";
                    for (Song song : (ArrayList<Song>) songList) {
                        String songTitle = song.getTitle();
                        String countPart = "";
                        try {
                            // Example: "Book (3 из 10)" gives countPart = "3 из ", so temName = "Book
                            // (10)". Without "(" or "из ", countPart stays empty, and the name is the
                            // text before the last "(".
                            if (songTitle.contains("(") && songTitle.contains("из ")) countPart = songTitle.substring(songTitle.lastIndexOf("(") + 1, songTitle.lastIndexOf("из ") + 3);
                        } catch (Exception ignored) {
                        }
                        // temName stays empty when the title has no "(" at all: lastIndexOf
                        // returns -1, substring throws, and the catch leaves the value empty.
                        // replace removes every occurrence of countPart, not only the last.
                        String temName = "";
                        try {
                            if (!TextUtils.isEmpty(countPart)) {
                                temName = songTitle.replace(countPart, "").trim();
                            } else {
                                temName = songTitle.substring(0, songTitle.lastIndexOf("(")).trim();
                            }
                        } catch (Exception ignored) {
                        }

                        // The first file with a name starts a group; a file without one starts
                        // none. A later file is skipped if its
                        // title contains the previous group name. Otherwise it is added only when
                        // no existing group has the same name. An empty temName clears lastName,
                        // so the next file is added without the duplicate check.
                        if (lastName.isEmpty() && !TextUtils.isEmpty(temName)) {
                            try {
                                temName = temName.replace(" )", ")");
                            } catch (Exception ignored) {
                            }
                            try {
                                // The group keeps the URL of the file that started it. The adapter
                                // later uses this URL to match a stored book and to find the files
                                // to delete.
                                songListBook.add(new Song(temName, song.getUrlBook()));
                            } catch (Exception ignored) {
                            }
                        } else {
                            if (TextUtils.isEmpty(lastName) || TextUtils.isEmpty(songTitle) || songTitle.contains(lastName)) {
                                continue;
                            }
                            try {
                                boolean children = true;
                                for (int k = 0; k < songListBook.size(); k++) {
                                    Song songm = (Song) songListBook.get(k);
                                    String groupTitle = songm.getTitle();
                                    if (!temName.isEmpty() && !TextUtils.isEmpty(groupTitle)) {
                                        if (groupTitle.equals(temName)) {
                                            children = false;
                                            break;
                                        }
                                    }
                                }
                                if (children && !temName.isEmpty()) {
                                    try {
                                        temName = temName.replace(" )", ")");
                                    } catch (Exception ignored) {
                                    }
                                    songListBook.add(new Song(temName, song.getUrlBook()));
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // A file skipped by continue leaves lastName unchanged, because it never
                        // reaches this line. Every file that reaches it, whether added or not,
                        // sets lastName.
                        lastName = temName;
                    }

                    // The toggle button is hidden when no group could be formed, since its
                    // listener does nothing without groups.
                    if (songListBook.isEmpty()) {
                        showbook.setVisibility(View.GONE);
                    }
                    // After a fresh build the files are shown first, which matches show being
                    // false.
                    mAdapter2.setSampleGroups(songList);
                    if (linearLayout.getVisibility() == View.GONE) {
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Hides the progress bar even when no files were found, because otherwise only
        // setSampleGroups would hide it.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Every id used here must exist in the menu the activity inflates. findItem returns null for a
     * missing id, and setVisible would then throw.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.action_return).setVisible(true);
        menu.findItem(R.id.action_download_list).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_love).setVisible(true);
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_num).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Restores the title after another screen changed it and recolors the bars; the cast assumes a
     * MainActivity host. If the stored dark_theme preference differs from MainActivity.darkTheme,
     * the whole app restarts so the theme takes effect.
     */
    public void onResume() {
        super.onResume();
        if (content != null) {
            content.setTitle(titleList);
        }
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setColorToBars();
        }
        if (sharedPreferences != null) {
            if (MainActivity.darkTheme != sharedPreferences.getBoolean("dark_theme", false)) {
                ru.calvinix.app.helper.Util.getInstance().restartApp(getActivity());
            }
        }
    }

    /**
     * Registers for tracker events while the fragment is started; onStop removes the same
     * listener, so events never reach a stopped fragment.
     */
    public void onStart() {
        super.onStart();
        if (downloadTracker != null) {
            downloadTracker.addListener(this);
        }
    }

    /**
     * Unregisters from the tracker and redraws the rows once more.
     */
    public void onStop() {
        super.onStop();
        if (downloadTracker != null) {
            downloadTracker.removeListener(this);
        }
        if (mAdapter2 != null) {
            try {
                mAdapter2.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens AudioPlayerTestNew for a stored book. The bundle keys follow the argument order the
     * adapter uses, not the parameter names: the adapter passes getAutor1 as years, stored under
     * "autor", and getTime as count, stored under "time". An interstitial ad is shown first when
     * it is loaded and Apps.pay is false. The transaction replaces the main container and goes on
     * the back stack so Back returns here. commitAllowingStateLoss keeps it from throwing after
     * the state is saved, and it is skipped without a fragment manager.
     */
    @SuppressLint("CommitTransaction")
    final void selectHref(String count, String mineCount, String autor_urlrel, String autor_urlrel1, String nameAutor2_url, String nameAutor3_url, String idNameBooks, String heshNameBooks, String artistNameBooks, String artistNameBooks1, String genrNameBooks, String genrNameBooks_url, String nameBooks, String years, String years1, String desc, String urlCover) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            if (!Apps.pay) {
                mInterstitialAd.show();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("bookseria", false);
        bundle.putString("id", idNameBooks);
        bundle.putString("href", heshNameBooks);
        bundle.putString("title", nameBooks);
        bundle.putString("razdel", genrNameBooks);
        bundle.putString("urlrazdel", genrNameBooks_url);
        bundle.putString("deklamator", artistNameBooks);
        bundle.putString("deklamator2", artistNameBooks1);
        bundle.putString("kratkoe", desc);
        bundle.putString("autor", years);
        bundle.putString("autor2", years1);
        bundle.putString("urlimage", urlCover);
        bundle.putString("time", count);
        bundle.putString("plus", mineCount);
        bundle.putString("deklamator1Url", autor_urlrel);
        bundle.putString("deklamator2Url", autor_urlrel1);
        bundle.putString("autor1Url", nameAutor2_url);
        bundle.putString("autor2Url", nameAutor3_url);
        AudioPlayerTestNew fragment = new AudioPlayerTestNew();

        fragment.setArguments(bundle);
        if (fragmentManager != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment, "playerbook")
                    .addToBackStack("booksPlayer_new")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Rows are Song objects from the fragment's lists. The adapter reads the fragment's tracker,
     * lists, progress bar and selectHref directly, so it works only with a listdownload.
     */
    public static final class RecylerAdapterDownload extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final listdownload fragment;
        public boolean bookshow = false;
        /**
         * The list currently shown, held by reference: the fragment's songList or songListBook, so
         * removals here change those lists as well.
         */
        public ArrayList listItems = new ArrayList<>();
        /**
         * Stored books used only to resolve a tapped row.
         */
        public List list = new ArrayList<>();

        public RecylerAdapterDownload(listdownload fragment) {
            this.fragment = fragment;
        }

        /**
         * Shows a new list: hides the fragment's progress bar, keeps the given list by reference,
         * and redraws every row.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void setSampleGroups(ArrayList listItems) {
            if (fragment.progressBar != null && fragment.progressBar.getVisibility() == View.VISIBLE) {
                fragment.progressBar.setVisibility(View.GONE);
            }
            this.listItems = listItems;
            notifyDataSetChanged();
        }

        public void setListItems(List listItems) {
            this.list = listItems;
        }

        /**
         * Sets the row mode. It takes effect only at the next bind, so callers set it before
         * setSampleGroups, which redraws.
         */
        public void setBook(boolean bookshow) {
            this.bookshow = bookshow;
        }

        /**
         * Every row uses the same layout; the holder looks up the title and button once.
         */
        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View v;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sp_download,
                    parent, false);
            return new UserViewHolder(this, v);
        }


        /**
         * Binds one Song. It sets the title, derives pushName, and wires a title tap to open a
         * matching stored book and the button to delete. In file mode it also adds progress or
         * size to the title and picks the icon from the tracker state. Any exception leaves the
         * row bound only as far as it got.
         */
        @SuppressLint({"CheckResult", "NotifyDataSetChanged"})
        @Override
        public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder,
                                     @SuppressLint("RecyclerView") final int position) {

            if (holder instanceof UserViewHolder) {
                final UserViewHolder userViewHolder = (UserViewHolder) holder;
                final Song song;
                try {
                    song = (Song) listItems.get(position);
                    String songTitle = song.getTitle();
                    userViewHolder.txtTitle.setText(songTitle);
                    userViewHolder.txtTitle.setFocusable(false);
                    userViewHolder.txtTitle.setTag(song);
                    // pushName is the group-name form of the title: "Book (3 из 10)" loses "3 из "
                    // and becomes "Book (10)". A title without that part is used whole.
                    String countPart = "";

                    try {
                        if (songTitle.contains("(") && songTitle.contains("из ")) countPart = songTitle.substring(songTitle.lastIndexOf("(") + 1, songTitle.lastIndexOf("из ") + 3);
                    } catch (Exception ignored) {
                    }

                    String temName = "";
                    if (!TextUtils.isEmpty(countPart)) {
                        try {
                            temName = songTitle.replace(countPart, "").trim();
                        } catch (Exception ignored) {
                        }
                    }
                    if (TextUtils.isEmpty(temName)) {
                        temName = songTitle;
                    }
                    try {
                        temName = temName.replace(" )", ")");
                    } catch (Exception ignored) {
                    }
                    final String pushName = temName;


                    // Compares the row with each stored book in list order and opens the first
                    // match with selectHref. Without stored books, a tap does nothing.
                    userViewHolder.txtTitle.setOnClickListener(v -> {

                        if (list != null && list.size() > 0) {
                            boolean findBook;
                            int size;
                            String countLabel;
                            RecyclerItem item;
                            for (int i = 0; i < list.size(); i++) {
                                item = (RecyclerItem) list.get(i);
                                size = 0;
                                countLabel = "";
                                findBook = false;
                                try {
                                    // countLabel is the book's file count in the group-name form, e.g. 10
                                    // files gives "(10)".
                                    size = item.getSize();
                                    countLabel = "(" + size + ")";
                                } catch (Exception ignored) {
                                }
                                String title1 = "";
                                try {
                                    title1 = item.getTitle();
                                } catch (Exception ignored) {
                                }
                                // The stored title is cleaned only when a first deklamator exists;
                                // otherwise title1 stays the full stored title.
                                if (!TextUtils.isEmpty(title1) && !TextUtils.isEmpty(item.getDeklamator1())) {

                                    // Drops the reader phrase built from the first deklamator, so
                                    // only the book title remains to compare with pushName.
                                    title1 = title1.replace("(чита" + "ет " + item.getDeklamator1() + ")", "");

                                    int indexof = 0;
                                    try {
                                        indexof = title1.indexOf(".");
                                    } catch (Exception ignored) {
                                    }

                                    // A dot within the first three characters counts as a
                                    // numbering prefix and is cut along with the character after
                                    // it, at most twice: "1. 2. Title" gives "2. Title" and then
                                    // "Title". With no dot, indexOf returns -1 and the title is
                                    // left alone.
                                    try {
                                        if (indexof >= 0 && indexof < 3) {
                                            title1 = title1.substring(indexof + 2);
                                        }
                                        indexof = 0;
                                        try {
                                            indexof = title1.indexOf(".");
                                        } catch (Exception ignored) {
                                        }
                                        if (indexof >= 0 && indexof < 3) {
                                            title1 = title1.substring(indexof + 2);
                                        }
                                    } catch (Exception ignored) {
                                    }

                                    // An empty result falls back to the full stored title.
                                    if (TextUtils.isEmpty(title1)) {
                                        title1 = item.getTitle();
                                    } else {
                                        title1 = title1.trim();
                                    }
                                }

                                // Files with no URL, or not under the file-host prefix, match by
                                // URL when both the book's track directory and the file URL are
                                // set: the URL must contain the directory, otherwise the title and
                                // count test decides. Without a directory, only the title and
                                // count test applies, and it also needs a stored title.
                                if (TextUtils.isEmpty(song.getUrlBook()) || !song.getUrlBook().startsWith("https://izib.uk/file")) {
                                    if (!TextUtils.isEmpty(item.getTemurl()) && !TextUtils.isEmpty(song.getUrlBook())) {
                                        if (song.getUrlBook().contains(item.getTemurl())) {
                                            findBook = true;
                                        } else {
                                            // Example: a stored title "Book" with 10 tracks gives
                                            // countLabel "(10)". pushName "Book (10)" contains
                                            // both, so the book matches.
                                            if (!TextUtils.isEmpty(title1) && !TextUtils.isEmpty(countLabel) && pushName.contains(title1) && pushName.contains(countLabel)) {
                                                findBook = true;
                                            }
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(item.getTitle()) && !TextUtils.isEmpty(title1) && !TextUtils.isEmpty(countLabel) && pushName.contains(title1) && pushName.contains(countLabel)) {
                                            findBook = true;
                                        }
                                    }
                                } else {
                                    // For files under the prefix, only the title and count test
                                    // applies, and a book with no tracks never matches.
                                    if (!TextUtils.isEmpty(item.getTitle()) && size > 0 && !TextUtils.isEmpty(title1) && !TextUtils.isEmpty(countLabel) && pushName.contains(title1) && pushName.contains(countLabel)) {
                                        findBook = true;
                                    }
                                }

                                if (findBook) {
                                    try {
                                        fragment.selectHref(item.getTime(), item.getPlus(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getAutor1Href(), item.getAutor2Href(), item.getId(), item.getUrl(), item.getDeklamator1(), item.getDeklamator2(), item.getRazdel(), item.getUrlrazdel(), item.getTitle(), item.getAutor1(), item.getAutor2(), item.getKratkoe(), item.getUrlImage());
                                    } catch (Exception ignored) {
                                    }
                                    // Stops at the first match, so one tap opens only one player.
                                    break;
                                }
                            }
                        }
                    });

                    userViewHolder.downloadButton.setFocusable(false);
                    userViewHolder.downloadButton.setTag(song);

                    // In file mode the button acts on one download; in book mode it acts on all
                    // files of the group.
                    if (!bookshow) {
                        userViewHolder.downloadButton.setOnClickListener(v -> {
                            String url = "";
                            try {
                                url = song.getUrlBook();
                            } catch (Exception ignored) {
                            }
                            Uri newUri1 = Uri.parse(url);
                            // For states 2 and 4 the download is toggled off and its row removed.
                            // The position was captured at bind time and indexes
                            // fragment.songList, which is the shown list in this mode.
                            if (fragment.downloadTracker.isDownloaded(newUri1) == 2
                                    || fragment.downloadTracker.isDownloaded(newUri1) == 4) {
                                fragment.downloadTracker.toggleDownload(false, song.getTitle(), newUri1, "mp3");

                                try {
                                    fragment.songList.remove(position);
                                } catch (Exception ignored) {
                                }

                                try {
                                    notifyItemRemoved(position);
                                } catch (Exception ignored) {
                                }

                                try {
                                    // Rebinding the rows after the removed one refreshes their
                                    // captured positions; without it a later tap would remove the
                                    // wrong index.
                                    notifyItemRangeChanged(position, listItems.size());
                                } catch (Exception ignored) {
                                }

                            } else {

                                // Other states only toggle the download, and the row stays.
                                fragment.downloadTracker.toggleDownload(false, song.getTitle(), newUri1, "mp3");
                            }

                        });
                    } else {
                        userViewHolder.downloadButton.setOnClickListener(v -> {
                            String url = song.getUrlBook();
                            if (!TextUtils.isEmpty(url)) {

                                // Outside the file-host prefix, a group's files share a directory: the
                                // file name is cut off and RemoveByFolderTask handles every file under that
                                // directory. Under the prefix, RemoveByTitleTask selects the files by
                                // title.
                                if (!url.startsWith("https://izib.uk/file")) {
                                    try {
                                        url = url.substring(0, url.lastIndexOf("/"));
                                    } catch (Exception ignored) {
                                    }

                                    if (!TextUtils.isEmpty(url)) {
                                        new RemoveByFolderTask(fragment, fragment.songList, url).execute();
                                    }

                                    try {
                                        // Here listItems is songListBook, so the group also leaves
                                        // the fragment's group list.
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
                                } else {
                                    String title = song.getTitle();
                                    if (!TextUtils.isEmpty(title)) {

                                        new RemoveByTitleTask(fragment, fragment.songList, title).execute();

                                        try {
                                            // The group row is removed at once, while
                                            // RemoveByTitleTask handles the files.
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
                                }
                            }
                        });
                    }


                    int imageR = R.drawable.ic_file_download_black_24dp;


                    // state starts at 1, so a row gets the upload icon when there is no tracker.
                    if (!bookshow) {
                        int state = 1;
                        if (fragment.downloadTracker != null) {
                            Uri uri = Uri.parse(song.getUrlBook());
                            state = fragment.downloadTracker.isDownloaded(uri);
                            Download download = null;
                            // 0.7f marks "no percentage". It stays when there is no download or
                            // reading the percentage throws, and only a different value adds the
                            // progress text.
                            float percent = 0.7f;
                            // 4 shows the progress of the file, 2 its size
                            if (state == 4) {
                                boolean showprogress = false;
                                try {
                                    download = fragment.downloadTracker.getDownload(uri);
                                } catch (Exception ignored) {
                                }
                                if (download != null) {
                                    try {
                                        percent = download.getPercentDownloaded();
                                    } catch (Exception exception) {
                                        percent = 0.7f;
                                    }
                                    if (percent != 0.7f) {
                                        showprogress = true;
                                    }
                                }
                                if (showprogress) {
                                    String formatted = "";
                                    try {
                                        // Two decimals in the default locale: 42.5 becomes
                                        // "42.50", appended to pushName.
                                        formatted = String.format("%.02f", percent);
                                    } catch (Exception ignored) {
                                    }
                                    if (!TextUtils.isEmpty(formatted)) {
                                        String titleText = pushName;
                                        titleText += " Загружено: " + formatted + "%";
                                        userViewHolder.txtTitle.setText(titleText);
                                    }
                                }
                            } else if (state == 2) {
                                long size = 0;
                                try {
                                    download = fragment.downloadTracker.getDownload(uri);
                                } catch (Exception ignored) {
                                }
                                if (download != null) {
                                    try {
                                        size = download.contentLength;
                                    } catch (Exception e) {
                                        size = 0;
                                    }
                                }
                                // A zero length, or a failed read, leaves the title as already
                                // set. Otherwise humanReadableByteCount gives decimal units, such
                                // as "2.5 MB" for 2500000 bytes.
                                if (size > 0) {
                                    String formatted = "";
                                    try {
                                        formatted = listdownload.humanReadableByteCount(size);
                                    } catch (Exception ignored) {
                                    }

                                    if (!TextUtils.isEmpty(formatted)) {
                                        String titleText = pushName;
                                        titleText += " Размер: " + formatted;
                                        userViewHolder.txtTitle.setText(titleText);
                                    }
                                }
                            }
                        }

                        // State 3 shows play, 4 delete, 2 keeps the download icon, and any other
                        // state shows upload.
                        if (state == 3) {
                            imageR = R.drawable.ic_play_arrow_black_24dp;
                        } else if (state == 4) {
                            imageR = R.drawable.ic_delete_black_24dp;
                        } else if (state != 2) {
                            imageR = R.drawable.ic_file_upload_24px;
                        }
                        userViewHolder.downloadButton.setImageResource(imageR);
                    } else {
                        // Group rows always show the download icon.
                        userViewHolder.downloadButton.setImageResource(imageR);
                    }
                } catch (Exception ignored) {
                }
            }
        }


        @Override
        public int getItemCount() {
            // A null list counts as empty, so a list is not needed before the first
            // setSampleGroups.
            return listItems == null ? 0 : listItems.size();
        }

        /**
         * Holds the row's title and button, found once when the row view is created; the adapter
         * reference is kept with them.
         */
        public static class UserViewHolder extends RecyclerView.ViewHolder {
            public final RecylerAdapterDownload adapter;
            public final TextView txtTitle;
            public final ImageButton downloadButton;

            public UserViewHolder(RecylerAdapterDownload adapter, View itemView) {

                super(itemView);
                this.adapter = adapter;
                txtTitle = itemView.findViewById(R.id.label_btn);
                downloadButton = itemView.findViewById(R.id.start_view);
            }


        }
    }
}
