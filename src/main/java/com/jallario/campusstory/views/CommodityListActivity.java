/*
 * Shows a pull-to-refresh list of commodities for the campus id kept in SettingsManager, fetched
 * from CommodityService in pages of PAGE_SIZE on a cached thread pool. Each fetch runs off the
 * main thread and posts its outcome through handler, so the list, the adapter and the views are
 * updated on the main thread. onResume requests the first page while the list is empty, a pull
 * fetches more rows, and the reload panel retries a failed first load. setVisibleByState decides
 * which of the list, spinner and reload panel is visible.
 */
package com.jallario.campusstory.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.BaseActivity;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.Commodity;
import com.jallario.campusstory.domain.CommodityQueryArgs;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.CommodityService;
import com.jallario.campusstory.views.adapter.ListViewCommodityListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 商品列表Activity
 * 
 */
public class CommodityListActivity extends BaseActivity {

	/**
	 * Display states for setVisibleByState.
	 */
	private static final int STATE_LOADING = 1;
	private static final int STATE_RELOAD = 2;
	private static final int STATE_LOADED = 3;
	private static final int STATE_RELOADING = 4;

	private static final int PAGE_SIZE = 10;

	private Context context;
	private CommodityService commodityService;
	private ExecutorService executor;
	private ListViewCommodityListAdapter commodityAdapter;
	private PullToRefreshListView listview;
	private ProgressBar progressBar;
	private View pnlReload;
	private Handler handler;
	private List<Commodity> commodityList;
	private CommodityQueryArgs queryArgs;
	private List<Map<String, Boolean>> sortColumns;
	/**
	 * Offset of the first load; nothing here changes it, so loadCommoditys always asks for rows
	 * starting at 0.
	 */
	private int start = 0;
	/**
	 * True while the first load runs, so a resume meanwhile does not start a second one.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_list);
		// Made on the main thread, so runnables posted from pool threads run there; only those
		// posted runnables add to commodityList and notify the adapter.
		handler = new Handler();
		commodityList = new ArrayList<Commodity>();
		initWidgets();
		initListeners();
		context = this;
		commodityService = CommodityService.getInstance();
		executor = Executors.newCachedThreadPool();

		queryArgs = new CommodityQueryArgs();

		queryArgs.setCampusId(SettingsManager.getCampusId());

		sortColumns = new ArrayList<Map<String, Boolean>>();

		commodityAdapter = new ListViewCommodityListAdapter(context,
				commodityList);
		listview.setAdapter(commodityAdapter);
	}

	@Override
	protected void onResume() {
		// An empty list means nothing has loaded yet or the first page came back empty, so the
		// first page is fetched again unless a load is still running; a filled list is just shown.
		if (commodityList.size() == 0) {
			if (!isLoading) {
				loadCommoditys();
			}
		} else {
			setVisibleByState(STATE_LOADED);
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.bottom_out);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void loadCommoditys() {
		// The spinner and the flag are set on the main thread before the fetch is queued, so a
		// resume during the request does not queue another.
		setVisibleByState(STATE_LOADING);
		isLoading = true;
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					final PageDataWrapper<Commodity> data = commodityService.getCommodities(context, queryArgs, sortColumns, start, PAGE_SIZE);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							isLoading = false;
							commodityList.addAll(data.getData());
							commodityAdapter.notifyDataSetChanged();
							setVisibleByState(STATE_LOADED);
						}
					});
				} catch (final AppException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							isLoading = false;
							// After a failure the list is hidden and the reload panel shown;
							// tapping it calls loadCommoditys again.
							setVisibleByState(STATE_RELOAD);
							e.makeToast(context.getApplicationContext());
						}
					});
				}

			}
		});
	}

	private void initWidgets() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		pnlReload = findViewById(R.id.pnlReload);
	}

	private void initListeners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the ListView's header views, so they are subtracted to get the
				// adapter index; with one header, position 1 maps to item 0.
				int index = position
						- listview.getRefreshableView()
								.getHeaderViewsCount();
				Commodity data = (Commodity) commodityAdapter.getItem(index);
				Intent intent = new Intent(context, CommodityActivity.class);
				intent.putExtra("id", data.getId());
				intent.putExtra("title", data.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling appends the next page rather than reloading: the offset is the row count
				// already shown, so with 10 rows the request starts at row 10.
				executor.execute(new Runnable() {
					
					@Override
					public void run() {
						try {
							final PageDataWrapper<Commodity> data = commodityService.getCommodities(context, queryArgs, sortColumns, commodityList.size(), PAGE_SIZE);
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									commodityList.addAll(data.getData());
									commodityAdapter.notifyDataSetChanged();
									listview.onRefreshComplete();
								}
							});
						} catch (final AppException e) {
							e.printStackTrace();
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// The pull header is reset on failure as well as on success.
									listview.onRefreshComplete();
									e.makeToast(context.getApplicationContext());
								}
							});
						}
						
					}
				});
				
			}
		});

		pnlReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCommoditys();
			}
		});
	}

	/**
	 * Each state shows its own set: loading only the spinner, loaded only the list, reload only
	 * the retry panel, reloading the list together with the spinner; any other value changes
	 * nothing.
	 */
	private void setVisibleByState(int state) {
		switch (state) {
		case STATE_LOADING:
			listview.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			pnlReload.setVisibility(View.GONE);
			break;
		case STATE_LOADED:
			listview.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			pnlReload.setVisibility(View.GONE);
			break;
		case STATE_RELOAD:
			listview.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			pnlReload.setVisibility(View.VISIBLE);
			break;
		case STATE_RELOADING:
			listview.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			pnlReload.setVisibility(View.GONE);
			break;
		}
	}
}
