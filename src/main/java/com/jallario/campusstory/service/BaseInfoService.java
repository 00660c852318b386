package com.jallario.campusstory.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallario.campusstory.api.ApiClient;
import com.jallario.campusstory.domain.Category;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.domain.TResponse;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.utils.GsonUtils;

/**
 * Stateless service for category lookups; get it through getInstance.
 */
public class BaseInfoService {

	/**
	 * @throws AppException 
	 * 
	 * @Title: getCategories 
	 * @Description: TODO 根据父级分类获取子分类列表
	 * @param @param context
	 * @param @param purpose --分类用途
	 * @param @param parentId --父级分类id
	 * @param @param start --子分类列表的起始位置
	 * @param @param count --子分类列表需要的数量
	 * @param @return
	 * @return PageDataWrapper<Category>    返回子分类列表分页包装对象
	 * @throws
	 */
	public PageDataWrapper<Category> getCategories(Context context, String purpose,
			String parentId, int start, int count) throws AppException {
		// This empty wrapper is always replaced by the parsed result, so callers must allow for a
		// null return.
		PageDataWrapper<Category> pages = new PageDataWrapper<Category>();
		// The parentId selects which children are listed; start and count page through them.
		String jsonRsp = ApiClient.getCategories(context, purpose, parentId, start, count);
		Gson gson = GsonUtils.createGson();
		TypeToken<TResponse<PageDataWrapper<Category>>> typeToken = new TypeToken<TResponse<PageDataWrapper<Category>>>(){};
		TResponse<PageDataWrapper<Category>> rsp = gson.fromJson(jsonRsp, typeToken.getType());
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		pages = rsp.getResult();
		return pages;
	}
	
	/**
	 * The holder class is loaded only on the first getInstance call, which gives lazy, thread-safe
	 * creation of the single instance.
	 */
	private static class SingletonCreator {
		private static final BaseInfoService instance = new BaseInfoService();
	}
	
	public static BaseInfoService getInstance() {
		return SingletonCreator.instance;
	}
}
