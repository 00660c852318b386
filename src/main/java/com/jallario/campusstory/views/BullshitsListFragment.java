/*
 * Shows the current campus's posts in a pull-to-refresh list, loading them page by page from
 * BullshitService through three AsyncTask types. The list in bullshitList is shared with the
 * adapter, so each task changes it in place and then notifies the adapter. lastestLoadDate holds
 * the search time the server returned and is sent with later queries. onResume either loads the
 * first page or fetches newer items; pulling down puts newer items at the top and pulling up adds
 * the next page at the end. The list, date and total are carried across recreation in the
 * saved-instance Bundle, and onStop cancels any running task.
 */
package com.jallario.campusstory.views;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.Bullshit;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.BullshitService;
import com.jallario.campusstory.views.adapter.ListViewBullshitsListAdapter;
import com.jallario.campusstory.views.utils.UIHelper;

import java.util.ArrayList;
import java.util.Date;

public class BullshitsListFragment extends Fragment {

	/**
	 * Keys written in onSaveInstanceState and read back in onCreate and onCreateView.
	 */
	private static final String KEY_LASTEST_LOAD_DATE = "lastestLoadDate";
	private static final String KEY_BULLSHIT_LIST = "bullshitList";
	private static final String KEY_BULLSHIT_COUNT = "bullshitCount";

	// View states
	private static final int PAGE_SIZE = 10;
	/**
	 * Values passed to setUIState to choose which of the list, progress bar and reload panel is
	 * visible.
	 */
	private static final int STATE_LOADING = 1;
	private static final int STATE_RELOAD = 2;
	private static final int STATE_LOADED = 3;

	// View containers
	private View view;
	private View vPublish;
	private ProgressBar progressBar;
	private View pnlReload;
	private PullToRefreshListView pullListView;

