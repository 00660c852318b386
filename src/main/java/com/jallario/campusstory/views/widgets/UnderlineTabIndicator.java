/*
 * A ViewPager title indicator: a vertical layout holding a horizontally scrolling row of tab
 * labels, one per adapter page, with an underline cursor view drawn beneath it. setViewPager
 * registers this view as the pager's page-change listener and builds the tabs from the adapter's
 * page titles. While a page is dragged, onPageScrolled interpolates the row's scroll position and
 * the cursor's left margin and width between two neighbouring tabs, then requests a layout.
 * onLayout places both children by hand from those stored values instead of using LinearLayout's
 * own placement. The cursor margin, cursor width and row scroll survive state saves.
 */
package com.jallario.campusstory.views.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallario.campusstory.R;

/**
 * ViewPager的标题指示器
 * @ClassName: UnderlineTabIndicator 
 * @Description: 下划线透视指示器
 *
 */
public class UnderlineTabIndicator extends LinearLayout implements
		android.support.v4.view.ViewPager.OnPageChangeListener {
	/**
	 * 标签的横向滚动容器
	 */
	private HorizontalScrollView svContent;
	private LinearLayout llTabs;
	private TextView cursor;
	/**
	 * 光标布局参数
	 */
	private LinearLayout.LayoutParams lpCursor;
	private android.support.v4.view.ViewPager viewPager;

	private boolean layoutOnce = false;// 首次布局时用当前标签的宽度初始化游标宽度

	/**
	 * The row is added before the cursor, so the cursor is the second child and sits below it.
	 */
	public UnderlineTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.tab_bg));
		initContent(context, attrs);
		initCursor(context, attrs);
	}

	/**
	 * The constructor taking a Parcel reads the three ints in the same order that writeToParcel
	 * writes them; changing one order without the other mixes up the values.
	 */
	public static class SavedState extends BaseSavedState {
		private int cursorPosition;// 游标的左边位置
		private int cursorWidth;//游标宽度
		private int scrollPosition;//滚动位置

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			cursorPosition = in.readInt();
			cursorWidth = in.readInt();
			scrollPosition = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(cursorPosition);
			out.writeInt(cursorWidth);
			out.writeInt(scrollPosition);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState ss = new SavedState(super.onSaveInstanceState());
		// The left margin is not used as a margin here; onLayout uses it directly as the cursor's
		// x position.
		ss.cursorPosition = lpCursor.leftMargin;
		ss.cursorWidth = lpCursor.width;
		ss.scrollPosition = svContent.getScrollX();
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state is the one produced by onSaveInstanceState above.
		SavedState ss = (SavedState) state;
		lpCursor.leftMargin = ss.cursorPosition;
		lpCursor.width = ss.cursorWidth;
		svContent.scrollTo(ss.scrollPosition, 0);
		super.onRestoreInstanceState(ss.getSuperState());
	}

	/**
	 * 初始化游标，游标就是那个下划线，每次当viewpager变换的时候会进行移动。
	 * @param context
	 * @param attrs
	 */
	private void initCursor(Context context, AttributeSet attrs) {
		cursor = new TextView(context);
		cursor.setBackgroundColor(getResources().getColor(R.color.tab_cursor));
		// The WRAP_CONTENT width is a placeholder; onLayout replaces it with the current tab's
		// measured width on the first layout that finds that tab.
		lpCursor = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, getResources()
						.getDimensionPixelSize(R.dimen.tab_item_cursor_height));
		cursor.setLayoutParams(lpCursor);
		addView(cursor);
	}

	private void initContent(Context context, AttributeSet attrs) {
		svContent = new HorizontalScrollView(context);
		svContent.setHorizontalScrollBarEnabled(false);
		LayoutParams lpContent  = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		svContent.setLayoutParams(lpContent);
		llTabs = new LinearLayout(context);
		svContent.addView(llTabs);
		// Consuming every touch that reaches the scroll view itself keeps its own onTouchEvent
		// from running, so user drags do not scroll the row and only the scrollTo calls in this
		// class move it.
		svContent.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		addView(svContent);
	}

	public void setViewPager(android.support.v4.view.ViewPager viewPager) {
		// Passing the pager that is already set does nothing, and in that case the tabs are not
		// rebuilt.
		if (this.viewPager != viewPager) {
			if (this.viewPager != null) {
				this.viewPager.setOnPageChangeListener(null);
			}
			this.viewPager = viewPager;
			this.viewPager.setOnPageChangeListener(this);
			notifyDataSetChanged();
		}
	}

	/***
	 * Notifies that the view has changed the dataset.
	 */
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, so the child at position i always corresponds to page i.
		llTabs.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			throw new NullPointerException("ViewPager\ufffd\ufffdadapter\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd.");
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title);
		}
		// Marks the pager's current page as selected after a rebuild, because onPageSelected is
		// not called for the page already showing.
		selectedTab(viewPager.getCurrentItem());
	}

	/**
	 * Every child of the row must be a TabView, because each one is cast to that type.
	 */
	private void selectedTab(int index) {
		for (int i = 0; i < llTabs.getChildCount(); i++) {
			TabView tabView = (TabView) llTabs.getChildAt(i);
			tabView.setSelected(i == index);
		}
	}

	private void addTab(int index, CharSequence title) {
		TabView tabView = new TabView(getContext());
		tabView.setIndex(index);
		tabView.setText(title);
		tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
				R.dimen.tab_item_text_size));
		tabView.setTextColor(getResources().getColorStateList(
				R.drawable.selector_tab_text));
		tabView.setFocusable(true);
		tabView.setPadding(
				getResources().getDimensionPixelSize(
						R.dimen.tab_item_padding_left),
				getResources().getDimensionPixelSize(
						R.dimen.tab_item_padding_top),
				getResources().getDimensionPixelSize(
						R.dimen.tab_item_padding_right),
				getResources().getDimensionPixelSize(
						R.dimen.tab_item_padding_bottom));
		// The stored index maps a click back to its page, which then triggers onPageSelected and
		// the scroll callbacks.
		tabView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				TabView tabView = (TabView) v;
				viewPager.setCurrentItem(tabView.getIndex());
			}
		});
		LinearLayout.LayoutParams lp = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tabView.setLayoutParams(lp);
		llTabs.addView(tabView);
	}

	class TabView extends TextView {
		private int index;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public TabView(Context context) {
			super(context, null);
		}

		public TabView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}

	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 一旦页面发生滚动，重点就在这个方法
	 */
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		/*
		 * position：当前显示的最左页面 offset:当前页面偏移的百分比
		 * offsetPixels:当前页面偏移的像素位置
		 */

		int currentItem = viewPager.getCurrentItem();
		// When position equals the current item, the drag runs from that page toward the next one;
		// otherwise position is the page to its left. With scroll offsets 100 and 180 and
		// positionOffset 0.25, the row scrolls to 100 + 80 × 0.25 = 120.
		if (currentItem == position) {
			// The last page has no next tab to interpolate toward.
			if (currentItem < viewPager.getAdapter().getCount() - 1) {
				int cur = getScrollProperOffset(currentItem);
				int next = getScrollProperOffset(currentItem + 1);
				// 按页面偏移比例在两个滚动位置之间插值
				int offset = (int) (cur + (next - cur) * positionOffset);
				svContent.scrollTo(offset, 0);
				// 设置游标位置
				cur = getCursorProperOffset(currentItem);
				next = getCursorProperOffset(currentItem + 1);
				offset = (int) (cur + (next - cur) * positionOffset);
				lpCursor.leftMargin = offset;

				cur = getTabWidth(currentItem);
				next = getTabWidth(currentItem + 1);
				offset = (int) (cur + (next - cur) * positionOffset);
				lpCursor.width = offset;
			}
		} else {
			// The first page has no previous tab, so the view is left unchanged.
			if (currentItem > 0) {
				int prev = getScrollProperOffset(currentItem - 1);
				int cur = getScrollProperOffset(currentItem);
				int offset = (int) (prev + (cur - prev) * positionOffset);
				svContent.scrollTo(offset, 0);
				prev = getCursorProperOffset(currentItem - 1);
				cur = getCursorProperOffset(currentItem);
				offset = (int) (prev + (cur - prev) * positionOffset);
				lpCursor.leftMargin = offset;

				prev = getTabWidth(currentItem - 1);
				cur = getTabWidth(currentItem);
				offset = (int) (prev + (cur - prev) * positionOffset);
				lpCursor.width = offset;
			}
		}
		// Triggers onLayout, which places the cursor from the updated margin and width.
		requestLayout();
	}

	/**
	 * 页面选择的事件
	 */
	public void onPageSelected(int position) {
		selectedTab(position);
	}

	/***
	 * 返回适当的偏移
	 * 
	 * @param index
	 * @return
	 */
	private int getScrollProperOffset(int index) {
		// Returns 0 when there are no tabs, when the row is narrower than the viewport, or when
		// the index is 0 or 1. Otherwise it adds up the widths of the first index - 1 tabs,
		// stopping once the last tab fits, and caps the total at the maximum scroll. Example:
		// viewport 300, last tab's right edge 500, tabs 100 wide, index 4 → 200.
		int result = 0;
		int count = llTabs.getChildCount();
		if (count == 0 || llTabs.getWidth() < svContent.getWidth()) {
			return result;
		}

		if (index <= 1) {
			return result;
		}
		View view = llTabs.getChildAt(count - 1);
		int leftWidth = 0;
		int i = 0;
		// 累加前 index-1 个标签的宽度，直到最后一个标签已完全可见为止
		for (i = 0; i < index - 1
				&& (view.getRight() - leftWidth - svContent.getWidth()) > 0; i++) {
			leftWidth += getTabWidth(i);
		}
		result = Math.min(leftWidth, view.getRight() - svContent.getWidth());
		return result;
	}


	/**
	 * 返回游标位置
	 * @param pageIndex
	 * @return
	 */
	private int getCursorProperOffset(int pageIndex) {
		// The cursor's x within this view is the tab's left edge in the row minus the row's scroll
		// for that page.
		return getTabLeft(pageIndex) - getScrollProperOffset(pageIndex);
	}

	/**
	 * 获得每个标签视图的宽度
	 * 
	 * @param i
	 * @return
	 */
	private int getTabWidth(int i) {
		// Uses laid-out widths, which are 0 before the first layout pass.
		return llTabs.getChildAt(i).getWidth();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Puts the scroll view at the top-left at its measured size, replacing LinearLayout's own
		// child placement.
		setChildFrame(svContent, 0, 0, svContent.getMeasuredWidth(),
				svContent.getMeasuredHeight());
		// The flag stays false until a layout pass finds the current tab, so the cursor width is
		// seeded only once.
		if (!layoutOnce) {
			// With no tabs, or no pager yet, the width is taken on a later layout that has the tab.
			View view = viewPager == null ? null : llTabs.getChildAt(viewPager.getCurrentItem());
			if (view != null) {
				layoutOnce = true;
				lpCursor.width = view.getMeasuredWidth();
			}
		}
		int childLeft = lpCursor.leftMargin;// 最左位置
		// The cursor's top is the bottom edge of the tab row.
		int childTop = svContent.getMeasuredHeight();//从高度的最下方开始
		int childWidth = lpCursor.width;
		// The height comes from the cursor height dimension set in initCursor.
		int childHeight = lpCursor.height;

		setChildFrame(cursor, childLeft, childTop, childWidth, childHeight);
	}

	private void setChildFrame(View child, int left, int top, int width,
			int height) {
		child.layout(left, top, left + width, top + height);
	}

	/**
	 * The left edge is measured within the tab row, not within the scroll viewport.
	 */
	private int getTabLeft(int index) {
		return llTabs.getChildAt(index).getLeft();
	}
}
