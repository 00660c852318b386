/*
 * Advances the pager by one page every INTERVAL milliseconds while the view is attached to a
 * window, and wraps from the last page back to the first. A single Runnable posts itself again on
 * the view after each run. Attaching starts this loop and detaching removes the pending run, so
 * the loop stops with the window.
 */
package com.jallario.campusstory.views.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动翻页的ViewPager：显示在窗口上且有两页以上时，每隔一段时间翻到下一页（最后一页后回到第一页）
 */
public class AutoScrollViewPager extends ViewPager {

	/** 翻页间隔（毫秒） */
	private static final long INTERVAL = 4000;

	private final Runnable scroller = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() >= 2) {
				// With three pages, page 2 goes to (2 + 1) % 3 = 0. With fewer than two pages
				// nothing moves, but the loop keeps polling.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(scroller, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scroller);
		super.onDetachedFromWindow();
	}
}
