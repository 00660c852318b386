/*
 * Supplies ViewPager pages that each show one ad image, loaded through ImageLoader and stretched
 * to fill the page with FIT_XY. Each page view is built once per Ad and kept in viewsMap, so
 * instantiateItem reuses a cached view and destroyItem only detaches it from the container. The
 * ads list is held by reference, so the caller changes it and then calls notifyDataSetChanged.
 * That call works with getItemPosition to make every current page be rebuilt.
 */
package com.jallario.campusstory.views.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallario.campusstory.domain.Ad;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsPagerAdapter extends PagerAdapter {

	private Context context;
	private List<Ad> ads;
	/**
	 * Cache of page views keyed by Ad. Entries are never removed, so a view survives destroyItem
	 * and is added again the next time its position is instantiated.
	 */
	private Map<Ad, View> viewsMap = new HashMap<Ad, View>();
	// 用来计算需要删除子View的数量
	private int deleteChildCount;
	private OnAdItemClickListener adItemClickListener;

	public AdsPagerAdapter(Context context, List<Ad> ads) {
		this.context = context;
		this.ads = ads;
	}

	public OnAdItemClickListener getAdItemClickListener() {
		return adItemClickListener;
	}

	public void setAdItemClickListener(OnAdItemClickListener adItemClickListener) {
		this.adItemClickListener = adItemClickListener;
	}

	private View createView(Ad ad) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(ad.getImage(), iv);
		return iv;
	}

	public Object instantiateItem(ViewGroup container, int position) {
		final Ad ad = ads.get(position);
		View view = viewsMap.get(ad);
		if (view == null) {
			view = createView(ad);
			viewsMap.put(ad, view);
			// The listener is attached only when the view is first created, so a listener set
			// after a page has been cached never reaches that page.
			if (adItemClickListener != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						adItemClickListener.onClick(ad);
					}
				});
			}
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
		}
		// The view itself is returned as the page key, which is why isViewFromObject can compare
		// by identity.
		container.addView(view);
		return view;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public int getCount() {
		return ads.size();
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void notifyDataSetChanged() {
		// Every page currently attached will be asked for its position once; each has its view in
		// viewsMap, so answer POSITION_NONE that many times to force all pages to rebuild.
		deleteChildCount = viewsMap.size();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		int result = 0;
		// With three cached views, the next three calls return POSITION_NONE and every later call
		// falls back to the default.
		if (deleteChildCount > 0) {
			// 当有子View需要删除时返回-2
			deleteChildCount--;
			result = PagerAdapter.POSITION_NONE;
		} else
			// 默认返回-1
			result = super.getItemPosition(object);
		return result;
	}

	public interface OnAdItemClickListener {
		public void onClick(Ad ad);
	}

}
