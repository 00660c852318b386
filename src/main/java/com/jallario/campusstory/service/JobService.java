/*
 * Wraps the job endpoints of ApiClient for the rest of the app. Each method sends one request,
 * parses the JSON reply with a Gson from GsonUtils into a plain Response or a typed TResponse, and
 * turns any reply whose isSuccess is false into an exception, so a value is returned only on
 * success. The praise methods tag their requests with the item type "job". praiseJob singles out
 * one failure code as AlreadyPraiseException. The class has no fields, so the single instance from
 * getInstance carries no state between calls.
 */
package com.jallario.campusstory.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallario.campusstory.api.ApiClient;
import com.jallario.campusstory.domain.Job;
import com.jallario.campusstory.domain.JobDetails;
import com.jallario.campusstory.domain.JobQueryArgs;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.domain.Response;
import com.jallario.campusstory.domain.TResponse;
import com.jallario.campusstory.exception.AlreadyPraiseException;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.utils.GsonUtils;
import com.jallario.campusstory.webservice.Constants;

import java.util.List;
import java.util.Map;

public class JobService {
	
	/**
	 * Fetches one page of jobs. queryArgs, sortColumns, start and count go unchanged to ApiClient,
	 * and this method adds no checks of its own on them.
	 */
	public PageDataWrapper<Job> getJobs(Context context, JobQueryArgs queryArgs, List<Map<String, Boolean>> sortColumns
			, int start, int count) throws AppException {
		
		PageDataWrapper<Job> result = new PageDataWrapper<>();
		
		String jsonRsp = ApiClient.getJobs(context, queryArgs, sortColumns, start, count);
		
		Gson gson = GsonUtils.createGson();
		// The anonymous TypeToken keeps the full nested generic type at runtime, which Gson needs
		// to build Job elements rather than untyped maps.
		TResponse<PageDataWrapper<Job>> rsp = gson.fromJson(jsonRsp, new TypeToken<TResponse<PageDataWrapper<Job>>>(){}.getType());
		if(!rsp.isSuccess()){
			// The server's code and description are carried in the exception, so the caller can
			// tell why the call failed.
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		
		result = rsp.getResult();
		
		return result;
	}
	
	/**
	 * Asks whether userId has praised jobId, and unboxes the Boolean from the reply into the
	 * primitive return value.
	 */
	public boolean isPraiseJob(Context context, String userId, String jobId) throws AppException {
		
		String jsonRsp = ApiClient.isPraise(context, userId, jobId, "job");
		
		Gson gson = GsonUtils.createGson();
		TResponse<Boolean> rsp = gson.fromJson(jsonRsp, new TypeToken<TResponse<Boolean>>(){}.getType());
		if(!rsp.isSuccess()){
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}else{
			
			return rsp.getResult();
		}
	}
	
	public void praiseJob(Context context, String userId, String jobId) throws AppException, AlreadyPraiseException {
		
		String jsonRsp = ApiClient.praise(context, userId, jobId, "job");
		
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if(!rsp.isSuccess()){
			
			// This check must come before the generic throw below, otherwise a repeat praise would
			// reach the caller as a plain AppException.
			if(Constants.RESPONSE_CODE_ALREADY_PRAISE.equals(rsp.getCode())) {
				throw new AlreadyPraiseException();
			}
			
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
	}
	
	/**
	 * Undoes a praise. Unlike praiseJob, there is no special case here: every failure code becomes
	 * a plain AppException.
	 */
	public void cancelPraiseJob(Context context, String userId, String jobId) 
			throws AppException {
		
		String jsonRsp = ApiClient.cancelPraise(context, userId, jobId, "job");
		
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if(!rsp.isSuccess()){
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
	}
	
	public JobDetails getJobDetails(Context context, String id) throws AppException {
		
		JobDetails result = new JobDetails();
		
		String jsonRsp = ApiClient.getJobDetails(context, id);
		
		Gson gson = GsonUtils.createGson();
		// The returned JobDetails is the object Gson builds from the reply's result field, not the
		// instance created above.
		TResponse<JobDetails> rsp = gson.fromJson(jsonRsp, new TypeToken<TResponse<JobDetails>>(){}.getType());
		if(!rsp.isSuccess()){
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		
		result = rsp.getResult();
		
		return result;
	}
	
	/**
	 * SingletonCreator is loaded only on the first call, and JVM class initialization creates
	 * instance exactly once, even if several threads make that first call at the same time.
	 */
	public static JobService getInstance() {
		
		return SingletonCreator.instance;
	}

	private static class SingletonCreator {
		
		private static final JobService instance = new JobService();
	}
}
