/*
 * Shows the news tab as three swipeable category pages under an underline tab indicator, and
 * implements ControlProgressInterface by toggling a progress bar. onCreate restores the saved page
 * index and builds the adapter from parallel title and category lists. onActivityCreated then
 * attaches the adapter and indicator and selects that page, and onSaveInstanceState writes the
 * visible page back for the next onCreate.
 */
package com.jallario.campusstory.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jallario.campusstory.R;
import com.jallario.campusstory.views.adapter.ArticleFragmentPageAdapter;
import com.jallario.campusstory.views.utils.ControlProgressInterface;
import com.jallario.campusstory.views.widgets.UnderlineTabIndicator;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements ControlProgressInterface {
	
	/**
	 * Keeps one page alive on each side of the visible one, so all three categories stay loaded
	 * while the middle page is selected.
	 */
	private static final int CACHE_PAGE_COUNT = 1;
	private ArticleFragmentPageAdapter adapter;
	List<String> categories;
	List<String> titles;
	private ViewPager viewPager;
	private UnderlineTabIndicator indicator;
	
	// 当前页标记
	private int currentPageIndex = 0;
	private static final String CURRENT_PAGE_INDEX = "currentPageIndex";
	private ProgressBar progressBar;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// 检查变量并恢复
		if (savedInstanceState != null) {
			// A missing key falls back to page 0, the headlines tab.
			currentPageIndex = savedInstanceState.getInt(CURRENT_PAGE_INDEX, 0);
		}
		
		titles = new ArrayList<String>();
		titles.add(getString(R.string.news_tab_headlines));
		titles.add(getString(R.string.news_tab_internet));
		titles.add(getString(R.string.news_tab_original));
		
		// Category i belongs to title i, so both lists must keep the same length and order for the
		// adapter.
		categories = new ArrayList<String>();
		categories.add("news_headlines");
		categories.add("news_internet");
		categories.add("news_original");
		adapter = new ArticleFragmentPageAdapter(getChildFragmentManager(), titles, categories);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgm_news, container, false);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicator = (UnderlineTabIndicator) view.findViewById(R.id.indicator);
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The view may not exist when state is saved. In that case no index is written, and the
		// next onCreate starts on page 0.
		if (viewPager != null) {
			outState.putInt(CURRENT_PAGE_INDEX, viewPager.getCurrentItem());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewPager.setOffscreenPageLimit(CACHE_PAGE_COUNT);	// 设置缓存数
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		// Selected after setAdapter, because a pager without an adapter has no pages to select.
		viewPager.setCurrentItem(currentPageIndex);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void setProgress(int value) {}
}
