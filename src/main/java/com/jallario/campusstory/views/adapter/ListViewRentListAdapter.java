/*
 * Binds a list of Rent objects to ListView rows from listview_item_rent, showing a thumbnail,
 * name, summary, price, comment count and address. getView inflates a row only when no recycled
 * view is given. It keeps the row's child views in a ViewHolder stored as the row's tag and
 * rebinds every field on each call.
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
import com.jallario.campusstory.domain.Rent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListViewRentListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Rent> rents;

	public ListViewRentListAdapter(Context context, List<Rent> rents) {
		this.context = context;
		this.rents = rents;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return rents.size();
	}

	@Override
	public Object getItem(int position) {
		return rents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the row's XML layout params
			// without attaching it, which ListView does itself.
			convertView = this.inflater.inflate(R.layout.listview_item_rent,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.ivIcon = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			viewHolder.tvDesc = (TextView) convertView
					.findViewById(R.id.tvDesc);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tvPrice);
			viewHolder.tvRate = (TextView) convertView.findViewById(R.id.tvRate);
			viewHolder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Rent data = rents.get(position);

		ImageLoader.getInstance().displayImage(data.getThumbImage(),
				viewHolder.ivIcon);
		// The title field shows the item's name, and the description field shows its summary.
		viewHolder.tvTitle.setText(data.getName());
		viewHolder.tvDesc.setText(data.getSummary());
		// The price is prefixed with the label_money_symbol string.
		viewHolder.tvPrice.setText(context.getString(R.string.label_money_symbol) + data.getPrice());
		// tvRate shows the comment count followed by the label_praise text.
		viewHolder.tvRate.setText(data.getCommentCount() + context.getString(R.string.label_praise));
		viewHolder.tvAddress.setText(data.getAddress());

		return convertView;
	}

	class ViewHolder {
		public TextView tvTitle;
		public ImageView ivIcon;
		public TextView tvDesc;
		public TextView tvPrice;
		public TextView tvRate;
		public TextView tvAddress;
	}

}
