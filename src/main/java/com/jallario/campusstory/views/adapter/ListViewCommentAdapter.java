/*
 * Binds a list of Comment objects to ListView rows from listview_item_comment, showing the
 * author's photo decoded from Base64, nickname, content, friendly time and floor number. getView
 * inflates a row only when no recycled view is passed. It keeps the child views in a ViewHolder
 * set as the row's tag, so reused rows are only rebound.
 */
package com.jallario.campusstory.views.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.Comment;
import com.jallario.campusstory.utils.ImageUtils;
import com.jallario.campusstory.utils.StringUtils;

import java.util.List;

public class ListViewCommentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Comment> comments;

	public ListViewCommentAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids equal positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.listview_item_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.ivPhoto);
			viewHolder.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			viewHolder.tvFloor = (TextView) convertView
					.findViewById(R.id.tvFloor);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Comment data = (Comment) getItem(position);

		// Decoding happens on each bind. A null result falls back to def_me_photo so a reused row
		// does not keep the previous commenter's photo.
		Bitmap head = ImageUtils.base64ToBitmap(data.getHeadPortrait());
		if (head != null) {
			viewHolder.ivPhoto.setImageBitmap(head);
		} else {
			viewHolder.ivPhoto.setImageResource(R.drawable.def_me_photo);
		}

		// A colon is appended so the nickname reads as a prefix to the content shown beside it.
		viewHolder.tvNickName.setText(data.getNickName()+":");
		viewHolder.tvContent.setText(data.getContent());
		viewHolder.tvTime.setText(StringUtils.getFriendlyTime(data.getTime()));
		// Floors count up from the first item: position 0 shows floor 1 and position 4 shows floor
		// 5.
		viewHolder.tvFloor.setText((position+1) + context.getString(R.string.label_floor));

		return convertView;
	}

	class ViewHolder {
		public ImageView ivPhoto;
		public TextView tvNickName;
		public TextView tvContent;
		public TextView tvTime;
		public TextView tvFloor;
	}

}
