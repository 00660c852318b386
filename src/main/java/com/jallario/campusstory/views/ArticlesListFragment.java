/*
 * Shows one category's articles in a pull-to-refresh list, with an auto-scrolling ad pager as the
 * list header, and loads both from the ad and article services on background tasks. onCreate
 * restores the ads, the articles and the last load time from saved state, and onResume starts the
 * first ad and article loads only for lists that are still empty. Pulling down adds newer articles
 * to the top, and pulling up appends the next page. Every task changes the same two lists that the
 * adapters read, then notifies the adapter. setUIState switches between the progress bar, the list
 * and the reload panel.
 */
package com.jallario.campusstory.views;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.Ad;
import com.jallario.campusstory.domain.Article;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.service.AdService;
import com.jallario.campusstory.service.ArticleService;
import com.jallario.campusstory.views.adapter.AdsPagerAdapter;
import com.jallario.campusstory.views.adapter.ListViewArticleAdapter;
import com.jallario.campusstory.views.widgets.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.Date;

public class ArticlesListFragment extends Fragment {
	public static final String EXTRA_KEY_ARTICLE_CATEGORY = "category";

	private static final String KEY_DATA_ADS = "ads";
	private static final String KEY_DATA_ARTICLES = "articles";
	private static final String KEY_LASTEST_LOAD_DATE = "lastestLoadDate";

	/**
	 * Values accepted by setUIState; any other value leaves every view's visibility as it was.
	 */
	private static final int STATE_LOADING = 1;
	private static final int STATE_RELOAD = 2;
	private static final int STATE_LOADED = 3;

	/**
	 * AD_COUNT is how many ads one request asks for, always from offset 0; PAGE_SIZE is how many
	 * articles the first page and each later page ask for.
	 */
	private static final int AD_COUNT = 10;
	private static final int PAGE_SIZE = 10;

	/**
	 * Each field holds the most recent task of its kind so onPause can cancel it; starting another
	 * task of the same kind replaces the reference without cancelling the earlier task.
	 */
	private LoadAdsTask loadAdsTask;
	private LoadArticleTask loadArticleTask;
	private LoadLastestArticlesTask loadLastestArticlesTask;
	private LoadNextPageArticlesTask loadNextPageArticlesTask;

	/**
	 * Kept across onCreateView calls, so the inflated layout, its listeners and its adapters are
	 * reused when the fragment's view is recreated.
	 */
	private View view;
	private ProgressBar progressBar;
	private View pnlReload;
	private PullToRefreshListView plvArticle;

	private AdsPagerAdapter adsAdapter;
	private ListViewArticleAdapter articleAdapter;

	/**
	 * These are the same list objects handed to the adapters. Tasks change them in place and then
	 * notify, so replacing a list after onCreateView would disconnect it from its adapter.
	 */
	private ArrayList<Ad> ads = new ArrayList<Ad>();
	private ArrayList<Article> articles = new ArrayList<Article>();
	private String category;
	private AutoScrollViewPager adsViewPager;

	private AdService adService;
	private ArticleService articleService;

	/**
	 * Search time of the last first-page or pull-down result, passed to both the pull-down and the
	 * next-page requests; null until one of those succeeds or a saved value is restored.
	 */
	private Date lastestLoadDate;

	public ArticlesListFragment() {

	}

	/**
	 * args must hold the category under EXTRA_KEY_ARTICLE_CATEGORY, because onCreate reads it from
	 * getArguments.
	 */
	public static ArticlesListFragment newInstance(Bundle args) {
		ArticlesListFragment frg = new ArticlesListFragment();
		frg.setArguments(args);

		return frg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring here runs before onCreateView builds the adapters, so they wrap the restored
		// lists. Lists restored non-empty also stop onResume from loading them again. The date is
		// stored as epoch milliseconds, and only when it is known.
		if (savedInstanceState != null) {
			ads = savedInstanceState.<Ad> getParcelableArrayList(KEY_DATA_ADS);
			articles = savedInstanceState
					.<Article> getParcelableArrayList(KEY_DATA_ARTICLES);

			if (savedInstanceState.containsKey(KEY_LASTEST_LOAD_DATE)) {
				lastestLoadDate = new Date(
						savedInstanceState.getLong(KEY_LASTEST_LOAD_DATE));
			}
		}

		category = getArguments().getString(EXTRA_KEY_ARTICLE_CATEGORY);
		adService = AdService.getInstance();
		articleService = ArticleService.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: the widgets must be found before listeners are attached, and initAdBar
		// must create adsViewPager before initListView adds it as a header.
		if (view == null) {
			view = inflater.inflate(R.layout.fgm_articles_list, container,
					false);
			initWidgets(view);
			initListeners();
			initAdBar();
			initListView();
			setUIState(STATE_LOADED);
		} else {
			// A reused view may still be attached to its old container; it is detached first,
			// because a view that already has a parent cannot be added to another one.
			if (view.getParent() != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}
		}

		return view;
	}

