/*
 * Binds a list of Job objects to ListView rows from listview_item_job, filling title, period,
 * company, number of hires, experience, education, working time, address and salary. getPeriod
 * turns the optional start and end dates into one line of text using string resources and the
 * yyyy-MM-dd format. Rows are recycled through a ViewHolder stored in each row's tag. The call
 * button is hidden once at inflation, so it stays hidden on reused rows.
 */
package com.jallario.campusstory.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jallario.campusstory.R;
import com.jallario.campusstory.domain.Job;
import com.jallario.campusstory.utils.ConvertUtils;

import java.util.List;

public class ListViewJobListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Job> jobs;

	public ListViewJobListAdapter(Context context, List<Job> jobs) {
		this.context = context;
		this.jobs = jobs;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return jobs.size();
	}

	@Override
	public Object getItem(int position) {
		return jobs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id shifts when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.listview_item_job, null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvPeriod = (TextView) convertView.findViewById(R.id.tvPeriod);
			viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
			viewHolder.tvNumberOfHiring = (TextView) convertView.findViewById(R.id.tvNumberOfHiring);
			viewHolder.tvExperience = (TextView) convertView.findViewById(R.id.tvExperience);
			viewHolder.tvEducation = (TextView) convertView.findViewById(R.id.tvEducation);
			viewHolder.tvWorkTime = (TextView) convertView.findViewById(R.id.tvWorkTime);
			viewHolder.tvWorkAddress = (TextView) convertView.findViewById(R.id.tvWorkAddress);
			viewHolder.tvSalary = (TextView) convertView.findViewById(R.id.tvSalary);
			viewHolder.btnCall = (Button) convertView.findViewById(R.id.btnCall);
			// Hidden here once; nothing in getView shows it again, so it stays gone on every
			// recycled row.
			viewHolder.btnCall.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The item is read through getItem and cast back to Job, so the list must hold only Job
		// instances.
		Job job = (Job) getItem(position);

		viewHolder.tvName.setText(job.getTitle());
		viewHolder.tvPeriod.setText(getPeriod(job));
		viewHolder.tvCompanyName.setText(job.getCompanyName());
		viewHolder.tvNumberOfHiring.setText(job.getNumberOfHiring());
		viewHolder.tvExperience.setText(job.getExperince());
		viewHolder.tvEducation.setText(job.getEducation());
		viewHolder.tvWorkTime.setText(job.getWorkingTime());
		viewHolder.tvWorkAddress.setText(job.getWorkingAddress());
		viewHolder.tvSalary.setText(job.getSalary());

		return convertView;
	}
	
	/**
	 * Picks one of four texts according to which dates are null. Neither date gives
	 * label_job_period_unlimit. Only an end date fills label_job_period_end_prefix, and only a
	 * start date fills label_job_period_start_prefix. Both dates give the two formatted dates
	 * joined by a hyphen.
	 */
	private String getPeriod(Job job) {
		// Every branch below overwrites this value, so the empty string is never returned.
		String result = "";
		
		if (job.getStartDate() == null) {
			if (job.getEndDate() == null) {
				result = context.getString(R.string.label_job_period_unlimit);
			} else {
				result = context.getString(R.string.label_job_period_end_prefix, ConvertUtils.formatDate(job.getEndDate(), "yyyy-MM-dd"));
			}
		} else {
			if(job.getEndDate() == null) {
				result = context.getString(R.string.label_job_period_start_prefix, ConvertUtils.formatDate(job.getStartDate(), "yyyy-MM-dd"));
			} else {
				// Both dates are formatted as yyyy-MM-dd and joined by a bare hyphen, the same
				// character used inside each date.
				result = ConvertUtils.formatDate(job.getStartDate(), "yyyy-MM-dd") + "-" + ConvertUtils.formatDate(job.getEndDate(), "yyyy-MM-dd");
			}
		}
		
		return result;
	}

	class ViewHolder {
		public TextView tvName;
		public TextView tvPeriod;
		public TextView tvCompanyName;
		public TextView tvNumberOfHiring;
		public TextView tvExperience;
		public TextView tvEducation;
		public TextView tvWorkTime;
		public TextView tvWorkAddress;
		public TextView tvSalary;
		public Button btnCall;
	}

}