	/**
	 * The adapter built in initListView wraps this same object, so after that point items must be
	 * added to it in place rather than assigning a new list.
	 */
	private ArrayList<Bullshit> bullshitList = new ArrayList<Bullshit>();
	/**
	 * Search time from the last successful first-page or latest load; null until one succeeds, and
	 * sent with every service query.
	 */
	private Date lastestLoadDate;
	// Tasks
	private LoadBullshitTask loadBullshitTask;
	/**
	 * Kept apart from loadBullshitTask so onStop can cancel a reload started from the reload
	 * panel.
	 */
	private LoadBullshitTask reloadBullshitTask;
	private LoadLastestBullshitTask loadLastestBullshitTask;
	private LoadNextPageBullshitTask loadNextPageBullshitTask;
	// Adapters
	private ListViewBullshitsListAdapter adapter;
	// Services
	private BullshitService bullshitService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restoring the list here, before onCreateView, means the adapter wraps the restored
			// items and onResume takes the newer-items path instead of a full load.
			bullshitList = savedInstanceState.getParcelableArrayList(KEY_BULLSHIT_LIST);
			if (savedInstanceState.containsKey(KEY_LASTEST_LOAD_DATE)) {
				lastestLoadDate = new Date(savedInstanceState.getLong(KEY_LASTEST_LOAD_DATE));
			}
		}

		bullshitService = BullshitService.getInstance();
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across calls; when it is asked for again it is detached from
		// its old parent first, because a View can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fgm_bullshits_list, container, false);

			initWidgets();
			initListeners();
            initListView();

			if (savedInstanceState != null) {
				// The total is not part of the list, so it is restored separately from the Bundle.
				adapter.setTotal(savedInstanceState.getInt(KEY_BULLSHIT_COUNT));
			}
			// Starts as loaded; onResume then starts a task whose onPreExecute shows the progress
			// bar.
			setUIState(STATE_LOADED);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

    @Override
    public void onResume() {
        // An empty list means nothing was ever loaded, so the first page is fetched; otherwise
        // only items newer than lastestLoadDate are asked for, with the progress bar shown.
        if (bullshitList.size() == 0) {
            loadBullshit();
        } else {
            loadLastestBullshit(true);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Relies on onCreateView having created the adapter.
        outState.putInt(KEY_BULLSHIT_COUNT, adapter.getTotal());
        outState.putParcelableArrayList(KEY_BULLSHIT_LIST, bullshitList);
        if (lastestLoadDate != null) {
            outState.putLong(KEY_LASTEST_LOAD_DATE, lastestLoadDate.getTime());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
	public void onStop() {
		// Each task is cancelled with interruption and its field cleared, so a detached fragment
		// gets no late results.
		if (loadBullshitTask != null && !loadBullshitTask.isCancelled()) {
			loadBullshitTask.cancel(true);
			loadBullshitTask = null;
		}
		if (loadLastestBullshitTask != null && !loadLastestBullshitTask.isCancelled()) {
			loadLastestBullshitTask.cancel(true);
			loadLastestBullshitTask = null;
		}
		if (reloadBullshitTask != null && !reloadBullshitTask.isCancelled()) {
			reloadBullshitTask.cancel(true);
			reloadBullshitTask = null;
		}
		if (loadNextPageBullshitTask != null && !loadNextPageBullshitTask.isCancelled()) {
			loadNextPageBullshitTask.cancel(true);
			loadNextPageBullshitTask = null;
		}
		super.onStop();
	}

	private void initListeners() {
		// Bullshits publish listener
		vPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishing needs a login; otherwise a dialog offers login or registration.
				if (SettingsManager.isLogin(getActivity())) {
					Intent intent = new Intent(getActivity(), PublishBullshitsActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
				} else {
					UIHelper.showLoginOrRegistrateDialog(getActivity(), getString(R.string.message_login_before_publish_bullshit));
				}

			}
		});

		// Reload listener
		pnlReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
	}

	private void initWidgets() {
		vPublish = view.findViewById(R.id.vPublish);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		pnlReload = view.findViewById(R.id.pnlReload);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
	}

	private void initListView() {
		adapter = new ListViewBullshitsListAdapter(getActivity(), bullshitList);
        pullListView.setAdapter(adapter);
		// listview onclick listener
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions from the refreshable ListView include its header views, so they are
				// subtracted to get the adapter index; with one header, tapping position 1 opens
				// item 0.
				Bullshit data = (Bullshit) adapter.getItem(position - pullListView.getRefreshableView().getHeaderViewsCount());
				Intent intent = new Intent(getActivity(), CommentActivity.class);
				intent.putExtra("itemId", data.getId());
				intent.putExtra("itemType", "tucao");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passing false keeps the list visible, so only the pull indicator shows progress.
				loadLastestBullshit(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNextPageBullshit();
			}
		});
	}

	// load bullshit list data
	private void loadBullshit() {
		loadBullshitTask = new LoadBullshitTask();
		loadBullshitTask.execute();
	}
	
	private void loadLastestBullshit(boolean isChangeUIStateToLoading) {
		loadLastestBullshitTask = new LoadLastestBullshitTask(isChangeUIStateToLoading);
		loadLastestBullshitTask.execute();
	}
	
	private void loadNextPageBullshit() {
		loadNextPageBullshitTask = new LoadNextPageBullshitTask();
		loadNextPageBullshitTask.execute();
	}
	
	// reload bullshit list data
	private void reload() {
		// Uses the same task as the first load, so fetched items are added to the end of
		// bullshitList.
		reloadBullshitTask = new LoadBullshitTask();
		reloadBullshitTask.execute();
	}

	/**
	 * 设置View的显示状态
	 */
	private void setUIState(int state) {
		// Any other value leaves every visibility as it was.
		switch (state) {
		case STATE_LOADING:
			pullListView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			pnlReload.setVisibility(View.GONE);
			break;
		case STATE_RELOAD:
			pullListView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			pnlReload.setVisibility(View.VISIBLE);
			break;
		case STATE_LOADED:
			pullListView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			pnlReload.setVisibility(View.GONE);
			break;
		}
	}

	public static BullshitsListFragment newInstance(Bundle args) {
		BullshitsListFragment frg = new BullshitsListFragment();
		frg.setArguments(args);
		return frg;
	}

	/**
	 * Fetches one page at offset bullshitList.size() and adds it to the end; on failure it
	 * replaces the list with the reload panel.
	 */
	class LoadBullshitTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			setUIState(STATE_LOADING);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null activity means the fragment is detached, so no views or toasts are touched.
			if (getActivity() == null) {
				return;
			}

			// doInBackground returns the AppException instead of throwing it, so the result's type
			// tells failure from success.
			if (AppException.class.isInstance(result)) {
				setUIState(STATE_RELOAD);
				AppException e = (AppException) result;
				e.makeToast(getActivity().getApplicationContext());
			} else {
				PageDataWrapper<Bullshit> pageData = (PageDataWrapper<Bullshit>) result;
				if (pageData.hasData()) {
					bullshitList.addAll(pageData.getData());
					adapter.setTotal(pageData.getTotal());
					adapter.notifyDataSetChanged();
				}
				// The search time is stored even when the page is empty, so the next latest load
				// starts from it.
				lastestLoadDate = pageData.getSearchTime();
				setUIState(STATE_LOADED);
			}

			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				return bullshitService.getBullshitList(getActivity(), SettingsManager.getCampusId(),
                        lastestLoadDate, bullshitList.size(), PAGE_SIZE);
			} catch (AppException e) {
				return e;
			}
		}
	}
	
	/**
	 * Fetches items newer than lastestLoadDate and puts them at the top of the list.
	 */
	class LoadLastestBullshitTask extends AsyncTask<Void, Void, Object> {

		private boolean isChangeUIStateToLoading;
		
		public LoadLastestBullshitTask() {
			// The no-argument form shows the loading state, like a first load.
			this(true);
		}
		
		public LoadLastestBullshitTask(boolean isChangeUIStateToLoading) {
			this.isChangeUIStateToLoading = isChangeUIStateToLoading;
		}
		
		@Override
		protected void onPreExecute() {
			if (isChangeUIStateToLoading) {
				setUIState(STATE_LOADING);
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			if (getActivity() == null) {
				return;
			}

			if (AppException.class.isInstance(result)) {
				pullListView.onRefreshComplete();
				AppException e = (AppException) result;
				e.makeToast(getActivity().getApplicationContext());
			} else {
				PageDataWrapper<Bullshit> pageData = (PageDataWrapper<Bullshit>) result;
				if (pageData.hasData()) {
					// Index 0 keeps the newest items first; the total grows by the number added,
					// so a total of 25 with 3 new items becomes 28.
					bullshitList.addAll(0, pageData.getData());
					adapter.setTotal(adapter.getTotal() + pageData.getData().size());
					adapter.notifyDataSetChanged();
				}
				lastestLoadDate = pageData.getSearchTime();
				// Called in both branches so the pull indicator stops whether or not the request
				// succeeded.
				pullListView.onRefreshComplete();
			}

			// Runs after errors too, so the progress bar shown in onPreExecute is always hidden
			// again.
			if (isChangeUIStateToLoading) {
				setUIState(STATE_LOADED);
			}

			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				return bullshitService.getLastestBullshitList(getActivity(), SettingsManager.getCampusId(),
                        lastestLoadDate);
			} catch (AppException e) {
				return e;
			}
		}
	}
	
	/**
	 * Adds the next page without changing the UI state; lastestLoadDate is left as it is, so the
	 * page is requested with the search time of the latest earlier load.
	 */
	class LoadNextPageBullshitTask extends AsyncTask<Void, Void, Object> {
		
		@Override
		protected void onPostExecute(Object result) {
			if (getActivity() == null) {
				return;
			}

			if (AppException.class.isInstance(result)) {
				pullListView.onRefreshComplete();
				AppException e = (AppException) result;
				e.makeToast(getActivity().getApplicationContext());
			} else {
				PageDataWrapper<Bullshit> pageData = (PageDataWrapper<Bullshit>) result;
				if (pageData.hasData()) {
					bullshitList.addAll(pageData.getData());
					adapter.setTotal(pageData.getTotal());
					adapter.notifyDataSetChanged();
				}
				pullListView.onRefreshComplete();
			}

			super.onPostExecute(result);
		}
		
		@Override
		protected Object doInBackground(Void... params) {
			try {
				// The current size is the offset: with 20 items loaded, this asks for items 20 to
				// 29, since PAGE_SIZE is 10.
				return bullshitService.getBullshitList(getActivity(), SettingsManager.getCampusId(),
                        lastestLoadDate, bullshitList.size(), PAGE_SIZE);
			} catch (AppException e) {
				return e;
			}
		}
	}
}
