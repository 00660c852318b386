package com.jallario.campusstory.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallario.campusstory.api.ApiClient;
import com.jallario.campusstory.domain.Ad;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.domain.TResponse;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.utils.GsonUtils;

/**
 * 
 * @ClassName: AdService 
 * @Description: TODO 广告相关的服务
 *
 */
public class AdService {

	/**
	 * @throws AppException 
	 * 
	 * @Title: getAds 
	 * @Description: TODO 按条件查询广告列表
	 * @param @param context
	 * @param @param campusId --学校id
	 * @param @param categoryCode --广告分类代码
	 * @param @param start --开始索引
	 * @param @param count --共需要多少条数据
	 * @param @return
	 * @return PageDataWrapper<Ad>    返回广告列表分页包装对象
	 * @throws
	 */
	public PageDataWrapper<Ad> getAds(Context context,String campusId, String categoryCode, int start, int count) throws AppException {
		// This empty wrapper is always replaced by the parsed result below, so the method returns
		// whatever the server sent, null included.
		PageDataWrapper<Ad> adPageDataWrapper = new PageDataWrapper<Ad>();
		String jsonRsp = ApiClient.getAds(context, campusId, categoryCode, start, count);
		Gson gson = GsonUtils.createGson();
		// The anonymous subclass keeps the nested generic type at runtime so Gson can build the Ad
		// items, not plain maps.
		TypeToken<TResponse<PageDataWrapper<Ad>>> typeToken = new TypeToken<TResponse<PageDataWrapper<Ad>>>(){};
		TResponse<PageDataWrapper<Ad>> rsp = gson.fromJson(jsonRsp, typeToken.getType());
		// Any unsuccessful response becomes an AppException carrying the server's code and
		// description; nothing partial is returned.
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		adPageDataWrapper = rsp.getResult();
		return adPageDataWrapper;
	}
	
	/**
	 * The holder class is loaded only on the first getInstance call, which gives lazy, thread-safe
	 * creation of the single instance.
	 */
	private static class SingletonCreator {
		private static final AdService instance = new AdService();
	}
	
	public static AdService getInstance() {
		return SingletonCreator.instance;
	}
}
