/*
 * Builds the main screen: a vertical list of catalogue sections, each a title paired with an
 * address, shown through RecyclerAdapterRazdels. onCreateView reads the default shared
 * preferences, takes theme colours from ThemeColors, clears the launcher badge, fills listItems
 * the first time and hands it to the adapter. onResume recolours the bars, restarts the app
 * through Util when the stored dark_theme flag no longer matches MainActivity.darkTheme, and sets
 * the title again. pm and content are assigned in onCreateView and read in onResume; if no
 * activity was attached, both stay null and their checks are skipped.
 */
package ru.calvinix.app.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.shortcutbadger.ShortcutBadger;

import java.util.ArrayList;
import java.util.List;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.R;
import ru.calvinix.app.adapter.RecyclerAdapterRazdels;
import ru.calvinix.app.adapter.RecyclerItem;
import ru.calvinix.app.helper.ThemeColors;
import ru.calvinix.app.helper.Util;

public class mainFragment extends Fragment {
    public SharedPreferences pm;
    public FragmentActivity content;
    /**
     * Belongs to the fragment instance rather than its view, so the items survive view recreation
     * and later onCreateView calls reuse them instead of adding duplicates.
     */
    public final List listItems = new ArrayList();
    public RecyclerAdapterRazdels mAdapter2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each id must exist in the menu the activity inflated, because findItem returns null for
        // a missing id and setVisible would then throw.
        menu.findItem(R.id.exit).setVisible(true);
        menu.findItem(R.id.action_history).setVisible(false);
        menu.findItem(R.id.action_favorites).setVisible(false);
        menu.findItem(R.id.nastroyki).setVisible(true);
        menu.findItem(R.id.about).setVisible(false);
        menu.findItem(R.id.search).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        content = getActivity();
        int[] colors;
        // Fallback colour kept when no activity is attached and pm stays null.
        int textColor = 0xFF272A38;

        if (content != null) {
            pm = PreferenceManager.getDefaultSharedPreferences(content);
            content.setTitle(content.getString(R.string.app_name2));
        }

        if (pm != null) {
            colors = ThemeColors.getColors(pm);
            // The adapter takes the second entry of the theme colour array as its text colour.
            textColor = colors[1];
        }

        if (pm != null) {
            // Writes the colours to a static field on MainActivity, so other screens see them.
            // This is a second getColors call, separate from the one above.
            MainActivity.colors = ThemeColors.getColors(pm);
        }

        // Any exception from the badge library is swallowed, so a launcher without badge support
        // cannot stop the screen from building.
        try {
            if (ShortcutBadger.isBadgeCounterSupported(content)) {
                ShortcutBadger.applyCount(content, 0);
            }
        } catch (Exception e) {
            // resetting the launcher badge is best-effort
        }

        RelativeLayout progress = view.findViewById(R.id.loadingProgressBar);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(content);

        if (content != null) {
            FragmentManager fragmentManager = content.getSupportFragmentManager();
            // The adapter is built only when an activity is attached; otherwise the RecyclerView
            // is left without an adapter.
            mAdapter2 = new RecyclerAdapterRazdels(fragmentManager, textColor, content);
        }

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // relayout.
        recyclerView.setHasFixedSize(true);
        if (mAdapter2 != null) {
            recyclerView.setAdapter(mAdapter2);
        }

