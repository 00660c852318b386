/*
 * Binds a list of Commodity objects to ListView rows from listview_item_privilege, showing a
 * thumbnail, name, current and original prices, discount, comment count and address. Each text
 * joins a string resource label with the item's value. The label comes first for prices and
 * address, and the value comes first for discount and count. Rows are recycled through a
 * ViewHolder stored as the row's tag, so only per-item values are set on each bind.
 */
package com.jallario.campusstory.views.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.Commodity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListViewCommodityListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Commodity> commodities;

	public ListViewCommodityListAdapter(Context context,
			List<Commodity> commodities) {
		this.context = context;
		this.commodities = commodities;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return commodities.size();
	}

	@Override
	public Object getItem(int position) {
		return commodities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.listview_item_privilege, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			viewHolder.ivIcon = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			viewHolder.tvCurrentPrice = (TextView) convertView
					.findViewById(R.id.tvCurrentPrice);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tvPrice);
			viewHolder.tvPraise = (TextView) convertView
					.findViewById(R.id.tvPraise);
			viewHolder.tvDiscount = (TextView) convertView
					.findViewById(R.id.tvDiscount);
			viewHolder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			// The strike-through on the original price is set once at inflation and stays with the
			// reused view, so binding need not repeat it. setFlags replaces the paint's flags with
			// this single flag.
			viewHolder.tvPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Commodity data = commodities.get(position);

		// ImageLoader loads the thumbnail asynchronously into the possibly recycled ImageView on
		// every bind.
		ImageLoader.getInstance().displayImage(data.getThumbImage(),
				viewHolder.ivIcon);
		viewHolder.tvName.setText(data.getName());
		viewHolder.tvCurrentPrice.setText(context
				.getString(R.string.label_current_price)
				+ data.getCurrentPrice());
		viewHolder.tvPrice.setText(context
				.getString(R.string.label_original_price) + data.getPrice());
		viewHolder.tvDiscount.setText(data.getDiscount()
				+ context.getString(R.string.label_discount));
		// tvPraise shows the comment count followed by the label_praise text.
		viewHolder.tvPraise.setText(data.getCommentCount()
				+ context.getString(R.string.label_praise));
		viewHolder.tvAddress.setText(context.getString(R.string.label_address)
				+ data.getAddress());

		return convertView;
	}

	class ViewHolder {
		public TextView tvName;
		public ImageView ivIcon;
		public TextView tvCurrentPrice;
		public TextView tvPrice;
		public TextView tvPraise;
		public TextView tvDiscount;
		public TextView tvAddress;
	}

}
