/*
 * Shows a paged list of books scraped from the site's HTML, in either a grid or a vertical list.
 * onCreateView sets the start address, builds the sort spinner, pull-to-refresh, layout manager
 * and adapter, and starts an AsyncTaskHelper when there are no items yet. The task downloads a
 * page through Navigator, parses it with Jsoup into parallel lists, and on the UI thread appends
 * RecyclerItem objects to listItems. The fragment and task share page, currentPage, onepage, error
 * and listItems, while change mirrors Apps.change. content must be set before a task is created,
 * because the task's constructor reads it.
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

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.R;
import ru.calvinix.app.adapter.RecyclerAdapterBooks;
import ru.calvinix.app.adapter.RecyclerItem;
import ru.calvinix.app.helper.Navigator;
import ru.calvinix.app.helper.Util;
import ru.calvinix.app.utils.Apps;

public class ListTopBooks extends Fragment {
	/**
	 * Address of the list; the task rewrites a leading "/" into an absolute address and stores it
	 * back here.
	 */
	public String				http;
	/**
	 * Total page count: 1 until the first page is parsed, then the number read from the pager.
	 */
	public int									page		= 1;
	/**
	 * Page to request next; load-more increments it and pull-to-refresh resets it to 1.
	 */
	public int								currentPage	= 1;
	/**
	 * Written by the background task and read in onPostExecute; an empty string means the last
	 * request succeeded.
	 */
	public String error = "";
	/**
	 * Backing list handed to the adapter; while a further page loads, its last entry is a null
	 * placeholder.
	 */
	public final List<RecyclerItem>			listItems	= new ArrayList<>( );
	public RecyclerView          listRazdel;

	public FragmentManager fragmentManager;
	public RecyclerAdapterBooks mAdapter2;
	public AppCompatSpinner spinner;
	public TextView numberProgressBar;
	public RelativeLayout gifImageView;
	public SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set only by the first-page parse: true when no page count could be read.
	 */
	public Boolean onepage;
	public ArrayList arrayListSort = new ArrayList();
	public FragmentActivity content;
	public SharedPreferences pm;
	/**
	 * true selects the vertical list layout and false the grid; it is reloaded from Apps.change
	 * before each use.
	 */
	public boolean change = false;
	/**
	 * Kept from onCreateOptionsMenu so that onOptionsItemSelected can swap its icon.
	 */
	public MenuItem menuItem = null;

	final String changeUrl(String text) {
		String newurl = text.trim();
		if(!newurl.startsWith("http")) {
			if(newurl.startsWith("/") && !newurl.startsWith("//")) {
				newurl = "https://books.example" + newurl;
			} else if(newurl.startsWith("//")) {
				newurl = "https:" + newurl;
			}
		}
		return newurl;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		try {
			change = Apps.change;
		} catch (Exception e){
		}
		if (!change) {
			int currentGridView = 2;
				if (pm != null && getActivity() != null) {
					String columns = pm.getString("grid_columns", "-1");
					currentGridView = Integer.parseInt(columns);
					if (currentGridView == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
						currentGridView = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
					}
				} else {
					if (getActivity() != null) {
						currentGridView = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
					}
				}

				try {
				// Only the layout manager is replaced; the adapter and its items stay attached.
				listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), currentGridView));
				} catch (Exception ignored) {
				}
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Without this call the framework does not call onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		menu.findItem(R.id.action_overflow).setVisible(true);

		menu.findItem(R.id.action_settings).setVisible(false);

		menu.findItem(R.id.action_search).setVisible(false);

		menu.findItem(R.id.menu_favorites).setVisible(true);

		menu.findItem(R.id.action_filter).setVisible(false);

		menu.findItem(R.id.change_list).setVisible(false);

		// The toggle item stays hidden but is kept, and its icon is set the same way as in
		// onOptionsItemSelected.
		try {
			menuItem = menu.findItem(R.id.change_list);
		} catch (Exception e){
		}
		if (menuItem != null) {
			if (change) {
				try {
					menuItem.setIcon(R.drawable.ic_outline_apps);
				} catch (Exception e) {
				}
			} else {
				try {
					menuItem.setIcon(R.drawable.ic_list_style);
				} catch (Exception e) {
				}
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * One instance serves one request. For each book block, every list below receives exactly one
	 * entry, so index i in all lists describes the same book; onPostExecute depends on that
	 * alignment. The class is static and reaches the fragment only through the field.
	 */
	public static class AsyncTaskHelper extends AsyncTask<String, Void, ArrayList> {
		public final ListTopBooks fragment;
		public final Navigator nav;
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
		public final ArrayList arrayHrefRazdel1 = new ArrayList();
		public final ArrayList arrayRazdel1 = new ArrayList();
		public final ArrayList arrayPlus = new ArrayList();
		public final ArrayList arrayOpis = new ArrayList();
		public final ArrayList arrayMinus = new ArrayList();

		public Element link = null;

		AsyncTaskHelper(ListTopBooks fragment) {
			this.fragment = fragment;
			// Uses fragment.content, so the fragment's view must already have been created.
			this.nav = Navigator.getInstance(fragment.content);
		}

		@Override
		public ArrayList doInBackground(String... params) {

			String text;
			Element pager;
			Element found;
			Element titleLink;
			Element count;

			fragment.error = "";
			// Stored back into the fragment, so later requests already start from the absolute
			// form.
			if (fragment.http.startsWith("/")) {
				fragment.http = "https://books.example" + fragment.http;
			}
			String newurl = fragment.http.trim();
			String USERID = "";
			try {
				USERID = Apps.USERID;
			} catch (Exception ignored){
			}
			// Appends the page number only beyond the first page and within the known count. For
			// example, currentPage 3 with page 10 gives "...?sort_pop=1&p=3"; "&" is used because
			// the start address already has a query.
			if (fragment.currentPage > 1 && fragment.page > 1 && fragment.currentPage <= fragment.page) {
				newurl = newurl + "&p=" + fragment.currentPage;
			}
			// A user id is appended only when it is longer than five characters.
			if (!TextUtils.isEmpty(USERID) && USERID.length() > 5) {
				newurl = newurl + "&user_id=" + USERID;
			}

			String html = "";
			try {
				html = nav.get(newurl);

				// An empty or null response is reported the same way as a network failure.
				if (html == null || html.isEmpty()) {
					fragment.error = fragment.content.getResources().getString(R.string.internet);
					return arrayHrefImage;
				}

				try {
					link = Jsoup.parse(html).body();
				} catch (Exception ignored) {
				}
				if (link == null) {
					fragment.error = fragment.content.getResources().getString(R.string.internet);
					return arrayHrefImage;
				}

				// the page count is read only from the first page
				if (fragment.currentPage == 1 && fragment.page == 1) {
					try {
						// The pager's last link is taken as the page count, so a last link with
						// text "12" gives page 12 and onepage false. A missing element or
						// non-numeric text falls into the catch and means a single page.
						pager = link.select("div#books_list__pn").first();
						found = pager.select("div._8a09a3").first().select("a").last();
						if (found != null) {
							text = found.text();
							if (text != null && !text.isEmpty()) {
								fragment.onepage = false;
								fragment.page = Integer.parseInt(text.trim());
							} else {
								fragment.onepage = true;
								fragment.page = 1;
							}
						} else {
								fragment.onepage = true;
								fragment.page = 1;
						}
					} catch (Exception e) {
							fragment.onepage = true;
							fragment.page = 1;
					}
				}

				try {
					// If the list container is missing, found is null and the catch at the end
					// reports "nothing found".
					found = link.select("div#books_list").first();
					// This loop variable hides the field link and stands for one book block.
					for (Element link : found.select("div._aab9b7")) {
						try {
							titleLink = link.select("div._3dc935 > a").first();
							arrayTitle.add(titleLink.text());
						} catch (Exception e){
							arrayTitle.add("");
						}

						// The id comes from the block's own id; failing that, from the description
						// div's id with "_desc" removed (for example "b42_desc" gives "b42");
						// failing that, it is left empty.
						String id = "";
						try {
							id = link.attr("id");
						} catch (Exception ignored){
						}
						if (!TextUtils.isEmpty(id)) {
							arrayId.add(id);
						} else {
							Element descDiv = null;
							try {
								descDiv = link.selectFirst("div._3dc935 > div");
							} catch (Exception ignored){
							}
							if (descDiv != null) {
								String descId = "";
								try {
									descId = descDiv.attr("id");
								} catch (Exception ignored){
								}
								if (!TextUtils.isEmpty(descId)) {
									descId = descId.replace("_desc", "");
									id = descId;
									arrayId.add(descId);
								} else {
									arrayId.add("");
								}
							} else {
								arrayId.add("");
							}
						}

						text = "";
						try {
							// The book link goes into arrayHrev. If id is still empty, the link
							// with every "/" removed becomes the id, so "/book/42/" gives
							// "book42".
							text = link.select("a._bce453").first().attr("href");
						} catch (Exception ignored){
						}
						if (text != null && !text.isEmpty()) {
							arrayHrev.add(fragment.changeUrl(text));
							if (TextUtils.isEmpty(id)) {
								try {
									text = text.replace("/", "");
								} catch (Exception ignored) {
								}
								if (!TextUtils.isEmpty(text)) {
									id = text;
								}
								// replaces the empty id added for this book above
								arrayId.set(arrayId.size() - 1, text);
							}
						} else arrayHrev.add("");

						String image = "";
						try {
							// Jsoup gives the src of the first img that has one, or an empty
							// string when there is none.
							image = link.select("img").attr("src");
						} catch (Exception ignored) {
						}
						if (!TextUtils.isEmpty(image)) {
							arrayHrefImage.add(fragment.changeUrl(image));
						} else {
							arrayHrefImage.add("");
						}

						try {
							// The category is the first link inside the last category block.
							Element category = link.select("div._680f12").last();
							Element categoryLink = category.select("a").first();
							arrayHrefRazdel1.add(fragment.changeUrl(categoryLink.attr("href")));
							arrayRazdel1.add(categoryLink.text());
						} catch (Exception e){
							arrayHrefRazdel1.add("");
							arrayRazdel1.add("");
						}

						try {
							// Each link is sorted by a substring of its href, tested in the order
							// "seri", "auth", "read". A later link of the same kind overwrites an
							// earlier one, and the "2" author and reader entries are always empty
							// here.
							ArrayList<Element> webLinks = link.select("div._eeab32 > a");
							if (webLinks == null || webLinks.isEmpty()) {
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
								String href;
								String razdelHref;
								String razdel;
								String avtorHref;
								String avtor;
								String deklamatorHref;
								String deklamator;

								razdelHref = "";
								razdel = "";
								avtorHref = "";
								avtor = "";
								deklamatorHref = "";
								deklamator = "";
								for (Element webLink : webLinks)  {
									href = "";
									try {
										href = webLink.attr("href");
									} catch (Exception ignored){
									}
									try {
										if (!TextUtils.isEmpty(href) && href.contains("seri")) {
											razdelHref = fragment.changeUrl(href);
											razdel = webLink.text();
										} else if (!TextUtils.isEmpty(href) && href.contains("auth")) {
											avtorHref = fragment.changeUrl(href);
											avtor = webLink.text();
										} else if (!TextUtils.isEmpty(href) && href.contains("read")) {
											deklamatorHref = fragment.changeUrl(href);
											deklamator = webLink.text();
										}
									} catch (Exception ignored) {
									}
								}
								arrayAutor.add(avtor);
								arrayAutorHref.add(avtorHref);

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
							// The text in brackets is normalised into a time string. Traces: "(45
							// мин.)" gives "45мин.", then "0:45", then "0:45:00"; "(2 ч. 15 мин.)"
							// gives "2ч.15мин.", then "2:15мин.", then "2:15", then "2:15:00"; "(3
							// ч.)" gives "3:00", then "3:00:00".
							text = link.select("span._08dd3a").first().text();
							if (TextUtils.isEmpty(text)) {
								arrayTime.add("");
							} else {
								try {
									text = text.replace("(" ,"").replace(")","");
								} catch (Exception ignored){
								}
								try {
									text = text.replace(" ", "").replaceAll("^(\\d+)мин\\.$", "0:$1").replaceAll("ч\\.$", ":00").replace("ч.", ":").replace("мин.", "");
								} catch (Exception ignored){
								}
								try {
									if (TextUtils.isEmpty(text)) {
										arrayTime.add("");
									} else {
										try {
											text = text.trim();
										} catch (Exception ignored){
										}
										arrayTime.add(text + ":00");
									}
								} catch (Exception e){
									arrayTime.add("");
								}
							}
						} catch (Exception ex){
							arrayTime.add("");
						}

						// The description is looked up by the id found above plus "_desc", so a
						// book with no id gets an empty description.
						if (TextUtils.isEmpty(id)) {
							arrayOpis.add("");
						} else {
							Element description = null;
							try {
								description = link.selectFirst("div#" + id + "_desc");
							} catch (Exception ignored){
							}
							if (description != null && description.hasText()) {
								try {
									arrayOpis.add(description.text());
								} catch (Exception e){
									arrayOpis.add("");
								}
							} else {
								arrayOpis.add("");
							}
						}

						String plus = "";
						try {
							// Like and dislike counts of "0", as well as missing counts, are
							// stored as empty strings.
							count = link.selectFirst("[data-type=likes]");
							if (count != null && count.hasText()) {
								plus = count.text();
							}
						} catch (Exception ignored){
							plus = "";
						}
						if (TextUtils.isEmpty(plus) || plus.equals("0")) {
							plus = "";
						}
						arrayPlus.add(plus);

						String minus = "";
						try {
							count = link.selectFirst("[data-type=dislikes]");
							if (count != null && count.hasText()) {
								minus = count.text();
							}
						} catch (Exception ignored){
							minus = "";
						}
						if (TextUtils.isEmpty(minus) || minus.equals("0")) {
							minus = "";
						}
						arrayMinus.add(minus);
					}
				} catch (Exception ex) {
					fragment.error = fragment.content.getResources().getString(R.string.list_nothing_found);
					text = fragment.http;
				}
			} catch (SocketTimeoutException | HttpStatusException | UnknownHostException | ConnectException | ConnectionShutdownException e) {
				text = fragment.http;
				fragment.error = fragment.content.getResources().getString(R.string.internet);
			} catch (Exception e) {
				text = fragment.http;
				fragment.error = fragment.content.getResources().getString(R.string.internal_error);
			}
			return arrayHrefImage;
		}

		@Override
		public void onPostExecute(ArrayList strings) {
			try {
				if (fragment.swipeRefreshLayout != null) {
					fragment.swipeRefreshLayout.setRefreshing(false);
				}
			} catch (Exception ignored){
			}
			if (fragment.gifImageView != null && fragment.gifImageView.getVisibility() == View.VISIBLE) {
				fragment.gifImageView.setVisibility(View.GONE);
			}
			if (fragment.numberProgressBar != null && fragment.numberProgressBar.getVisibility() == View.VISIBLE) {
				fragment.numberProgressBar.setVisibility(View.GONE);
			}

			if (fragment.error != null && !fragment.error.isEmpty()) {
				// The toast is restyled with white text on red; where getView returns null, the
				// catch skips the styling and the plain toast is still shown.
				Toast toast = Toast.makeText(fragment.content, fragment.error, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
					try {
						TextView v = toast.getView().findViewById(android.R.id.message);
						View toastView = toast.getView();
						if (v != null && (toastView != null)) {
							v.setTextColor(Color.WHITE);
							try {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
									v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
							} catch (Exception e){
							}
							toastView.setBackgroundColor(Color.RED);
						}
					} catch (Exception ignored){
					}
					toast.show();
			}

			// Later pages are appended; this branch runs even when the request failed, so the
			// placeholder is still removed.
			if (fragment.currentPage > 1) {
				// drops the loading placeholder added before the request
				if (fragment.listItems.size() > 0) {
					fragment.listItems.remove(fragment.listItems.size() - 1);
				}
				// After the removal, size equals the index the placeholder had, which is the
				// position reported as removed.
				fragment.mAdapter2.notifyItemRemoved(fragment.listItems.size());
				for (int i = 0; i < arrayTitle.size(); i++) {
					try {
					// A failed cast or a missing index skips only that one book.
					fragment.listItems.add(new RecyclerItem((String) this.arrayRazdel1.get(i), (String) this.arrayHrefRazdel1.get(i), (String) this.arrayPlus.get(i), (String) this.arrayMinus.get(i), (String) this.arrayTime.get(i), (String) this.arrayAutorHref.get(i), (String) this.arrayAutor2Href.get(i), (String) this.arrayDeklamatorHref.get(i), (String) this.arrayDeklamator2Href.get(i), (String) this.arrayId.get(i), (String) this.arrayRazdel.get(i), (String) this.arrayHrefRazdel.get(i), (String) this.arrayAutor.get(i), (String) this.arrayAutor2.get(i), (String) this.arrayOpis.get(i), (String) this.arrayDeklamator.get(i), (String) this.arrayDeklamator2.get(i), (String) this.arrayHrefImage.get(i), (String) this.arrayHrev.get(i), (String) this.arrayTitle.get(i)));
						fragment.mAdapter2.notifyItemInserted(fragment.listItems.size() - 1);
					} catch (Exception ignored){
					}
				}
				fragment.mAdapter2.setLoaded();

			} else if (arrayTitle.size() > 0) {
				for (int i = 0; i < arrayTitle.size(); i++) {
					try {
						fragment.listItems.add(new RecyclerItem((String) this.arrayRazdel1.get(i), (String) this.arrayHrefRazdel1.get(i), (String) this.arrayPlus.get(i), (String) this.arrayMinus.get(i), (String) this.arrayTime.get(i), (String) this.arrayAutorHref.get(i), (String) this.arrayAutor2Href.get(i), (String) this.arrayDeklamatorHref.get(i), (String) this.arrayDeklamator2Href.get(i), (String) this.arrayId.get(i), (String) this.arrayRazdel.get(i), (String) this.arrayHrefRazdel.get(i), (String) this.arrayAutor.get(i), (String) this.arrayAutor2.get(i), (String) this.arrayOpis.get(i), (String) this.arrayDeklamator.get(i), (String) this.arrayDeklamator2.get(i), (String) this.arrayHrefImage.get(i), (String) this.arrayHrev.get(i), (String) this.arrayTitle.get(i)));
						fragment.mAdapter2.notifyItemInserted(fragment.listItems.size() - 1);
					} catch (Exception ignored){
					}
				}
				fragment.mAdapter2.setSample(fragment.listItems);
				fragment.listRazdel.setAdapter(fragment.mAdapter2);
				try {
				fragment.mAdapter2.setChange(fragment.change);
				} catch (Exception ignored){
				}
			} else if (fragment.error == null || fragment.error.isEmpty()) {
				// When the first page gave no books and no toast was shown above, this one appears.
				// Whenever content is set, its text is replaced by the internet message.
				if (fragment.content != null) {
					fragment.error = fragment.content.getResources().getString(R.string.internet);
				}
				Toast toast = Toast.makeText(fragment.content, fragment.error, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
					try {
						TextView v = toast.getView().findViewById(android.R.id.message);
						View toastView = toast.getView();
						if (v != null && (toastView != null)) {
							v.setTextColor(Color.WHITE);
							try {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
									v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
							} catch (Exception e){
							}
							toastView.setBackgroundColor(Color.RED);
						}
					} catch (Exception ignored){
					}
					toast.show();
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_new_books, container, false);
        // Fixed start address for the popularity sort; the task later adds the page and user
        // parameters to it.
        http = "https://books.example?sort_pop=1";
		content = getActivity( );
		if (content != null) {
			pm = PreferenceManager.getDefaultSharedPreferences(content);

			content.setTitle(content.getString(R.string.book_top_active));

		}
		spinner = rootView.findViewById(R.id.spinner);
		swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
		// Pull-to-refresh shows the progress views, drops all items and starts again from page 1.
		swipeRefreshLayout.setOnRefreshListener(( ) -> {
			if (gifImageView != null && gifImageView.getVisibility() == View.GONE) {
				gifImageView.setVisibility(View.VISIBLE);
			}
			if (numberProgressBar != null && numberProgressBar.getVisibility() == View.GONE) {
				numberProgressBar.setVisibility(View.VISIBLE);
			}

			if (! listItems.isEmpty()) {
				try {
				listItems.clear();
				} catch (Exception ignored){
				}
			}
			page = 1;
			currentPage = 1;
			//Генерация нового запроса

			new AsyncTaskHelper(ListTopBooks.this).execute();
		});
		// arrayListSort is a field, so the two labels are added only once per fragment instance
		// even when the view is recreated.
		if (arrayListSort.size() > 0){
			if (content != null) {
				spinner.setAdapter(new ArrayAdapter<>(content, R.layout.simple_spinner_dropdown_item, arrayListSort));
			}
			} else {
				arrayListSort.add("По популярности");
				arrayListSort.add("По дате");
				if (content != null) {
					spinner.setAdapter(new ArrayAdapter<>(content, R.layout.simple_spinner_dropdown_item, arrayListSort));
				}
			}
			try {
				// Selection is set before the listener is attached. Position 1 replaces this
				// fragment with ListNewBooks, while position 0 is this screen and does nothing;
				// fragmentManager is assigned further down, before any selection can arrive.
				spinner.setSelection(0);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
											   int position, long id) {
						if (position > 0) {
							if (position == 1) {
								Fragment fragment2 = new ListNewBooks();
								fragmentManager.beginTransaction()
											.replace(R.id.fragment_container, fragment2)
											.commitAllowingStateLoss();
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
			} catch (Exception ignored) {

			}
		numberProgressBar = rootView.findViewById(R.id.numberProgressBar_activity);
		gifImageView = rootView.findViewById(R.id.gifImageView_activity);

        listRazdel = rootView.findViewById(R.id.list_Razdel);
		// Reads content without a null check, and the spinner listener and the adapter both use
		// this manager.
		fragmentManager = content.getSupportFragmentManager();

		try {
			change = Apps.change;
		} catch (Exception ignored){
		}
		// Same column rules as onConfigurationChanged, applied when the view is created.
		if (!change) {
			int currentGridView = 2;
			if (pm != null) {
				String columns = pm.getString("grid_columns", "-1");
				currentGridView = Integer.parseInt(columns);
				if (currentGridView == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
					currentGridView = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
				}
			} else {
				currentGridView = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
			}
			listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), currentGridView));
		} else {
			LinearLayoutManager mListViewLayoutManager = new LinearLayoutManager(content);
			mListViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			listRazdel.setLayoutManager(mListViewLayoutManager);
		}
		listRazdel.setHasFixedSize(true);

		TextView infoTextView = rootView.findViewById(R.id.text_sort_tv);
		// Tapping the sort label opens the spinner.
		infoTextView.setOnClickListener((View view) -> {
			try {
				spinner.performClick();
			} catch (Exception ignored){
			}
		});

		mAdapter2 = new RecyclerAdapterBooks(listRazdel, 2, content, fragmentManager);
		// Loads the next page only when items exist and more pages remain. For example, page 5 and
		// currentPage 4 gives a request for page 5, after which no further request is made. The
		// null placeholder added here is removed again in onPostExecute.
		mAdapter2.setOnLoadMoreListener(( ) -> {
			if (listItems.size() > 0) {
				if (currentPage < page && page > 1 && !onepage) {
					currentPage++;
					listItems.add(null);
					//Указываем адаптеру, что загрузка данных началась
					mAdapter2.setSample(listItems);

					//Генерация нового запроса
					(new AsyncTaskHelper(ListTopBooks.this)).execute();
				}
			}
		});
		listRazdel.setAdapter(mAdapter2);
		try {
		mAdapter2.setChange(change);
		} catch (Exception ignored){
		}

			// When the view is recreated while listItems is kept, the old items are shown again
			// without a network request.
			if (listItems.size() == 0) {
				(new AsyncTaskHelper(ListTopBooks.this)).execute();
			} else {
				if (content != null) {
					content.setTitle(content.getString(R.string.book_top_active));
				}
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
		if (! TextUtils.isEmpty(this.http)) {
			try {
				String http = this.http;
			} catch (Exception ignored){
			}
		}
        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.change_list) {
			try {
				change = Apps.change;
			} catch (Exception ignored) {
			}
			if (!change) {
				change = true;
				try {
					Apps.change = change;

				} catch (Exception ignored){
				}
				try {
				LinearLayoutManager mListViewLayoutManager = new LinearLayoutManager(content);
				mListViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				listRazdel.setLayoutManager(mListViewLayoutManager);
				listRazdel.setHasFixedSize(true);
				mAdapter2.setChange(change);
				} catch (Exception ignored){
				}
			} else {
				change = false;
				try {
					Apps.change = change;
				} catch (Exception ignored){
				}

				// Same column rules as onConfigurationChanged.
				int currentGridView = 2;
				if (pm != null && getActivity() != null) {
					String columns = pm.getString("grid_columns" , "-1");
					currentGridView = Integer.parseInt(columns);
					if (currentGridView == -1 || pm.getBoolean("grid_columns_automatic_detection", true)) {
						currentGridView = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
					}
				} else {
					if (getActivity() != null) {
						currentGridView = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
					}
				}

				try {
				listRazdel.setLayoutManager(new GridLayoutManager(getActivity(), currentGridView));
				listRazdel.setHasFixedSize(true);
					mAdapter2.setChange(change);
				} catch (Exception ignored){
				}
			}
			// The icon follows the same mapping as in onCreateOptionsMenu, so it always matches
			// the current value of change.
			if (menuItem != null) {
				if (change) {
					try {
						menuItem.setIcon(R.drawable.ic_outline_apps);
					} catch (Exception e) {
					}
				} else {
					try {
						menuItem.setIcon(R.drawable.ic_list_style);
					} catch (Exception e) {
					}
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume( ) {
		super.onResume( );
		if (content != null) {
			content.setTitle(content.getString(R.string.book_top_active));
		}
		MainActivity activity = (MainActivity) getActivity( );
		if (activity != null) {
			activity.setColorToBars( );
		}

		if (pm != null) {
			if (MainActivity.darkTheme != pm.getBoolean("dark_theme", false)) {
				Util.getInstance( ).restartApp(getActivity( ));
			}
		}
	}


}