        // Both branches hide the progress view and pass listItems to the adapter. They differ only
        // in that an empty list is filled first, which happens on the first view of this instance.
        if (listItems.size() > 0) {
            if (progress != null && progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);
            }
            if (mAdapter2 != null) {
                mAdapter2.setSample(listItems);
            }
        } else {
            // Entries are added in this fixed order. Several of them share a base page and differ
            // only by a query parameter.
            listItems.add(new RecyclerItem("Фантастика, фэнтези", "https://pda.izib.uk/genre1"));
            listItems.add(new RecyclerItem("Детективы, триллеры, боевики", "https://pda.izib.uk/genre4"));
            listItems.add(new RecyclerItem("Аудиоспектакли, радиопостановки и литературные чтения", "https://pda.izib.uk/genre7"));
            listItems.add(new RecyclerItem("Радио (приложение)", "https://play.google.com/store/apps/details?id=org.radio.app"));
            listItems.add(new RecyclerItem("Бизнес, личностный рост", "https://pda.izib.uk/genre14"));
            listItems.add(new RecyclerItem("Биографии, мемуары, ЖЗЛ", "https://pda.izib.uk/genre22"));
            listItems.add(new RecyclerItem("Для детей, аудиосказки, стишки", "https://pda.izib.uk/genre6"));
            listItems.add(new RecyclerItem("История, культурология", "https://pda.izib.uk/genre12"));
            listItems.add(new RecyclerItem("Классика", "https://pda.izib.uk/genre13"));
            listItems.add(new RecyclerItem("ЛитРПГ", "https://pda.izib.uk/genre1?subcategory=2"));
            listItems.add(new RecyclerItem("Любовное Фэнтези", "https://pda.izib.uk/genre1?subcategory=3"));
            listItems.add(new RecyclerItem("Медицина, здоровье", "https://pda.izib.uk/genre21"));
            listItems.add(new RecyclerItem("Метро 2033", "https://pda.izib.uk/genre1?subcategory=7"));
            listItems.add(new RecyclerItem("На иностранных языках", "https://pda.izib.uk/genre15"));
            listItems.add(new RecyclerItem("Аудиокниги на английском (приложение)", "https://play.google.com/store/apps/details?id=com.audiobooks.play"));
            listItems.add(new RecyclerItem("Научно-популярное", "https://pda.izib.uk/genre11"));
            listItems.add(new RecyclerItem("Обучение", "https://pda.izib.uk/genre17"));
            listItems.add(new RecyclerItem("Попаданцы", "https://pda.izib.uk/genre1?subcategory=1"));
            listItems.add(new RecyclerItem("Поэзия", "https://pda.izib.uk/genre18"));
            listItems.add(new RecyclerItem("Приключения, военные приключения", "https://pda.izib.uk/genre8"));
            listItems.add(new RecyclerItem("Психология, философия", "https://pda.izib.uk/genre2"));
            listItems.add(new RecyclerItem("Разное", "https://pda.izib.uk/genre16"));
            listItems.add(new RecyclerItem("Ранобэ", "https://pda.izib.uk/genre20"));
            listItems.add(new RecyclerItem("Религия", "https://pda.izib.uk/genre19"));
            listItems.add(new RecyclerItem("Роман, проза", "https://pda.izib.uk/genre3"));
            listItems.add(new RecyclerItem("Ужасы, мистика, хоррор", "https://pda.izib.uk/genre10"));
            listItems.add(new RecyclerItem("Эзотерика, Нетрадиционные религиозно-философские учения", "https://pda.izib.uk/genre5"));
            listItems.add(new RecyclerItem("Этногенез", "https://pda.izib.uk/genre1?subcategory=6"));
            listItems.add(new RecyclerItem("Юмор, сатира", "https://pda.izib.uk/genre9"));
            listItems.add(new RecyclerItem("S-T-I-K-S", "https://pda.izib.uk/genre1?subcategory=5"));
            listItems.add(new RecyclerItem("S.T.A.L.K.E.R.", "https://pda.izib.uk/genre1?subcategory=4"));

            if (progress != null && progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);
            }
            if (mAdapter2 != null) {
                mAdapter2.setSample(listItems);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This cast throws ClassCastException if the host activity is not MainActivity.
        MainActivity activity = (MainActivity) getActivity();

        if (activity != null) {
            activity.setColorToBars();
        }

        if (pm != null) {
            // A missing dark_theme key reads as false. Any mismatch with the flag the activity
            // holds restarts the app, so the new theme is applied everywhere.
            if (MainActivity.darkTheme != pm.getBoolean("dark_theme", false)) {
                Util.getInstance().restartApp(getActivity());
            }
        }

        if (content != null) {
            // Runs after onCreateView, so app_name1 replaces the app_name2 title set there and is
            // the title that stays visible.
            content.setTitle(content.getResources().getString(R.string.app_name1));
        }
    }

}