	@Override
	public void onResume() {
		// Only empty lists are loaded, so coming back to the fragment after data has arrived does
		// not fetch it again. A load that onPause cancelled leaves its list empty, so the load
		// runs again here.
		if (ads.size() == 0) {
			loadAds();
		}

		if (articles.size() == 0) {
			loadArticles();
		}

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(KEY_DATA_ADS, ads);
		outState.putParcelableArrayList(KEY_DATA_ARTICLES, articles);

		if (lastestLoadDate != null) {
			outState.putLong(KEY_LASTEST_LOAD_DATE, lastestLoadDate.getTime());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		// Cancelled tasks are dropped here, and onResume starts fresh ones only for lists that are
		// still empty; a cancelled pull ends its refresh, so the list can be pulled again.
		if (loadArticleTask != null && !loadArticleTask.isCancelled()) {
			loadArticleTask.cancel(true);
			loadArticleTask = null;
		}

		if (loadAdsTask != null && !loadAdsTask.isCancelled()) {
			loadAdsTask.cancel(true);
			loadAdsTask = null;
		}

		if (loadNextPageArticlesTask != null
				&& !loadNextPageArticlesTask.isCancelled()) {
			loadNextPageArticlesTask.cancel(true);
			loadNextPageArticlesTask = null;
			plvArticle.onRefreshComplete();
		}

		if (loadLastestArticlesTask != null
				&& !loadLastestArticlesTask.isCancelled()) {
			loadLastestArticlesTask.cancel(true);
			loadLastestArticlesTask = null;
			plvArticle.onRefreshComplete();
		}

		super.onPause();
	}

	private void initWidgets(View view) {
		pnlReload = view.findViewById(R.id.pnlReload);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		plvArticle = (PullToRefreshListView) view
				.findViewById(R.id.plvArticle);
	}

	private void initListeners() {
		pnlReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry after a failed first load; the reload panel is shown only when the first
				// article page fails. Ads already shown are not fetched again.
				setUIState(STATE_LOADING);

				loadArticles();

				if (ads.size() == 0) {
					loadAds();
				}
			}
		});
	}

	private void initAdBar() {
		adsAdapter = new AdsPagerAdapter(getActivity(), ads);
		adsAdapter.setAdItemClickListener(new AdsPagerAdapter.OnAdItemClickListener() {

			@Override
			public void onClick(Ad ad) {
				Intent intent = new Intent(getActivity(), ArticleActivity.class);
				intent.putExtra("id", ad.getItemId());
				intent.putExtra("title", ad.getTitle());

				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out); 
			}
		});

		adsViewPager = new AutoScrollViewPager(getActivity());
		adsViewPager.setAdapter(adsAdapter);

		// AbsListView.LayoutParams are used because the pager becomes a ListView header view.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.height_ad_bar));
		adsViewPager.setLayoutParams(lp);
	}

	private void initListView() {
		articleAdapter = new ListViewArticleAdapter(getActivity(), articles);

		plvArticle.getRefreshableView().addHeaderView(adsViewPager);
		plvArticle.setAdapter(articleAdapter);
		plvArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Truy tim article danh cho view index
				int index = position
						- (plvArticle.getRefreshableView())
								.getHeaderViewsCount();
				Article data = (Article) articleAdapter.getItem(index);

				Intent intent = new Intent(getActivity(), ArticleActivity.class);
				intent.putExtra("id", data.getId());
				intent.putExtra("title",
						data.getTitle());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out); 
			}

		});

		// OnRefreshListener2 separates pull-down from pull-up. Passing false keeps the full-screen
		// progress bar hidden, because the pull indicator already shows the load.
		plvArticle.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadLastestArticles(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadNextPageArticles();
			}
		});
	}

	private void loadAds() {
		loadAdsTask = new LoadAdsTask();
		loadAdsTask.execute();
	}

	private void loadArticles() {
		loadArticleTask = new LoadArticleTask();
		loadArticleTask.execute();
	}

	private void loadLastestArticles(boolean isChangeUIStateToLoading) {
		loadLastestArticlesTask = new LoadLastestArticlesTask(isChangeUIStateToLoading);
		loadLastestArticlesTask.execute();
	}

	private void loadNextPageArticles() {
		loadNextPageArticlesTask = new LoadNextPageArticlesTask();
		loadNextPageArticlesTask.execute();
	}

	private void hideAdBar() {
		// The ad bar is hidden by zero height instead of being removed, since it stays registered
		// as a list header. The new height is laid out at once.
		adsViewPager.getLayoutParams().height = 0;
		adsViewPager.requestLayout();
	}

	private void showAdBar() {
		adsViewPager.getLayoutParams().height = getResources()
				.getDimensionPixelSize(R.dimen.height_ad_bar);
	}

	// load ads
	class LoadAdsTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			// A failure is returned instead of thrown, so onPostExecute, which runs on the UI
			// thread, can tell it apart by its type; the other tasks do the same.
			try {
				PageDataWrapper<Ad> pageData = adService.getAds(
						getActivity(), SettingsManager.getCampusId(), category, 0,
						AD_COUNT);

				return pageData;
			} catch (AppException e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null activity means the fragment was detached during the load, so the result is
			// dropped. A cancelled AsyncTask does not reach onPostExecute at all.
			if (getActivity() == null) {
				return;
			}

			// An ad failure is silent. The bar collapses with no toast, and the ads are tried
			// again on the next resume because the list is still empty.
			if (AppException.class.isInstance(result)) {
				hideAdBar();
			} else {
				PageDataWrapper<Ad> pageData = (PageDataWrapper<Ad>) result;
				if (pageData.hasData()) {
					ads.addAll(pageData.getData());
					adsAdapter.notifyDataSetChanged();

					showAdBar();
				} else {
					hideAdBar();
				}
			}

			super.onPostExecute(result);
		}
	}

	// load page 1, dung de khoi tao, chua co du lieu
	class LoadArticleTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			try {
				// The first page starts at offset 0, with no date.
				PageDataWrapper<Article> pageData = articleService
						.getArticles(getActivity(), SettingsManager.getCampusId(),
								category, null, 0, PAGE_SIZE);
				return pageData;
			} catch (AppException e) {
				return e;
			}
		}

		@Override
		protected void onPreExecute() {
			setUIState(STATE_LOADING);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			if (getActivity() == null) {
				return;
			}

			if (AppException.class.isInstance(result)) {
				// A failed first page hides the list and shows only the reload panel.
				setUIState(STATE_RELOAD);

				AppException e = (AppException) result;
				e.makeToast(getActivity().getApplicationContext());
			} else {
				PageDataWrapper<Article> pageData = (PageDataWrapper<Article>) result;
				if (pageData.hasData()) {
					articles.addAll(pageData.getData());
					articleAdapter.notifyDataSetChanged();
				}

				// The search time is stored even when the page is empty, so the next pull-down
				// still has a reference time.
				lastestLoadDate = pageData.getSearchTime();
				setUIState(STATE_LOADED);
			}

			super.onPostExecute(result);
		}

	}

	// Load lastest news
	class LoadLastestArticlesTask extends AsyncTask<Void, Void, Object> {

		private boolean isChangeUIStateToLoading;

		/**
		 * The no-argument form shows the full-screen progress bar; a pull-down passes false
		 * instead.
		 */
		public LoadLastestArticlesTask() {
			this(true);
		}

		public LoadLastestArticlesTask(boolean isChangeUIStateToLoading) {
			this.isChangeUIStateToLoading = isChangeUIStateToLoading;
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				PageDataWrapper<Article> pageData = articleService
						.getLastestArticles(getActivity(),
								SettingsManager.getCampusId(), category, lastestLoadDate);
				return pageData;
			} catch (AppException e) {
				return e;
			}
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
				plvArticle.onRefreshComplete();

				AppException e = (AppException) result;
				e.makeToast(getActivity().getApplicationContext());
			} else {
				PageDataWrapper<Article> data = (PageDataWrapper<Article>) result;
				if (data.hasData()) {
					// Newer articles are inserted at index 0, ahead of the existing ones and in
					// their own order: 3 new articles over 10 existing ones gives 13, with the new
					// ones at indexes 0 to 2.
					articles.addAll(0, data.getData());
					articleAdapter.notifyDataSetChanged();
				}

				lastestLoadDate = data.getSearchTime();
				plvArticle.onRefreshComplete();
			}

			// Runs after both success and failure, undoing any loading state that onPreExecute
			// set.
			setUIState(STATE_LOADED);
			super.onPostExecute(result);
		}

	}

	// load next page
	class LoadNextPageArticlesTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			try {
				// The offset is the current article count: with 20 loaded, the request asks for 10
				// items starting at 20. Articles added by a pull-down also raise this count.
				// lastestLoadDate is only read here, never updated.
				PageDataWrapper<Article> pageData = articleService
						.getArticles(getActivity(), SettingsManager.getCampusId(),
								category, lastestLoadDate, articles.size(),
								PAGE_SIZE);
				return pageData;
			} catch (AppException e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (getActivity() == null) {
				return;
			}

			if (AppException.class.isInstance(result)) {
				plvArticle.onRefreshComplete();

				AppException e = (AppException) result;
				e.makeToast(getActivity());
			} else {
				PageDataWrapper<Article> pageData = (PageDataWrapper<Article>) result;
				if (pageData.hasData()) {
					articles.addAll(pageData.getData());
					articleAdapter.notifyDataSetChanged();
				}

				plvArticle.onRefreshComplete();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * In the loading state the list stays visible under the progress bar. The reload state hides
	 * both and shows only the retry panel.
	 */
	private void setUIState(int state) {
		switch (state) {
		case STATE_LOADING:
			plvArticle.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			pnlReload.setVisibility(View.GONE);
			break;
		case STATE_RELOAD:
			plvArticle.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			pnlReload.setVisibility(View.VISIBLE);
			break;
		case STATE_LOADED:
			plvArticle.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			pnlReload.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
