package com.jallario.campusstory.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallario.campusstory.api.ApiClient;
import com.jallario.campusstory.domain.Commodity;
import com.jallario.campusstory.domain.CommodityDetails;
import com.jallario.campusstory.domain.CommodityQueryArgs;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.domain.Response;
import com.jallario.campusstory.domain.TResponse;
import com.jallario.campusstory.exception.AlreadyPraiseException;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.utils.GsonUtils;
import com.jallario.campusstory.webservice.Constants;

import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: CommodityService 
 * @Description: TODO Commodity相关的服务
 *
 */
public class CommodityService {
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: getCommodities 
	 * @Description: TODO  条件分页查询闲置列表
	 * @param @param context
	 * @param @param queryArgs --查询条件
	 * @param @param sortColumns --排序列
	 * @param @param start --开始索引
	 * @param @param count --共需要多少条数据
	 * @param @return
	 * @return PageDataWrapper<Commodity>    返回闲置列表分页包装对象
	 * @throws
	 */
	public PageDataWrapper<Commodity> getCommodities(Context context,CommodityQueryArgs queryArgs, List<Map<String, Boolean>> sortColumns, int start, int count) throws AppException {
		// This empty wrapper is always replaced by the parsed result, so callers must allow for a
		// null return.
		PageDataWrapper<Commodity> commodityPageDataWrapper = new PageDataWrapper<Commodity>();
		// The sortColumns are passed unchanged, so their order and Boolean flags are read by the
		// server.
		String jsonRsp = ApiClient.getCommodities(context, queryArgs, sortColumns, start, count);
		Gson gson = GsonUtils.createGson();
		TypeToken<TResponse<PageDataWrapper<Commodity>>> typeToken = new TypeToken<TResponse<PageDataWrapper<Commodity>>>(){};
		TResponse<PageDataWrapper<Commodity>> rsp = gson.fromJson(jsonRsp, typeToken.getType());
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		commodityPageDataWrapper = rsp.getResult();
		
		return commodityPageDataWrapper;
	}
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: isPraiseCommodity 
	 * @Description: TODO  是否已点赞该Commodity
	 * @param @param context
	 * @param @param userId 用户Id
	 * @param @param commodityId 商品Id
	 * @param @return 点赞则返回true,否则返回false
	 * @return boolean    
	 * @throws
	 */
	public boolean isPraiseCommodity(Context context, String userId, String commodityId) throws AppException {
		// The "commodity" type string selects which kind of item the shared praise endpoint
		// checks; it must match praiseCommodity and cancelPraiseCommodity.
		String jsonRsp = ApiClient.isPraise(context, userId, commodityId, "commodity");
		Gson gson = GsonUtils.createGson();
		TypeToken<TResponse<Boolean>> typeToken = new TypeToken<TResponse<Boolean>>(){};
		TResponse<Boolean> rsp = gson.fromJson(jsonRsp, typeToken.getType());
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		// Unboxing throws NullPointerException if the server reports success without a result
		// value.
		return rsp.getResult();
	}
	
	/**
	 * @throws AppException 
	 * @throws AlreadyPraiseException 
	 * 
	 * @Title: praiseCommodity 
	 * @Description: TODO 点赞某一Commodity
	 * @param @param context
	 * @param @param userId 用户Id
	 * @param @param commodityId 商品Id
	 * @return void    
	 * @throws
	 */
	public void praiseCommodity(Context context, String userId, String commodityId) throws AppException, AlreadyPraiseException {
		String jsonRsp = ApiClient.praise(context, userId, commodityId, "commodity");
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if (!rsp.isSuccess()) {
			// Server code "500005" means the commodity was already praised; it is mapped to
			// AlreadyPraiseException, the same as for articles.
			if (Constants.RESPONSE_CODE_ALREADY_PRAISE.equals(rsp.getCode()))
				throw new AlreadyPraiseException();
			else
				throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
	}
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: cancelPraiseCommodity 
	 * @Description: TODO 取消对某商品的点赞
	 * @param @param context
	 * @param @param userId 用户Id
	 * @param @param commodityId 商品Id
	 * @return void    
	 * @throws
	 */
	public void cancelPraiseCommodity(Context context, String userId, String commodityId) throws AppException {
		// No already-cancelled code is singled out, so any failure surfaces as an AppException.
		String jsonRsp = ApiClient.cancelPraise(context, userId, commodityId, "commodity");
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
	}
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: getCommodityDetails 
	 * @Description: TODO 获取商品详情
	 * @param @param id
	 * @param @return
	 * @return CommodityDetails    返回商品详情
	 * @throws
	 */
	public CommodityDetails getCommodityDetails(Context context, String id) throws AppException {
		// This empty object is always replaced by the parsed result, so null is possible on a
		// success without a result.
		CommodityDetails objDetails = new CommodityDetails();
		String jsonRsp = ApiClient.getCommodityDetails(context, id);
		Gson gson = GsonUtils.createGson();
		TypeToken<TResponse<CommodityDetails>> typeToken = new TypeToken<TResponse<CommodityDetails>>(){};
		TResponse<CommodityDetails> rsp = gson.fromJson(jsonRsp, typeToken.getType());
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		objDetails = rsp.getResult();
		return objDetails;
	}
	
	/**
	 * The holder class is loaded only on the first getInstance call, which gives lazy, thread-safe
	 * creation of the single instance.
	 */
	private static class SingletonCreator {
		private static final CommodityService instance = new CommodityService();
	}
	
	public static CommodityService getInstance() {
		return SingletonCreator.instance;
	}
	
	
	
}
