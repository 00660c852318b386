/*
 * Wraps three server calls made through ApiClient: fetching the latest version info, sending
 * feedback and listing dynamic modules. Each method takes the raw JSON string and parses it into a
 * response envelope with a Gson from GsonUtils. An unsuccessful envelope becomes an AppException
 * built from its code and description. The methods share no state, and the class is a lazily
 * created singleton reached through getInstance.
 */
package com.jallario.campusstory.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallario.campusstory.api.ApiClient;
import com.jallario.campusstory.domain.DynamicModule;
import com.jallario.campusstory.domain.Feedback;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.domain.Response;
import com.jallario.campusstory.domain.TResponse;
import com.jallario.campusstory.domain.VersionInfo;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.utils.GsonUtils;

/**
 * 
 * @ClassName: AppService 
 * @Description: TODO App相关的服务
 *
 */
public class AppService {
	/**
	 * @throws AppException 
	 * 
	 * @Title: getLastestVersionInfo 
	 * @Description: TODO 获取最新版本信息
	 * @param @param context
	 * @param @return
	 * @return VersionInfo    返回最新版本的信息
	 * @throws
	 */
	public VersionInfo getLastestVersionInfo(Context context) throws AppException {
	
		String jsonRsp = ApiClient.getLastestVersionInfo(context);
		Gson gson = GsonUtils.createGson();
		// The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson can
		// build the VersionInfo inside TResponse; a plain class literal would lose it.
		TypeToken<TResponse<VersionInfo>> typeToken = new TypeToken<TResponse<VersionInfo>>(){};
		TResponse<VersionInfo> rsp = gson.fromJson(jsonRsp, typeToken.getType());
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		VersionInfo versionInfo = rsp.getResult();
		return versionInfo;
	}
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: feedback 
	 * @Description: TODO 意见反馈
	 * @param @param context
	 * @param @param feedback	反馈对象
	 * @return void    
	 * @throws
	 */
	public void feedback(Context context,Feedback feedback) throws AppException {
		// Rejects a null feedback before any network call, with an unchecked exception rather than
		// AppException.
		if (feedback == null)
			throw new IllegalArgumentException("feedback can't be null.");
		String jsonRsp = ApiClient.feedback(context, feedback);
		Gson gson = GsonUtils.createGson();
		// Parsed as the non-generic Response because only the success flag and error fields are
		// read.
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
	}
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: getModules 
	 * @Description: TODO 获取动态模块列表
	 * @param @param context
	 * @param @return
	 * @return PageDataWrapper<DynamicModule>    返回动态模块列表分页包装对象
	 * @throws
	 */
	public PageDataWrapper<DynamicModule> getModules(Context context) throws AppException {
		// This empty wrapper is overwritten by the parsed result below, so it is never returned.
		PageDataWrapper<DynamicModule> modulePageDataWrapper = new PageDataWrapper<DynamicModule>();
		String jsonRsp = ApiClient.getModules(context);
		Gson gson = GsonUtils.createGson();
		TypeToken<TResponse<PageDataWrapper<DynamicModule>>> typeToken = new TypeToken<TResponse<PageDataWrapper<DynamicModule>>>(){};
		TResponse<PageDataWrapper<DynamicModule>> rsp = gson.fromJson(jsonRsp, typeToken.getType());
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		modulePageDataWrapper = rsp.getResult();
		return modulePageDataWrapper;
	}
	
	/**
	 * Holder idiom: the JVM creates the instance only when getInstance first touches this class,
	 * and class initialization guarantees one instance across threads.
	 */
	private static class SingletonCreator {
		private static final AppService instance = new AppService();
	}
	
	public static AppService getInstance() {
		return SingletonCreator.instance;
	}
}
