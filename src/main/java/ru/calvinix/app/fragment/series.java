/*
 * Shows a paged list of books, scraped from the site's HTML, in a RecyclerView that switches
 * between grid and list. onCreateView reads the fragment arguments, builds the layout manager and
 * adapter, and starts AsyncTaskHelper when listItems is empty. doInBackground downloads one page
 * through Navigator and parses it with Jsoup into parallel per-book lists. On the first page it
 * also sets page and onepage, and it reports problems in error. onPostExecute turns those lists
 * into RecyclerItem rows in the shared listItems. The adapter's load-more callback advances
 * currentPage and adds a null placeholder row, which the next onPostExecute removes; the grid or
 * list mode is kept in sync with Apps.change.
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
 * Holds the state that the fragment and its AsyncTaskHelper share: the list URL, the page
 * counters, the error text and listItems. listItems is a field, not view state, so it outlives a
 * recreated view and onCreateView can show it again without fetching.
 */
@SuppressWarnings({"deprecation", "rawtypes"})
public class series extends Fragment {
	
	
	// The activity captured in onCreateView; AsyncTaskHelper uses it for the Navigator, string
	// resources and toasts, so a task must not be built before onCreateView has run.
	public FragmentActivity content;
	
	public SwipeRefreshLayout swipeRefreshLayout;
	
	// doInBackground rewrites a leading "/" here into an absolute URL; the page number and user id
	// are appended only to a local copy, never stored.
	public String http;    //адрес со страницей с которой получаем данные для загрузки
	
	// Null until the first page is parsed; true when no usable paginator was found. The load-more
	// callback reads it only when page > 1, and page only goes above 1 on the branch that also
	// sets this to false.
	public Boolean onepage;  //есть ли пагинация на странице
	
	// A value of 1 means both "not counted yet" and "single page", which is why doInBackground
	// reads the paginator only while currentPage and page are both 1.
	public int page = 1;   //страниц всего - получаем со страницы и это значение для проверки при пагинации
	
	public RelativeLayout gifImageView;
	
	public TextView numberProgressBar;
	
	public RecyclerView listRazdel;
	
	public RecyclerAdapterBooks mAdapter2;
	
	public SharedPreferences pm;
	
	public String title, razdel = "";
	
	public String autor, autorUrl;
	
	// With page = 3, the load-more callback raises this from 1 to 2 to 3 and then stops, since it
	// only increments while currentPage < page.
	public int currentPage = 1; //текущая страница при пагинации, подставляется в url как ?p=
	
	// Rows handed to the adapter through setSample; a null entry is the placeholder row shown
	// while the next page loads.
	public final List listItems = new ArrayList();
	
	// Cleared at the start of every doInBackground; onPostExecute shows a toast whenever it is
	// non-empty afterwards.
	public String error = "";//признак ошибки и само сообщение
	
	// true shows a vertical list, false a grid; it is read from and written back to Apps.change so
	// that every screen uses the same mode.
	public boolean change = false;  //менять вид списка между листом и гридом
	
	// Kept from onCreateOptionsMenu so that onOptionsItemSelected can swap its icon; it stays null
	// if the menu was never created.
	public MenuItem menuItem = null;
	
	public series() {
	}
	
	// Makes a site-relative link absolute: "/book/x" gets the site root in front, "//host/x" gets
	// "https:". Full http(s)
	// links, and any other form, come back trimmed but otherwise unchanged.
	final String changeUrl(String href) {
		String nohttp = href.trim();
		if (!nohttp.startsWith("http")) {
			// The "//" test keeps protocol-relative links out of this branch, which would
			// otherwise put the site root in front of a second host name.
			if (nohttp.startsWith("/") && !nohttp.startsWith("//")) nohttp = "https://pda.izib.uk" + nohttp;
			else if (nohttp.startsWith("//"))
				nohttp = "https:" + nohttp;
		}
		return nohttp;
	}
	
