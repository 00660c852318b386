/*
 * Binds a list of Article objects to ListView rows built from listview_item_article, showing a
 * thumbnail, title, summary, friendly edit time, praise count and comment count. getView inflates
 * a row only when no recycled view is given. It keeps the row's child views in a ViewHolder stored
 * as the row's tag, so later binds skip findViewById and only reset the per-item values.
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
import com.jallario.campusstory.domain.Article;
import com.jallario.campusstory.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListViewArticleAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Article> articles;

	public ListViewArticleAdapter(Context context, List<Article> articles) {
		this.context = context;
		this.articles = articles;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when items are inserted or removed ahead
		// of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the row's XML layout params apply
			// while ListView does the attaching itself.
			convertView = this.inflater.inflate(R.layout.listview_item_article, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			viewHolder.tvPraise = (TextView) convertView.findViewById(R.id.tvPraise);
			viewHolder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
			viewHolder.tvPublishDate = (TextView) convertView.findViewById(R.id.tvPublishDate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Article data = articles.get(position);

		ImageLoader.getInstance().displayImage(data.getThumbImage(),
				viewHolder.ivIcon);
		viewHolder.tvTitle.setText(data.getTitle());
		viewHolder.tvDesc.setText(data.getSummary());
		viewHolder.tvPublishDate.setText(StringUtils.getFriendlyTime(data.getEditTime()));
		// The praise count goes in as a format argument of text_praise_count rather than by
		// concatenation.
		viewHolder.tvPraise.setText(context.getString(R.string.text_praise_count, data.getPraiseCount()));
		// Appending an empty string turns the count into text; a number handed straight to
		// setText(int) would be read as a string resource id.
		viewHolder.tvComment.setText(data.getCommentCount() + "");

		return convertView;
	}

	class ViewHolder {
		public TextView tvTitle;
		public ImageView ivIcon;
		public TextView tvDesc;
		public TextView tvPraise;
		public TextView tvComment;
		public TextView tvPublishDate;
	}

}
