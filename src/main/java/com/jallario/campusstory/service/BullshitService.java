package com.jallario.campusstory.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallario.campusstory.api.ApiClient;
import com.jallario.campusstory.domain.Bullshit;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.domain.Response;
import com.jallario.campusstory.domain.TResponse;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.utils.GsonUtils;

import java.util.Date;

/**
 * 
 * @ClassName: BullshitService 
 * @Description: TODO 树洞相关的服务
 *
 */
public class BullshitService {
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: getBullshitList 
	 * @Description: TODO  条件分页查询树洞列表
	 * @param @param context
	 * @param @param campusId --学校id
	 * @param @param startTime	--开始时间
	 * @param @param start --开始索引
	 * @param @param count --共需要多少条数据
	 * @param @return
	 * @return PageDataWrapper<Bullshit>    返回树洞列表分页包装对象
	 * @throws
	 */
	public PageDataWrapper<Bullshit> getBullshitList(Context context,String campusId, Date startTime, int start, int count) throws AppException {
		// This empty wrapper is always replaced by the parsed result, so callers must allow for a
		// null return.
		PageDataWrapper<Bullshit> bullshitPageDataWrapper = new PageDataWrapper<Bullshit>();
		// The fourth argument to ApiClient is always passed as null here, so the list is filtered
		// only by campus and start time.
		String jsonRsp = ApiClient.getBullshitList(context, campusId, null, startTime, start, count);
		Gson gson = GsonUtils.createGson();
		TypeToken<TResponse<PageDataWrapper<Bullshit>>> typeToken = new TypeToken<TResponse<PageDataWrapper<Bullshit>>>(){};
		TResponse<PageDataWrapper<Bullshit>> rsp = gson.fromJson(jsonRsp, typeToken.getType());
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		bullshitPageDataWrapper = rsp.getResult();
		
		return bullshitPageDataWrapper;
	}
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: getLastestBullshitList 
	 * @Description: TODO  查询最新的树洞列表
	 * @param @param context
	 * @param @param campusId --学校id
	 * @param @param startTime	--开始时间
	 * @param @return
	 * @return PageDataWrapper<Bullshit>    返回树洞列表分页包装对象
	 * @throws
	 */
	public PageDataWrapper<Bullshit> getLastestBullshitList(Context context, String campusId, Date startTime) throws AppException {
		PageDataWrapper<Bullshit> bullshitPageDataWrapper = new PageDataWrapper<Bullshit>();
		// Passes null for the same argument as getBullshitList; there is no paging, and the server
		// decides how many newer entries to return.
		String jsonRsp = ApiClient.getLastestBullshitList(context, campusId, null, startTime);
		Gson gson = GsonUtils.createGson();
		TypeToken<TResponse<PageDataWrapper<Bullshit>>> typeToken = new TypeToken<TResponse<PageDataWrapper<Bullshit>>>(){};
		TResponse<PageDataWrapper<Bullshit>> rsp = gson.fromJson(jsonRsp, typeToken.getType());
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		bullshitPageDataWrapper = rsp.getResult();
		
		return bullshitPageDataWrapper;
	}
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: submitOrUpdateTuCaoByByte 
	 * @Description: TODO 发布树洞
	 * @param @param context
	 * @param @param bullshit 
	 * @return void    
	 * @throws
	 */
	public void submitOrUpdateTuCaoByByte(Context context, Bullshit bullshit) throws AppException {

		// The bullshit object is passed through without a null check, unlike feedback and
		// publishComment.
		String jsonRsp = ApiClient.publishBullshit(context, bullshit);
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
	}
	
	/**
	 * The holder class is loaded only on the first getInstance call, which gives lazy, thread-safe
	 * creation of the single instance.
	 */
	private static class SingletonCreator {
		private static final BullshitService instance = new BullshitService();
	}
	
	public static BullshitService getInstance() {
		return SingletonCreator.instance;
	}
	
}