	// Recomputes the grid column count after rotation or a size change, since the width-based
	// count depends on the screen; in list mode nothing changes. The count comes from the
	// grid_columns preference unless that is -1 or automatic detection is on (the default), in
	// which case Util derives it from the width. For example, grid_columns "3" with detection
	// switched off gives 3 columns.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		try {
			change = Apps.change;
		} catch (Exception ignored) {
		}
		
		if (!change) {
			int value = 2;
			if (pm != null && getActivity() != null) {  //случай когда грид
				String columns = pm.getString("grid_columns", "-1");
				value = Integer.parseInt(columns);
				if (value == -1 || pm.getBoolean("grid_columns_automatic_detection", true))
					value = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
			} else if (getActivity() != null)
				value = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
			
			// The try also absorbs the case where no view exists yet and listRazdel is still null.
			try {
				listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), value));
			} catch (Exception ignored) {
			}
			
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this call the framework does not route onCreateOptionsMenu and
		// onOptionsItemSelected to this fragment.
		setHasOptionsMenu(true);
		
	}
	
	// Shows the speed, view-switch and search entries and hides the player, timer and login
	// entries for this screen. The view-switch icon then matches the current mode: the grid-off
	// icon while the list is shown, the grid icon otherwise.
	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		
		menu.findItem(R.id.action_speed).setVisible(true);
		menu.findItem(R.id.action_listview).setVisible(true);
		menu.findItem(R.id.action_player).setVisible(false);
		menu.findItem(R.id.action_timer).setVisible(false);
		menu.findItem(R.id.action_search).setVisible(true);
		menu.findItem(R.id.action_login).setVisible(false);
		try {
			menuItem = menu.findItem(R.id.action_listview);
		} catch (Exception ignored) {
		}
		
		if (menuItem != null) {
			try {
				if (change) menuItem.setIcon(R.drawable.ic_round_grid_off);
				else menuItem.setIcon(R.drawable.ic_action_grid);
			} catch (Exception ignored) {
			}
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	// Inflate the layout for this fragment
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_drawer2, container, false);
		
		// Captured first because the preferences, the title, the fragment manager and
		// AsyncTaskHelper all need the activity.
		content = getActivity();
		
		if (content != null)
			pm = PreferenceManager.getDefaultSharedPreferences(content);
		
		// href is the list page to scrape and title the screen title. razdel goes to the adapter
		// after later pages load. autor and autorUrl, when both are set, are copied into every row
		// as the first author.
		Bundle args = getArguments();
		if (args != null) {
			http = args.getString("href");
			
			title = args.getString("title");
			try {
				razdel = args.getString("razdel");
			} catch (Exception ignored) {
			}
			try {
				autor = args.getString("autor");
			} catch (Exception ignored) {
			}
			try {
				autorUrl = args.getString("autorUrl");
			} catch (Exception ignored) {
			}
			
			if (content != null)
				content.setTitle(title);
		}
		
		swipeRefreshLayout = view.findViewById(R.id.swipeContainer2);
		
		// Pull-to-refresh starts over: it shows the loading views, drops all loaded rows and
		// resets both counters to 1, so the next doInBackground reads the paginator again as on
		// the first load.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			if (gifImageView != null && gifImageView.getVisibility() == View.GONE)
				gifImageView.setVisibility(View.VISIBLE);
			
			if (numberProgressBar != null && numberProgressBar.getVisibility() == View.GONE)
				numberProgressBar.setVisibility(View.VISIBLE);
			
			if (!listItems.isEmpty()) {
				try {
					listItems.clear();
				} catch (Exception ignored) {
				}
			}
			
			page = 1;
			currentPage = 1;
			new AsyncTaskHelper(series.this).execute();
		});
		
		// Passed to the adapter below.
		FragmentManager fragmentManager = content.getSupportFragmentManager();
		
		numberProgressBar = view.findViewById(R.id.numberProgressBar);
		gifImageView = view.findViewById(R.id.viewG);
		listRazdel = view.findViewById(R.id.NewsListView2);
		
		// Reads the shared mode before building the layout manager, so the screen opens in
		// whichever mode was last chosen on any screen.
		try {
			change = Apps.change;
		} catch (Exception ignored) {
		}
		
		// Same column rule as onConfigurationChanged; the starting 2 is always replaced, either by
		// the preference or by the width-based count.
		if (!change) {
			int value = 2;
			if (pm != null) {  //случай когда грид
				String columns = pm.getString("grid_columns", "-1");
				value = Integer.parseInt(columns);
				if (value == -1 || pm.getBoolean("grid_columns_automatic_detection", true))
					value = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
			} else
				value = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
			listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), value));
		} else {
			LinearLayoutManager layoutManager = new LinearLayoutManager(content);
			layoutManager.setOrientation(androidx.recyclerview.widget.LinearLayoutManager.VERTICAL);
			listRazdel.setLayoutManager(layoutManager);
		}
		
		// Tells RecyclerView that row changes never resize the view itself, so the many single-row
		// insert notifications don't force a full layout of the container.
		listRazdel.setHasFixedSize(true);
		
		mAdapter2 = new RecyclerAdapterBooks(listRazdel, 13, content, fragmentManager);
		
		// Called when the adapter wants more rows. It fetches the next page only when rows are
		// already shown, more pages remain and a paginator was found. For example, with page = 4
		// and currentPage = 2, currentPage becomes 3 and page 3 is requested. The null added first
		// is the placeholder that onPostExecute removes; it is skipped when listItems holds
		// exactly one entry.
		mAdapter2.setOnLoadMoreListener(() -> {
			if (listItems.size() > 0) {
				if (currentPage < page && page > 1) {
					if (!onepage) {
						currentPage++;
						
						if (listItems.size() != 1)
							listItems.add(null);  //отступ для нового списка
						mAdapter2.setSample(listItems);
						new AsyncTaskHelper(series.this).execute();
					}
				}
			}
		});
		
		listRazdel.setAdapter(mAdapter2);
		
		try {
			mAdapter2.setChange(change);
		} catch (Exception ignored) {
		}
		
		// An empty list means a first creation or a cleared refresh, so the first page is fetched.
		// Otherwise the view was recreated while rows were still held in listItems: they are shown
		// again without a request, and the loading views are hidden.
		if (listItems.size() == 0) {
			new AsyncTaskHelper(series.this).execute();
		} else {
			mAdapter2.setSample(listItems);
			if (gifImageView != null && gifImageView.getVisibility() == View.VISIBLE)
				gifImageView.setVisibility(View.GONE);
			if (numberProgressBar != null && numberProgressBar.getVisibility() == View.VISIBLE)
				numberProgressBar.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(http)) {
			try {
				String href = http;
			} catch (Exception ignored) {
			}
		}
		
		return view;
	}
	
	// Only the view-switch item is handled. It flips between list and grid, writes the new mode
	// back to Apps.change so other screens follow, swaps the layout manager, tells the adapter
	// through setChange and updates the icon. Every item, handled or not, is also passed to the
	// superclass.
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int id = item.getItemId();
		
		if (id == R.id.action_listview) {  //надо включить Grid или список
			// Re-reading the shared mode first means the flip starts from the current global
			// value, even if another screen changed it after this fragment last read it.
			try {
				change = Apps.change;
			} catch (Exception ignored) {
			}
			
			if (!change) {
				change = true;
				try {
					Apps.change = change;
				} catch (Exception ignored) {
				}
				
				try {
					LinearLayoutManager layoutManager = new LinearLayoutManager(content);
					layoutManager.setOrientation(androidx.recyclerview.widget.LinearLayoutManager.VERTICAL);
					listRazdel.setLayoutManager(layoutManager);
					listRazdel.setHasFixedSize(true);
					mAdapter2.setChange(change);
				} catch (Exception ignored) {
				}
				
			} else {
				change = false;
				try {
					Apps.change = change;
				} catch (Exception ignored) {
				}
				
				// Grid branch: same column rule as onCreateView and onConfigurationChanged; 2 is
				// kept only when there is neither a preference store nor an activity.
				int value = 2;
				if (pm != null && getActivity() != null) {  //случай когда грид
					String columns = pm.getString("grid_columns", "-1");
					value = Integer.parseInt(columns);
					if (value == -1 || pm.getBoolean("grid_columns_automatic_detection", true))
						value = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
				} else if (getActivity() != null)
					value = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
				
				try {
					listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), value));
					listRazdel.setHasFixedSize(true);
					mAdapter2.setChange(change);
				} catch (Exception ignored) {
				}
			}
			
			// The icon is updated after the switch so that it reflects the mode now in effect.
			if (menuItem != null) {
				try {
					if (change) menuItem.setIcon(R.drawable.ic_round_grid_off);
					else menuItem.setIcon(R.drawable.ic_action_grid);
				} catch (Exception ignored) {
				}
			}
			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	// Runs every time the fragment returns to the front: it reapplies the bar colors and the
	// title. If the dark_theme preference no longer matches the theme MainActivity runs with, the
	// app restarts so that the new theme takes effect.
	@Override
	public void onResume() {
		super.onResume();
		
		MainActivity fa = (MainActivity) getActivity();
		if (fa != null) fa.setColorToBars();
		
		if (pm != null && MainActivity.darkTheme != pm.getBoolean("dark_theme", false))  //если настройка не равна текущей теме
			Util.getInstance().restartApp(getActivity());
		
		if (getActivity() != null)
			getActivity().setTitle(title);
		
	}
	
	// Fetches and parses one page of the list for the given fragment; one instance serves one
	// page. doInBackground only fills its own lists and sets fragment fields, and all view work
	// happens in onPostExecute on the main thread.
	@SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
	static class AsyncTaskHelper extends AsyncTask<String, Void, ArrayList> {

        // Each list gets one entry per parsed book, so that index i in every list describes the
        // same book. arrayTitle doubles as the task's result, and its size is the number of books
        // visited.
        private final ArrayList arrayHrev = new ArrayList();

        private final ArrayList arrayTitle = new ArrayList();

        private final ArrayList arrayHrefImage = new ArrayList();

        private final ArrayList arrayAutor = new ArrayList();

        private final ArrayList arrayAutorHref = new ArrayList();

        // The second-author and second-performer lists are always filled with "" by this parser;
        // they only match the RecyclerItem constructor.
        private final ArrayList arrayAutor2 = new ArrayList();

        private final ArrayList arrayAutor2Href = new ArrayList();

        private final ArrayList arrayDeklamator = new ArrayList();

        private final ArrayList arrayDeklamator2 = new ArrayList();

        private final ArrayList arrayDeklamatorHref = new ArrayList();

        private final ArrayList arrayDeklamator2Href = new ArrayList();

        private final ArrayList arrayId = new ArrayList();

        private final ArrayList arrayTime = new ArrayList();

        private final ArrayList arrayPlus = new ArrayList();

        private final ArrayList arrayMinus = new ArrayList();

        private final ArrayList arrayOpis = new ArrayList();

        // The series link and name, both "" when the book has no series link.
        private final ArrayList arrayHrefRazdel = new ArrayList();

        private final ArrayList arrayRazdel = new ArrayList();

        // The category text; its link list is always "".
        private final ArrayList arrayHrefRazdel1 = new ArrayList();

        private final ArrayList arrayRazdel1 = new ArrayList();

        private final series fragment;

        private final Navigator nav;

        // Body of the downloaded page; null after a failed parse, which doInBackground reports as
        // a network error.
        private Element link = null;

        
        // fragment.content must already be set, because the Navigator is obtained with it here on
        // the calling thread.
        AsyncTaskHelper(series context) {
            fragment = context;
            nav = Navigator.getInstance(fragment.content);
        }

        // Builds the page URL, downloads it with Navigator.get and parses it. The return value is
        // arrayTitle on every path; a failure shows only in fragment.error and in fewer or no
        // entries.
        @Override
        protected ArrayList doInBackground(String... strings) {

            fragment.error = "";
            // The absolute form is stored back in fragment.http, so later pages and the adapter
            // see the full URL.
            if (fragment.http.startsWith("/"))
                fragment.http = "https://pda.izib.uk" + fragment.http;
            String url = fragment.http.trim();
            String userid = "";

            try {
                userid = Apps.USERID;
            } catch (Exception ignored) {
            }

            //добавляем в ссылку номер страницы и user_id пользователя
            if (fragment.currentPage > 1 && fragment.page > 1 && fragment.currentPage <= fragment.page) {
                //для пагинации
                url = url + "?p=" + fragment.currentPage;
                // Query building: with page = 5 and currentPage = 3 the URL ends with "?p=3", and
                // a user id longer than 5 characters adds "&user_id=" and the id. On the first
                // page a user id, if present, opens the query as "?user_id=" and the id.
                if (!TextUtils.isEmpty(userid) && userid.length() > 5)
                    //добавить в ссылку user_id
                    url = url + "&user_id=" + userid;
            } else if (!TextUtils.isEmpty(userid) && userid.length() > 5)
                //добавить в ссылку user_id
                url = url + "?user_id=" + userid;

            try {
                // A null or empty response counts as a network error and skips the parse entirely.
                String html = nav.get(url);
                if (html==null || html.isEmpty()){
                    fragment.error = fragment.content.getResources().getString(R.string.error_network_uncnown);
                    return arrayTitle;
                }

                try {
                    link = Jsoup.parse(html).body();

                } catch (Exception ignored) {
                }

                if (link == null) {
                    fragment.error = fragment.content.getResources().getString(R.string.error_network_uncnown);
                    return arrayTitle;
                }

                // Page counting runs only on the first load, while both counters are 1. The last
                // link inside the paginator block gives the page count: for example, links reading
                // 1, 2, 3 and 12 give page = 12 and onepage = false. A missing block, an empty
                // last link or non-numeric text all fall back to a single page, which disables
                // load-more.
                if (fragment.currentPage == 1 && fragment.page == 1) {  //c первой страницы получим число страниц
                    try {
                        Element paginator = link.select("div#books_list__pn").first();
                        Elements pagerLinks = paginator.select("div._8a09a3").first().select("a");
                        Element last = pagerLinks.last();

                        if (last != null) {
                            String lastPageText = last.text();
                            if (lastPageText != null && !lastPageText.isEmpty()) {
                                fragment.onepage = false;
                                lastPageText = lastPageText.trim();
                                fragment.page = Integer.parseInt(lastPageText);  //пытаемся запомнить количество страниц
                            } else {
                                fragment.onepage = true;
                                fragment.page = 1;
                            }
                        } else {
                            fragment.onepage = true;
                            fragment.page = 1;
                        }
                    }catch (Exception e) {  //в случае ошибки считаем, что страница одна
                        fragment.onepage = true;
                        fragment.page = 1;
                    }
                }

                try {
                    // Each book is a div carrying both classes inside the list container. A
                    // missing container throws here, and the outer catch reports a parse error
                    // with no books.
                    Element body = link.select("div._3148a3").first(); //очень маленькая часть html  на которой уже будет проще искать
                    Elements elements = body.select("div._aab9b7._5c0f1a");

                    //заполняем параметры
                    for (Element element : elements) {
                        // The title is added first and outside the step's try, so arrayTitle
                        // counts every visited element. Each later step adds exactly one entry per
                        // book, with "" when a value is absent, which keeps all lists
                        // index-aligned for onPostExecute.
                        try {
                            arrayTitle.add(element.select("div._3dc935 > a").first().text());//название книги
                        } catch (Exception e){
                            arrayTitle.add("");
                        }

                        String id = "";
                        try {
                            try {
                                // The book id is the element's own id attribute or, failing that,
                                // the id of the first div in the title block with "_desc" removed;
                                // for example, "123_desc" gives "123". The description step below
                                // reuses this id.
                                id = element.attr("id");
                            } catch (Exception ignored) {
                            }


                            if (!TextUtils.isEmpty(id)){
                                arrayId.add(id);
                                //id книги
                            }
                            else {
                                try {
                                    Element idElement = element.selectFirst("div._3dc935 > div");
                                    try {
                                        if (idElement != null) {
                                            id = idElement.attr("id");
                                            if (!TextUtils.isEmpty(id)) {
                                                id = id.replace("_desc", "");
                                                arrayId.add(id);
                                            } else
                                                arrayId.add("");
                                        } else
                                            arrayId.add("");
                                    } catch (Exception e) {
                                        arrayId.add("");
                                    }
                                } catch (Exception e){
                                    arrayId.add("");
                                }
                            }

                            String bookhref = "";
                            try {
                                // The book link is the href of the first matching anchor, made
                                // absolute by changeUrl; a missing anchor leaves it "".
                                bookhref = element.select("a._bce453").first().attr("href");
                            } catch (Exception ignored){
                            }

                            try {
                                if (bookhref != null && !bookhref.isEmpty())
                                    arrayHrev.add(fragment.changeUrl(bookhref));  //ссылка на книгу
                                else
                                    arrayHrev.add("");
                            } catch (Exception e) {
                                arrayHrev.add("");
                            }

                            //Проверяем нет ли ссылки на картинку
                            String href_image = "";
                            try {
                                // Elements.attr returns the src of the first img that has one, or
                                // "" when there is none, so a book without a picture gets an empty
                                // image link.
                                href_image = element.select("img").attr("src");
                            } catch (Exception ignored) {
                            }

                            if (!TextUtils.isEmpty(href_image)) {
                                arrayHrefImage.add(fragment.changeUrl(href_image));  //ссылка на изображение
                            } else
                                arrayHrefImage.add("");

                            String categorie = "";
                            String categorieHref = "";
                            try {
                                // Series: the first link of the last matching div counts only if
                                // its href contains "/seri"; otherwise both series lists get "".
                                Element categorieElement = element.select("div._eeab32").last().select("a").first();

                                try {
                                    categorieHref = categorieElement.attr("href");
                                }catch (Exception ignored){
                                }
                                if (!TextUtils.isEmpty(categorieHref) && categorieHref.contains("/seri")) {
                                    arrayHrefRazdel.add(fragment.changeUrl(categorieHref));  //ссылка на серию
                                    arrayRazdel.add(categorieElement.text());  //название серии
                                } else {
                                    arrayHrefRazdel.add("");
                                    arrayRazdel.add("");
                                }
                            }catch (Exception e){
                                arrayHrefRazdel.add("");
                                arrayRazdel.add("");
                            }

                            try{
                                // The category is the first matching div's text; the link entry is
                                // always "".
                                categorie = element.select("div._680f12").first().text();  //категория
                                arrayHrefRazdel1.add("");  //ссылка на подраздел категории
                                arrayRazdel1.add(categorie);
                            }catch (Exception e){
                                arrayHrefRazdel1.add("");
                                arrayRazdel1.add("");
                            }

                            // Authors are not parsed from the page. When the fragment was opened
                            // with both autor and autorUrl, every row gets that author; otherwise
                            // all four author fields are "".
                            if (!TextUtils.isEmpty(fragment.autor) && !TextUtils.isEmpty(fragment.autorUrl)){
                                arrayAutorHref.add(fragment.changeUrl(fragment.autorUrl));  //ссылка на 1 автора
                                arrayAutor.add(fragment.autor);  //имя 1 автора
                                //дублируем во избежание ошибок
                                arrayAutor2.add("");  //имя 2 автора
                                arrayAutor2Href.add("");  //ссылка 2 автора
                            }else {
                                arrayAutor.add("");
                                arrayAutorHref.add("");
                                arrayAutor2.add("");
                                arrayAutor2Href.add("");
                            }

                            try{
                                // Performer: the first link of the first matching div counts only
                                // if its href contains "/read". When only one such div exists, the
                                // series step above reads the same link, and only the href test
                                // tells the two apart.
                                Element specificElement = element.select("div._eeab32").first();
                                Element linkElement = specificElement.select("a").first();
                                String href = "";
                                try {
                                    href = linkElement.attr("href");
                                } catch (Exception ignored){}
                                if (!TextUtils.isEmpty(href) && href.contains("/read")) {
                                    arrayDeklamatorHref.add(fragment.changeUrl(href));  //ссылка на 1 исполнителя
                                    arrayDeklamator.add(linkElement.text());  //имя 1 исполнителя
                                    //дублируем во избежание ошибок
                                    arrayDeklamator2.add("");  //имя 2 исполнителя
                                    arrayDeklamator2Href.add("");  //ссылка на 2 исполнителя
                                } else{
                                    arrayDeklamator2.add("");
                                    arrayDeklamator2Href.add("");
                                    arrayDeklamator.add("");
                                    arrayDeklamatorHref.add("");
                                }


                            }catch (Exception e){  //значит нет исполнителя
                                arrayDeklamator2.add("");
                                arrayDeklamator2Href.add("");
                                arrayDeklamator.add("");
                                arrayDeklamatorHref.add("");
                            }

                            try {//время записи
                                // The time is the first span of the last title block, with its
                                // brackets removed and ":00" appended; for example, "(12:34)"
                                // becomes "12:34:00".
                                String time = element.select("div._3dc935").last().select("span").first().text();
                                if (!TextUtils.isEmpty(time)) {
                                    try {
                                        time = time.replace("(", "").replace(")", "");
                                    }catch (Exception ignored){}
                                    time += ":00";
                                    arrayTime.add(time);
                                }
                                else
                                    arrayTime.add("");
                            }catch (Exception e){
                                arrayTime.add("");
                            }

                            // The description is the div whose id is the book id plus "_desc";
                            // without an id the description is "".
                            if (!TextUtils.isEmpty(id)) {
                                try {
                                    Element elem = element.selectFirst("div#" + id + "_desc");
                                    try {
                                        if (elem != null && elem.hasText())
                                            arrayOpis.add(elem.text());  //описание
                                        else
                                            arrayOpis.add("");
                                    } catch (Exception e) {
                                        arrayOpis.add("");
                                    }

                                } catch (Exception e) {
                                    arrayOpis.add("");
                                }
                            } else
                                arrayOpis.add("");

                            // A like count of "0" is stored as "", so zero and missing look the
                            // same to the adapter.
                            String likes = "";
                            try {
                                Element likesElement = element.selectFirst("[data-type=likes]");
                                if (likesElement != null && likesElement.hasText())
                                    likes = likesElement.text();
                            }catch (Exception ignored){
                            }
                            if (!TextUtils.isEmpty(likes) && likes.equals("0"))
                                likes = "";
                            if (TextUtils.isEmpty(likes))
                                likes = "";
                            arrayPlus.add(likes);  //количество лайков
                            // Dislikes follow the same rule: "0" and missing both become "".
                            String dislikes = "";
                            try {
                                Element dislikeElement = element.selectFirst("[data-type=dislikes]");
                                if (dislikeElement != null && dislikeElement.hasText())
                                    dislikes = dislikeElement.text();
                            }catch (Exception ignored){
                            }
                            if (!TextUtils.isEmpty(dislikes) && dislikes.equals("0"))
                                dislikes = "";
                            if (TextUtils.isEmpty(dislikes))
                                dislikes = "";
                            arrayMinus.add(dislikes);  //количество дизлайков

                        } catch (Exception e) {
                            // An exception that escapes the per-field guards stops the loop. Books
                            // already completed stay in the lists, and the error text makes
                            // onPostExecute show a toast.
                            fragment.error = fragment.content.getResources().getString(R.string.parse_error);
                            break;
                        }
                    }
                } catch (Exception e) {
                    fragment.error = fragment.content.getResources().getString(R.string.parse_error);
                }
            }  catch (SocketTimeoutException | HttpStatusException | UnknownHostException | ConnectException | ConnectionShutdownException e) {
                // Connection and HTTP failures map to the network message; any other exception
                // maps to the unknown-error message.
                fragment.error = fragment.content.getResources().getString(R.string.error_network_uncnown);
            }  catch (Exception e) {
                fragment.error = fragment.content.getResources().getString(R.string.error_unknown);
            }

            return arrayTitle;
        }

        // Runs on the main thread. It stops the refresh spinner, hides the loading views, shows
        // the error toast if there is one, and then merges the parsed rows into listItems. The
        // branch depends on currentPage: a later page replaces the placeholder and appends, while
        // the first page fills the list and re-attaches the adapter.
        @Override
        protected void onPostExecute(ArrayList s) {
            if (fragment.swipeRefreshLayout != null) {
                try {
                    fragment.swipeRefreshLayout.setRefreshing(false);
                } catch (Exception ignored) {
                }
            }

            if (fragment.gifImageView != null && fragment.gifImageView.getVisibility() == View.VISIBLE)
                fragment.gifImageView.setVisibility(View.GONE);

            if (fragment.numberProgressBar.getVisibility() == View.VISIBLE)
                fragment.numberProgressBar.setVisibility(View.GONE);

            // The toast gets centered white text on red. Where getView returns null, as on recent
            // Android versions, the exception is swallowed and a plain toast is shown.
            if (fragment.error != null && ! fragment.error.equals("")) {
                //сделаем ошибку Toast длинной, в центре экрана и красным цветом
                Toast toast = Toast.makeText(fragment.content, fragment.error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);

                try {
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    View view = toast.getView();
                    if (v != null && view != null) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        } catch (Exception ignored){
                        }
                        view.setBackgroundColor(Color.RED);
                    }
                } catch (Exception ignored) {
                }
                toast.show();

            }

            // Later page: the last entry is removed as the placeholder and reported at its old
            // index, which equals the new size. Rows are then appended one at a time, each with
            // its own insert notification; a row whose lists lack index i is skipped.
            if (fragment.currentPage > 1) {

                if (fragment.listItems.size() >0)
                    fragment.listItems.remove(fragment.listItems.size()-1);  //удалить отступ нового списка

                fragment.mAdapter2.notifyItemRemoved(fragment.listItems.size());

                for (int i = 0; i < arrayTitle.size(); i++) {  //заполнить  массив для вывода
                    try {
                        fragment.listItems.add(new RecyclerItem((String) arrayRazdel1.get(i)
                                , (String) arrayHrefRazdel1.get(i)
                                , (String) arrayPlus.get(i)
                                , (String) arrayMinus.get(i)
                                , (String) arrayTime.get(i)
                                , (String) arrayAutorHref.get(i)
                                , (String) arrayAutor2Href.get(i)
                                , (String) arrayDeklamatorHref.get(i)
                                , (String) arrayDeklamator2Href.get(i)
                                , (String) arrayId.get(i)
                                , (String) arrayRazdel.get(i)
                                , (String) arrayHrefRazdel.get(i)
                                , (String) arrayAutor.get(i)
                                , (String) arrayAutor2.get(i)
                                , (String) arrayOpis.get(i)
                                , (String) arrayDeklamator.get(i)
                                , (String) arrayDeklamator2.get(i)
                                , (String) arrayHrefImage.get(i)
                                , (String) arrayHrev.get(i)
                                , (String) arrayTitle.get(i)
                        ));

                        fragment.mAdapter2.notifyItemInserted(fragment.listItems.size() - 1);
                    }catch (Exception ignored){}
                }
                // The section name and the absolute list URL go to the adapter only on this
                // later-page path.
                if (!TextUtils.isEmpty(fragment.razdel))
                    fragment.mAdapter2.setTemrzdel(fragment.razdel, fragment.http);

                // Called after every later-page result, including an empty or failed one.
                fragment.mAdapter2.setLoaded();

            } else if (arrayTitle.size() > 0) {  //первоначальный вывод списка на фрагментах

                // First page: rows are built the same way, but here only when at least one book
                // was parsed.
                for (int i = 0; i < arrayTitle.size(); i++) {  //заполнить  массив для вывода
                    try {
                        fragment.listItems.add(new RecyclerItem((String) arrayRazdel1.get(i)
                                , (String) arrayHrefRazdel1.get(i)
                                , (String) arrayPlus.get(i)
                                , (String) arrayMinus.get(i)
                                , (String) arrayTime.get(i)
                                , (String) arrayAutorHref.get(i)
                                , (String) arrayAutor2Href.get(i)
                                , (String) arrayDeklamatorHref.get(i)
                                , (String) arrayDeklamator2Href.get(i)
                                , (String) arrayId.get(i)
                                , (String) arrayRazdel.get(i)
                                , (String) arrayHrefRazdel.get(i)
                                , (String) arrayAutor.get(i)
                                , (String) arrayAutor2.get(i)
                                , (String) arrayOpis.get(i)
                                , (String) arrayDeklamator.get(i)
                                , (String) arrayDeklamator2.get(i)
                                , (String) arrayHrefImage.get(i)
                                , (String) arrayHrev.get(i)
                                , (String) arrayTitle.get(i)
                        ));

                        fragment.mAdapter2.notifyItemInserted(fragment.listItems.size() - 1);
                    }catch (Exception ignored){}
                }

                // The adapter gets the filled list and is attached again, so the whole first page
                // is shown, then it is told the current mode.
                fragment.mAdapter2.setSample(fragment.listItems);
                fragment.listRazdel.setAdapter(fragment.mAdapter2);

                try {
                    fragment.mAdapter2.setChange(fragment.change);
                }catch (Exception ignored){}

                // A placeholder is added only when no row reached listItems while further pages
                // exist and a paginator was found.
                if (fragment.listItems.isEmpty() && fragment.currentPage < fragment.page && fragment.page > 1) //то добавить в listItems пустой отступ под прогресс бар
                    if (!fragment.onepage) {
                        fragment.listItems.add(null);
                        try {
                            fragment.mAdapter2.notifyItemInserted(fragment.listItems.size() - 1);
                        }catch (Exception ignored){}
                    }
            } else if (fragment.error == null || fragment.error.equals("")) {
                //сделаем ошибку Toast длинной, в центре экрана и красным цветом
                fragment.error = fragment.content.getResources().getString(R.string.error_network_uncnown);
                // Reached when the first page gave no book and no error was shown above.
                Toast toast = Toast.makeText(fragment.content, fragment.error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);

                try {
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    View view = toast.getView();
                    if (v != null && view != null) {
                        v.setTextColor(Color.WHITE);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        } catch (Exception ignored){
                        }
                        view.setBackgroundColor(Color.RED);
                    }
                } catch (Exception ignored) {
                }
                toast.show();
            }
        }
	}
}
