/*
 * Sends usage and error records to the server. Each method makes one ApiClient request and parses
 * the reply as a plain Response with no payload. It throws AppException when isSuccess is false,
 * so success is signalled only by returning normally. LogError and addPageStatistics are static
 * and need no instance, while addAppStartRecord and submitInstallation must be called through
 * getInstance().
 */
package com.jallario.campusstory.service;

import android.content.Context;

import com.google.gson.Gson;
import com.jallario.campusstory.api.ApiClient;
import com.jallario.campusstory.domain.ErrorLog;
import com.jallario.campusstory.domain.PageStatistics;
import com.jallario.campusstory.domain.Response;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.utils.GsonUtils;

public class StatisticsService {
		
	/**
	 * A null entity is rejected with an unchecked IllegalArgumentException before any request is
	 * sent. The declared AppException covers only server-side failure.
	 */
	public static void LogError(Context context, ErrorLog entity) throws AppException {
		
		if(entity == null) {
			throw new IllegalArgumentException("entity can't be null.");
		}
		
		String jsonRsp = ApiClient.logError(context, entity);
		
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if(!rsp.isSuccess()){
			
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
			
	}
	
	/**
	 * Same contract as LogError: a null entity fails at once, and a server failure becomes
	 * AppException.
	 */
	public static void addPageStatistics(Context context, PageStatistics entity) 
			throws AppException {
		
		if(entity == null) {
			throw new IllegalArgumentException("entity can't be null.");
		}
		
		String jsonRsp = ApiClient.addPageStatistics(context, entity);
		
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if(!rsp.isSuccess()){
			
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
	}
	
	/**
	 * usedTime is passed to ApiClient as given, with no range check here.
	 */
	public void addAppStartRecord(Context context, int usedTime) throws AppException {
		
		String jsonRsp = ApiClient.addAppStartRecord(context, usedTime);
		
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if(!rsp.isSuccess()){
			
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		
	}
	
	public void submitInstallation(Context context) throws AppException {
		
		String jsonRsp = ApiClient.submitInstallation(context);
		
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if(!rsp.isSuccess()){
			
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		
	}
	
	/**
	 * The holder class is loaded lazily on the first call, and class initialization creates
	 * exactly one instance.
	 */
	public static StatisticsService getInstance() {
		
		return SingletonCreator.instance;
	}

	private static class SingletonCreator {
		
		private static final StatisticsService instance = new StatisticsService();
	}
}
