/*
 * Loads an index page by page on an AsyncTask. The first fetch also reads the pager to learn the
 * last page number into page. Each later page is fetched when the adapter asks for more while
 * currentPage is below page. Fetched rows are appended to listItems, which the adapter shows. A
 * null entry marks a page still loading and is removed when its fetch ends. listItems lives on the
 * fragment instance, so a recreated view reuses it without fetching again.
 */
package ru.calvinix.app.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

import ru.calvinix.app.R;
import ru.calvinix.app.adapter.RecyclerAdapterAutors;
import ru.calvinix.app.adapter.RecyclerItem;
import ru.calvinix.app.helper.Navigator;
import ru.calvinix.app.helper.ThemeColors;

/**
 * Authors index: the site's index page, one row a name with its book count; a row opens the
 * author's books (detailFragment). Pages as the book lists do.
 */
public class spisok_autor extends Fragment {
    public String http = "https://pda.izib.uk/author";
    public int title = R.string.autors;
    /**
     * Last page number taken from the first page; while it is 1, no further pages are requested.
     */
    public int page = 1;
    /**
     * The page being fetched or last fetched; it is only raised by the load-more listener.
     */
    public int currentPage = 1;
    public final List listItems = new ArrayList();
    public RecyclerAdapterAutors mAdapter;
    public View progressBar;
    public FragmentActivity content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.spisok, container, false);
        content = requireActivity();
        progressBar = result.findViewById(R.id.progressBar);
        RecyclerView list = result.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(content));
        mAdapter = new RecyclerAdapterAutors(list, content.getSupportFragmentManager(),
                ThemeColors.getColors(PreferenceManager.getDefaultSharedPreferences(content))[1]);
        mAdapter.setOnLoadMoreListener(() -> {
            if (currentPage < page) {
                currentPage++;
                // A null placeholder row shown while the next page loads; onPostExecute removes
                // it.
                listItems.add(null);
                mAdapter.notifyItemInserted(listItems.size() - 1);
                new AsyncTaskHelper().execute();
            }
        });
        list.setAdapter(mAdapter);
        mAdapter.setSample(listItems);
        if (listItems.isEmpty()) new AsyncTaskHelper().execute();
        else progressBar.setVisibility(View.GONE);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        content.setTitle(title);
    }

    public class AsyncTaskHelper extends AsyncTask<Void, Void, List> {
        public final Navigator nav = Navigator.getInstance(content);

        @Override
        protected List doInBackground(Void... params) {
            List rows = new ArrayList();
            try {
                // Page 1 uses the bare address; later pages add a query, e.g. currentPage 3 gives
                // http + "?p=3".
                Element body = Jsoup.parse(nav.get(currentPage > 1 ? http + "?p=" + currentPage : http)).body();
                if (currentPage == 1) {
                    try {
                        // The page count is the text of the last link in the pager. A missing
                        // element or non-numeric text throws, and page falls back to 1.
                        page = Integer.parseInt(body.select("div#books_list__pn").first()
                                .select("div._8a09a3").first().select("a").last().text().trim());
                    } catch (Exception e) {
                        page = 1;
                    }
                }
                for (Element row : body.select("div#index_list div.index_row")) {
                    Element a = row.selectFirst("a[href]");
                    Element count = row.selectFirst("span.index_count");
                    // Each row becomes its link text, trimmed href, count text or empty, and an
                    // empty fourth value. Rows without a link are skipped.
                    if (a != null) rows.add(new RecyclerItem(a.text(), a.attr("href").trim(), count == null ? "" : count.text(), ""));
                }
            } catch (Exception e) {
                // A failed download or parse returns null, which onPostExecute reports as a site
                // error. An empty list is reported as no results.
                return null;
            }
            return rows;
        }

        @Override
        protected void onPostExecute(List rows) {
            progressBar.setVisibility(View.GONE);
            if (!listItems.isEmpty() && listItems.get(listItems.size() - 1) == null) {
                listItems.remove(listItems.size() - 1);
            }
            // A failed later page rolls currentPage back, so the next load-more request asks for
            // the same page again.
            if (rows == null && currentPage > 1) currentPage--;
            if (rows == null || rows.isEmpty()) {
                Toast.makeText(content, rows == null ? R.string.error_site : R.string.no_result, Toast.LENGTH_LONG).show();
            } else {
                listItems.addAll(rows);
            }
            mAdapter.notifyDataSetChanged();
            // Called after every fetch, successful or not, so the adapter can request more again.
            mAdapter.setLoaded();
        }
    }
}
