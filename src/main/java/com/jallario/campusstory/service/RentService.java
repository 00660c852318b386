/*
 * Wraps the rent endpoints of ApiClient. Each method sends one request and parses the JSON reply
 * with a Gson from GsonUtils. Any reply whose isSuccess is false becomes an exception, so callers
 * receive a value only on success. Praise-related requests carry the item type "rent", and
 * praiseRent reports one server code as AlreadyPraiseException. The service has no fields, so the
 * instance from getInstance keeps nothing between calls.
 */
package com.jallario.campusstory.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallario.campusstory.api.ApiClient;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.domain.Rent;
import com.jallario.campusstory.domain.RentDetails;
import com.jallario.campusstory.domain.RentQueryArgs;
import com.jallario.campusstory.domain.Response;
import com.jallario.campusstory.domain.TResponse;
import com.jallario.campusstory.exception.AlreadyPraiseException;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.utils.GsonUtils;
import com.jallario.campusstory.webservice.Constants;

import java.util.List;
import java.util.Map;

public class RentService {
	
	/**
	 * queryArgs, sortColumns, start and count are forwarded unchanged to ApiClient. The page
	 * returned is whatever the reply's result field deserializes to.
	 */
	public PageDataWrapper<Rent> getRents(Context context, RentQueryArgs queryArgs, List<Map<String, Boolean>> sortColumns
			, int start, int count) throws AppException {
		
		PageDataWrapper<Rent> result = new PageDataWrapper<>();
		
		String jsonRsp = ApiClient.getRents(context, queryArgs, sortColumns, start, count);
		
		Gson gson = GsonUtils.createGson();
		// The TypeToken subclass keeps the nested generic type at runtime, so Gson can build Rent
		// objects inside the wrapper instead of generic maps.
		TResponse<PageDataWrapper<Rent>> rsp = gson.fromJson(jsonRsp, new TypeToken<TResponse<PageDataWrapper<Rent>>>(){}.getType());
		if(!rsp.isSuccess()){
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		
		result = rsp.getResult();
		
		return result;
	}
	
	/**
	 * The Boolean result from the reply is unboxed into the primitive return value.
	 */
	public boolean isPraiseRent(Context context, String userId, String rentId) throws AppException {
		
		String jsonRsp = ApiClient.isPraise(context, userId, rentId, "rent");
		
		Gson gson = GsonUtils.createGson();
		TResponse<Boolean> rsp = gson.fromJson(jsonRsp, new TypeToken<TResponse<Boolean>>(){}.getType());
		if(!rsp.isSuccess()){
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}else{
			
			return rsp.getResult();
		}
	}
	
	public void praiseRent(Context context, String userId, String rentId) throws AppException, AlreadyPraiseException {
		
		String jsonRsp = ApiClient.praise(context, userId, rentId, "rent");
		
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if(!rsp.isSuccess()){
			
			// This must run before the generic throw. Moving it after would turn a duplicate
			// praise into an ordinary AppException that callers cannot tell apart.
			if(Constants.RESPONSE_CODE_ALREADY_PRAISE.equals(rsp.getCode())) {
				throw new AlreadyPraiseException();
			}
			
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
	}
	
	/**
	 * Any failure, whatever its code, comes back as AppException carrying the server's code and
	 * description.
	 */
	public void cancelPraiseRent(Context context, String userId, String rentId) 
			throws AppException {
		
		String jsonRsp = ApiClient.cancelPraise(context, userId, rentId, "rent");
		
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if(!rsp.isSuccess()){
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
	}
	
	public RentDetails getRentDetails(Context context, String id) throws AppException {
		
		RentDetails result = new RentDetails();
		
		String jsonRsp = ApiClient.getRentDetails(context, id);
		
		Gson gson = GsonUtils.createGson();
		// The RentDetails assigned below is built by Gson from the reply; the empty instance
		// created above is discarded.
		TResponse<RentDetails> rsp = gson.fromJson(jsonRsp, new TypeToken<TResponse<RentDetails>>(){}.getType());
		if(!rsp.isSuccess()){
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		
		result = rsp.getResult();
		
		return result;
	}
	
	/**
	 * SingletonCreator is initialized on the first call only, and the JVM guarantees its instance
	 * field is created exactly once, even under concurrent first calls.
	 */
	public static RentService getInstance() {
		
		return SingletonCreator.instance;
	}

	private static class SingletonCreator {
		
		private static final RentService instance = new RentService();
	}
}
