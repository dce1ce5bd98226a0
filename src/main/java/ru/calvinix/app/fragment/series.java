package ru.calvinix.app.fragment;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.R;
import ru.calvinix.app.adapter.RecyclerAdapterBooks;
import ru.calvinix.app.helper.Util;
import ru.calvinix.app.utils.Apps;

/**
 * Lists the books of one series page passed in the arguments, loading further pages on scroll and
 * switching between grid and list rows. listItems belongs to the fragment, so a recreated view
 * reuses the loaded rows instead of fetching them again.
 */
@SuppressWarnings({"deprecation", "rawtypes"})
public class series extends Fragment {
	
	
	public FragmentActivity content;
	
	public SwipeRefreshLayout swipeRefreshLayout;
	
	public String http;    //адрес со страницей с которой получаем данные для загрузки
	
	// Stays null until the first page is parsed. page > 1 is only ever set together with onepage =
	// false, and the scroll listener relies on that before it unboxes this value.
	public Boolean onepage;  //есть ли пагинация на странице
	
	public int page = 1;   //страниц всего - получаем со страницы и это значение для проверки при пагинации
	
	public RelativeLayout gifImageView;
	
	public TextView numberProgressBar;
	
	public RecyclerView listRazdel;
	
	public RecyclerAdapterBooks mAdapter2;
	
	public SharedPreferences pm;
	
	public String title, razdel = "";
	
	public String autor, autorUrl;
	
	public int currentPage = 1; //текущая страница при пагинации, подставляется в url как ?p=
	
	public final List listItems = new ArrayList();
	
	public String error = "";//признак ошибки и само сообщение
	
	public boolean change = false;  //менять вид списка между листом и гридом
	
	public MenuItem menuItem = null;
	
	public series() {
	}
	
	// Makes a site-relative link absolute: "/book/x" gets the site root in front, "//host/x" gets
	// "https:". Full http(s)
	// links, and any other form, come back trimmed but otherwise unchanged.
	final String changeUrl(String href) {
		String nohttp = href.trim();
		if (!nohttp.startsWith("http")) {
			if (nohttp.startsWith("/") && !nohttp.startsWith("//")) nohttp = "https://pda.izib.uk" + nohttp;
			else if (nohttp.startsWith("//"))
				nohttp = "https:" + nohttp;
		}
		return nohttp;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		try {
			change = Apps.change;
		} catch (Exception ignored) {
		}
		
		if (!change) {
			int value = 2;
			if (pm != null && getActivity() != null) {  //случай когда грид
				String measureName = pm.getString("grid_columns", "-1");
				value = Integer.parseInt(measureName);
				// The column preference is stored as a string, and "-1" means unset. Automatic
				// detection defaults to true, so the stored count is used only after that switch
				// is turned off.
				if (value == -1 || pm.getBoolean("grid_columns_automatic_detection", true))
					value = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
			} else if (getActivity() != null)
				value = Util.getInstance().getGridColumnSizeFromWidth(getActivity());
			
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
		
		setHasOptionsMenu(true);
		
	}
	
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
		
		content = getActivity();
		
		if (content != null)
			pm = PreferenceManager.getDefaultSharedPreferences(content);
		
		Bundle intent = getArguments();
		if (intent != null) {
			http = intent.getString("href");
			
			title = intent.getString("title");
			try {
				razdel = intent.getString("razdel");
			} catch (Exception ignored) {
			}
			try {
				autor = intent.getString("autor");
			} catch (Exception ignored) {
			}
			try {
				autorUrl = intent.getString("autorUrl");
			} catch (Exception ignored) {
			}
			
			if (content != null)
				content.setTitle(title);
		}
		
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer2);
		
		// A refresh drops all rows and resets both page counters to 1. Only with both at 1 does
		// the loader read the page count from the paginator again.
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
		
		FragmentActivity activity = content;
		// This needs an attached activity, because content is used here without a null check.
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		
		numberProgressBar = view.findViewById(R.id.numberProgressBar);
		gifImageView = view.findViewById(R.id.viewG);
		listRazdel = view.findViewById(R.id.NewsListView2);
		
		try {
			change = Apps.change;
		} catch (Exception ignored) {
		}
		
		// Grid or list mode comes from the app-wide Apps.change, so the screen opens in the last
		// chosen mode. The column rule is the same as in onConfigurationChanged.
		if (!change) {
			int value = 2;
			if (pm != null) {  //случай когда грид
				String measureName = pm.getString("grid_columns", "-1");
				value = Integer.parseInt(measureName);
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
		
		listRazdel.setHasFixedSize(true);
		
		mAdapter2 = new RecyclerAdapterBooks(listRazdel, 13, content, fragmentManager);
		
		// Fetches the next page only while pages remain. The null appended first is a placeholder
		// row for the progress item. The loader removes the last entry before it adds the new
		// rows.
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
		
		// Rows kept from an earlier view are shown directly, so the network is hit only when the
		// list is empty.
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
	
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int id = item.getItemId();
		
		if (id == R.id.action_listview) {  //надо включить Grid или список
			try {
				change = Apps.change;
			} catch (Exception ignored) {
			}
			
			// Flips the shared Apps.change flag, then swaps the layout manager and tells the
			// adapter which row layout to bind.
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
				
				int value = 2;
				if (pm != null && getActivity() != null) {  //случай когда грид
					String measureName = pm.getString("grid_columns", "-1");
					value = Integer.parseInt(measureName);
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
	
	@Override
	public void onResume() {
		super.onResume();
		
		MainActivity fa = (MainActivity) getActivity();
		if (fa != null) fa.setColorToBars();
		
		// A theme switch made elsewhere takes effect only after a restart. If the stored setting
		// differs from the running theme, the app restarts.
		if (pm != null && MainActivity.darkTheme != pm.getBoolean("dark_theme", false))  //если настройка не равна текущей теме
			Util.getInstance().restartApp(getActivity());
		
		if (getActivity() != null)
			getActivity().setTitle(title);
		
	}
	
	
}
