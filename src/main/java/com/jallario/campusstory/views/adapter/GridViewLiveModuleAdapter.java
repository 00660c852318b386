/*
 * Fills the life page's module grid, where each cell shows a module's title and an icon. A
 * LocalModule's icon comes from a drawable resource, and a DynamicModule's icon is loaded from an
 * image URI through Universal Image Loader. A click on the cell goes to the module's own listener.
 * Cells are recycled through a ViewHolder kept in each view's tag, so getView has to reset on
 * every call whatever an earlier module set on that cell.
 */
package com.jallario.campusstory.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.DynamicModule;
import com.jallario.campusstory.domain.LocalModule;
import com.jallario.campusstory.domain.Module;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 生活页模块网格的适配器：本地模块显示其图标资源，动态模块从网址加载图标；
 * 点击由每个模块自己的OnClickListener处理
 */
public class GridViewLiveModuleAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Module> modules;

	public GridViewLiveModuleAdapter(Context context, List<Module> modules) {
		this.modules = modules;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return modules.size();
	}

	@Override
	public Object getItem(int position) {
		return modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a freshly inflated cell builds its holder; a recycled cell already carries one in
		// its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item_live_module, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Module module = modules.get(position);
		viewHolder.tvTitle.setText(module.getTitle());
		if (module instanceof LocalModule) {
			// 复用的格子可能还有未完成的网络图标加载
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivIcon);
			viewHolder.ivIcon.setImageResource(((LocalModule) module).getIcon());
		} else if (module instanceof DynamicModule) {
			ImageLoader.getInstance().displayImage(((DynamicModule) module).getIcon(), viewHolder.ivIcon);
		}
		// This is set on every bind, because a recycled cell would otherwise keep the previous
		// module's listener.
		convertView.setOnClickListener(module.getOnClickListener());

		return convertView;
	}

	class ViewHolder {
		public ImageView ivIcon;
		public TextView tvTitle;
	}
}
