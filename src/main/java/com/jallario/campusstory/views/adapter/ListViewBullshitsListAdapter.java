/*
 * Binds a list of Bullshit posts to ListView rows from listview_item_bullshit: the author photo
 * decoded from Base64, nickname, content, friendly time, comment count, floor number and, when
 * present, the first thumbnail. Rows are recycled through a ViewHolder kept in each row's tag.
 * Because of that, every field that varies per item is set on every bind, including the fallback
 * photo and the image's visibility. Floor numbers count down from total, which the caller supplies
 * through setTotal. Tapping the thumbnail hands the first full image URL to whatever app can view
 * it.
 */
package com.jallario.campusstory.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.Bullshit;
import com.jallario.campusstory.utils.FileUtils;
import com.jallario.campusstory.utils.ImageUtils;
import com.jallario.campusstory.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ListViewBullshitsListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Bullshit> bullshitList;
	/**
	 * Read by getView to number floors downward. It stays 0 until setTotal is called, which makes
	 * position 3 show floor -3.
	 */
	private int total; // 总楼层数
	private DisplayImageOptions options;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ListViewBullshitsListAdapter(Context context,
			List<Bullshit> bullshitList) {
		this.context = context;
		this.bullshitList = bullshitList;
		this.inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.def_me_photo)
				.showImageOnFail(R.drawable.def_me_photo)
				.showImageOnLoading(R.drawable.def_me_photo)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public int getCount() {
		return bullshitList.size();
	}

	@Override
	public Object getItem(int position) {
		return bullshitList.get(position);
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
					R.layout.listview_item_bullshit, null);
			viewHolder = new ViewHolder();
			viewHolder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.ivPhoto);
			viewHolder.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			viewHolder.ivImage = (ImageView) convertView
					.findViewById(R.id.ivImage);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			viewHolder.ivComment = (ImageView) convertView
					.findViewById(R.id.ivComment);
			viewHolder.tvCommentCount = (TextView) convertView
					.findViewById(R.id.tvCommentCount);
			viewHolder.tvFloor = (TextView) convertView
					.findViewById(R.id.tvFloor);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Bullshit data = (Bullshit) getItem(position);

		// The photo is decoded from a Base64 string on every bind. When that yields null, the
		// default drawable is set explicitly so a recycled row never keeps the previous author's
		// photo.
		Bitmap head = ImageUtils.base64ToBitmap(data.getHeadPortrait());
		if (head != null) {
			viewHolder.ivPhoto.setImageBitmap(head);
		} else {
			viewHolder.ivPhoto.setImageResource(R.drawable.def_me_photo);
		}
		viewHolder.tvNickName.setText(data.getUserNickName() + ":");
		viewHolder.tvContent.setText(data.getContent());
		viewHolder.tvTime.setText(StringUtils.getFriendlyTime(data.getTime()));
		viewHolder.tvCommentCount.setText(data.getCommentCount()
				+ context.getString(R.string.label_comment));
		// With total 20, position 0 shows floor 20 and position 3 shows floor 17, so the top item
		// carries the highest number.
		viewHolder.tvFloor.setText((total - position)
				+ context.getString(R.string.label_floor));

		// Only the first thumbnail is shown; a null or empty list hides the image instead.
		if (data.getThumbImages() != null && data.getThumbImages().size() > 0) {
			viewHolder.ivImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(data.getThumbImages().get(0),
					viewHolder.ivImage);
			// A fresh listener is set on each bind so the captured data always belongs to the
			// current row, not to whatever item the recycled view showed before.
			viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The viewer gets the first full-size image from getImages, not the thumbnail,
					// and its MIME type is derived from the URL by FileUtils.
					String url = data.getImages().get(0);
					String mimeType = FileUtils.getMIMEType(url);
					// 设置intent的data和Type属性。
					intent.setDataAndType(Uri.parse(url), mimeType);
					// 跳转
					if (intent.resolveActivity(context.getPackageManager()) != null) {
						// Reached only when some activity can handle the URI and type. Otherwise
						// startActivity would throw ActivityNotFoundException, so the else branch
						// shows a toast instead.
						context.startActivity(intent);
					} else {
						Toast.makeText(context,
								R.string.err_can_not_open_the_format_file,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// Hiding is needed on every bind without images, since a recycled row may still be
			// visible and hold an earlier item's image and click listener.
			viewHolder.ivImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		public ImageView ivPhoto;
		public TextView tvNickName;
		public TextView tvContent;
		public ImageView ivImage;
		public TextView tvTime;
		public ImageView ivComment;
		public TextView tvCommentCount;
		public TextView tvFloor;
	}

}
