/*
 * Loads notices from the server and turns a notice into an Intent for the screen that shows it.
 * getLastestNotification follows the same request, parse and check-success pattern as the other
 * services and throws AppException on failure. createIntent is static and uses no service state.
 * It chooses WebActivity when the notice has a detail URL; otherwise it routes by category code to
 * an article, commodity, job or rent screen, and falls back to MainActivity.
 */
package com.jallario.campusstory.service;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallario.campusstory.api.ApiClient;
import com.jallario.campusstory.domain.Notice;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.domain.TResponse;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.utils.GsonUtils;
import com.jallario.campusstory.views.ArticleActivity;
import com.jallario.campusstory.views.CommodityActivity;
import com.jallario.campusstory.views.JobActivity;
import com.jallario.campusstory.views.MainActivity;
import com.jallario.campusstory.views.RentActivity;
import com.jallario.campusstory.views.WebActivity;

import java.util.Date;

public class NoticeService {

	/**
	 * startDate and count are passed straight to ApiClient. On success the parsed page is returned
	 * as it is.
	 */
	public PageDataWrapper<Notice> getLastestNotification(Context context, Date startDate, int count) 
			throws AppException{
		
		String jsonRsp = ApiClient.getLastestNotification(context, startDate, count);
		
		Gson gson = GsonUtils.createGson();
		TResponse<PageDataWrapper<Notice>> rsp = gson.fromJson(jsonRsp
				, new TypeToken<TResponse<PageDataWrapper<Notice>>>(){}.getType());
		
		if(!rsp.isSuccess()){
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		
		return rsp.getResult();
	}
	
	/**
	 * A non-empty detail URL always wins over the category code.
	 */
	public static Intent createIntent(Context context, Notice notice) {
		
		Intent intent = new Intent();
		
		String url = notice.getDetailUrl();
		
		// Both null and "" count as no URL. For example, a notice with url "" and category
		// "live_rent" skips the web branch and reaches RentActivity with its item id and title.
		if (url == null || "".equals(url)) {
			
			String categoryCode = notice.getCategoryCode();
			
			// Every category branch uses the same "id" and "title" extra keys, while WebActivity
			// instead receives "title" and "url".
			if ("activity_news".equals(categoryCode)
					|| "news_headlines".equals(categoryCode)
					|| "news_internet".equals(categoryCode)) {
				intent.setClass(context, ArticleActivity.class);
				intent.putExtra("id", notice.getItemId());
				intent.putExtra("title", notice.getTitle());
			}
			else if ("live_privilege".equals(categoryCode)) {
				intent.setClass(context, CommodityActivity.class);
				intent.putExtra("id", notice.getItemId());
				intent.putExtra("title", notice.getTitle());
			} else if("live_job".equals(categoryCode)) {
				intent.setClass(context, JobActivity.class);
				intent.putExtra("id", notice.getItemId());
				intent.putExtra("title", notice.getTitle());
			} else if("live_cater".equals(categoryCode) || "live_rent".equals(categoryCode)
					|| "live_shop".equals(categoryCode) || "live_other".equals(categoryCode)){
				intent.setClass(context, RentActivity.class);
				intent.putExtra("id", notice.getItemId());
				intent.putExtra("title", notice.getTitle());
			} else {
				// A null or unknown category code fails every equals test and ends here with no
				// extras, so every path still sets a target class.
				intent.setClass(context, MainActivity.class);
			}
		}
		else {
			
			intent.setClass(context, WebActivity.class);
			intent.putExtra("title", notice.getTitle());
			intent.putExtra("url", url);
		}
		
		return intent;
		
	} 
	
	/**
	 * The holder class defers creation until the first call, and class initialization makes that
	 * creation happen exactly once.
	 */
	public static NoticeService getInstance() {
		
		return SingletonCreator.instance;
	}

	private static class SingletonCreator {
		
		private static final NoticeService instance = new NoticeService();
	}

}
