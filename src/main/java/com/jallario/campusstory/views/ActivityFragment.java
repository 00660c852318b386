/*
 * Hosts a ViewPager of article lists for the activity section, with one tab whose title comes from
 * a string resource and whose category key is "activity_news". The adapter is built in onCreate
 * with the child fragment manager and attached in onActivityCreated, once the pager view exists.
 * The selected page survives view rebuilds through currentPageIndex and process restarts through
 * the saved state Bundle.
 */
package com.jallario.campusstory.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallario.campusstory.R;
import com.jallario.campusstory.views.adapter.ArticleFragmentPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动精选页面
 */

public class ActivityFragment extends Fragment {

	private ViewPager viewPager;

	private ArticleFragmentPageAdapter adapter;

	/**
	 * Page to select when the pager is next attached; updated in onDestroyView and restored from
	 * saved state in onCreate.
	 */
	private int currentPageIndex = 0;

	private static final String CURRENT_PAGE_INDEX = "currentPageIndex";

	private static final int CACHE_PAGE_COUNT = 5;

    /**
     * Parallel with categories: titles.get(i) labels the list for categories.get(i), so both need
     * the same length.
     */
    List<String>titles;
    List<String>categories;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			currentPageIndex = savedInstanceState.getInt(CURRENT_PAGE_INDEX, 0);
		}

        //设置ViewPager的标签和分类
        titles = new ArrayList<String>();
        titles.add(getString(R.string.activity_tab_news));

        categories = new ArrayList<String>();
        categories.add("activity_news");

        // Built once per fragment instance and reused when the view is recreated from the back
        // stack.
        adapter = new ArticleFragmentPageAdapter(getChildFragmentManager(),
                titles, categories);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgm_activity_news, container,
				false);

		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The pager is null if state is saved before any view was created; the earlier index is
		// then lost and restores to 0.
		if (viewPager != null) {
			outState.putInt(CURRENT_PAGE_INDEX, viewPager.getCurrentItem());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Keeps up to 5 pages on each side of the current one alive; with the single tab here, no
		// page is ever destroyed.
		viewPager.setOffscreenPageLimit(CACHE_PAGE_COUNT);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPageIndex);
	}

	@Override
	public void onDestroyView() {
		// Storing the index here lets onActivityCreated reselect the same page when the view is
		// rebuilt without a saved Bundle.
		currentPageIndex = viewPager.getCurrentItem();
		super.onDestroyView();
	}

}
