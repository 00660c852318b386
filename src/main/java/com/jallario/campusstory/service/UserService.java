/*
 * Handles account operations against the server: lookup, sign-up, login, password recovery and
 * change, profile update and appeals. Each method sends one ApiClient request, parses the JSON
 * reply with a Gson from GsonUtils, and checks isSuccess. Known failure codes become dedicated
 * checked exceptions, tested before the generic case; any other failure becomes AppException with
 * the server's code and description. Methods that return a User hand back the object parsed from
 * the reply.
 */
package com.jallario.campusstory.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallario.campusstory.api.ApiClient;
import com.jallario.campusstory.domain.FindPasswordResponse;
import com.jallario.campusstory.domain.Response;
import com.jallario.campusstory.domain.TResponse;
import com.jallario.campusstory.domain.User;
import com.jallario.campusstory.domain.UserAppeal;
import com.jallario.campusstory.exception.AccountFormatIncorrectException;
import com.jallario.campusstory.exception.AccountNotFoundException;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.exception.PasswordIncorrectException;
import com.jallario.campusstory.exception.UserAlreadyExistException;
import com.jallario.campusstory.exception.UserNotExistException;
import com.jallario.campusstory.exception.UserUnBindEmailException;
import com.jallario.campusstory.utils.GsonUtils;
import com.jallario.campusstory.webservice.Constants;

public class UserService {
	
	/**
	 * On success, returns the User parsed from the reply for userId. On failure, throws
	 * AppException.
	 */
	public User getAccountInfo(Context context, String userId) throws AppException {
	
		String jsonRsp = ApiClient.getAccountInfo(context, userId);
		
		Gson gson = GsonUtils.createGson();
		TResponse<User> rsp = gson.fromJson(jsonRsp, new TypeToken<TResponse<User>>(){}.getType());
		if(!rsp.isSuccess()){
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}else{
			
			return rsp.getResult();
		}
	}
	
	/**
	 * A null user is rejected with IllegalArgumentException before any request is sent.
	 */
	public User registrate(Context context, User user) throws AppException, UserAlreadyExistException, AccountFormatIncorrectException {
		
		if(user == null) {
			throw new IllegalArgumentException("user can't be null.");
		}
		
		String jsonRsp = ApiClient.registrate(context, user);
		
		Gson gson = GsonUtils.createGson();
		TResponse<User> rsp = gson.fromJson(jsonRsp, new TypeToken<TResponse<User>>(){}.getType());
		if(!rsp.isSuccess()){
			// The two specific codes are tested first. For example, a reply whose code equals
			// RESPONSE_CODE_ACCOUNT_FORMAT_INCORRECT throws AccountFormatIncorrectException, while
			// any other failure code falls through to AppException.
			if(Constants.RESPONSE_CODE_USER_ALREADY_EXIST.equals(rsp.getCode())) {
				throw new UserAlreadyExistException();
			}
			else if(Constants.RESPONSE_CODE_ACCOUNT_FORMAT_INCORRECT.equals(rsp.getCode())) {
				throw new AccountFormatIncorrectException();
			}
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}else{
			
			return rsp.getResult();
		}
	}
	
	/**
	 * account and password go to ApiClient as given. The User is returned only when the reply
	 * reports success.
	 */
	public User login(Context context, String account, String password) throws PasswordIncorrectException, AccountNotFoundException, AccountFormatIncorrectException, AppException {
		
		String jsonRsp = ApiClient.login(context, account, password);
		
		Gson gson = GsonUtils.createGson();
		TResponse<User> rsp = gson.fromJson(jsonRsp, new TypeToken<TResponse<User>>(){}.getType());
		if(!rsp.isSuccess()){
			// Three failure codes are mapped in order to their own exceptions. A code matching
			// none of them ends as a generic AppException.
			if(Constants.RESPONSE_CODE_PASSWORD_INCORRECT.equals(rsp.getCode())) {
				throw new PasswordIncorrectException();
			}
			else if(Constants.RESPONSE_CODE_ACCOUNT_NOT_FOUND.equals(rsp.getCode())) {
				throw new AccountNotFoundException();
			}
			else if(Constants.RESPONSE_CODE_ACCOUNT_FORMAT_INCORRECT.equals(rsp.getCode())) {
				throw new AccountFormatIncorrectException();
			}
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}else{
			
			return rsp.getResult();
		}
	}
	
	/**
	 * The reply is parsed as TResponse<User>, but only its description is used. On success it
	 * becomes the message of a new FindPasswordResponse, and the result field is ignored.
	 */
	public FindPasswordResponse findPassword(Context context, String account) throws AppException, UserNotExistException, UserUnBindEmailException {
		
		String jsonRsp = ApiClient.findPassword(context, account);
		
		Gson gson = GsonUtils.createGson();
		TResponse<User> rsp = gson.fromJson(jsonRsp, new TypeToken<TResponse<User>>(){}.getType());
		if(!rsp.isSuccess()){
			// These two codes are compared as literal strings rather than through Constants. A
			// match on either raises its own exception before the generic AppException.
			if("500012".equals(rsp.getCode())) {
				throw new UserNotExistException();
			}
			else if("500013".equals(rsp.getCode())) {
				throw new UserUnBindEmailException();
			}
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}else{
			FindPasswordResponse result = new FindPasswordResponse();
			result.setMessage(rsp.getDescription());
			return result;
		}
	}
	
	/**
	 * Uses the same three-code mapping as login. On success the method simply returns, because the
	 * reply carries no payload.
	 */
	public void changePassword(Context context, String account, String oldPassword, String newPassword) 
			throws AppException, PasswordIncorrectException, AccountNotFoundException, AccountFormatIncorrectException {
		
		String jsonRsp = ApiClient.changePassword(context, account, oldPassword, newPassword);
		
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if(!rsp.isSuccess()){
			
			if(Constants.RESPONSE_CODE_PASSWORD_INCORRECT.equals(rsp.getCode())) {
				throw new PasswordIncorrectException();
			}
			else if(Constants.RESPONSE_CODE_ACCOUNT_NOT_FOUND.equals(rsp.getCode())) {
				throw new AccountNotFoundException();
			}
			else if(Constants.RESPONSE_CODE_ACCOUNT_FORMAT_INCORRECT.equals(rsp.getCode())) {
				throw new AccountFormatIncorrectException();
			}
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
	}
	
	/**
	 * The returned User is a new object that Gson parses from the reply, separate from the user
	 * argument, so callers should keep the returned copy.
	 */
	public User updateAccountInfo(Context context, User user) throws AppException {
		
		String jsonRsp = ApiClient.updateAccountInfo(context, user);
		
		Gson gson = GsonUtils.createGson();
		TResponse<User> rsp = gson.fromJson(jsonRsp, new TypeToken<TResponse<User>>(){}.getType());
		if(!rsp.isSuccess()){
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}else{
			
			return rsp.getResult();
		}
	}
	
	/**
	 * Any failed reply becomes AppException, with no special-cased codes.
	 */
	public void submitAppeal(Context context, UserAppeal userAppeal) throws AppException {
		String jsonRsp = ApiClient.submitAppeal(context, userAppeal);
		
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if(!rsp.isSuccess()){
			
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
	}
	
	/**
	 * SingletonCreator is loaded only when first needed, and JVM class initialization creates the
	 * shared instance exactly once.
	 */
	public static UserService getInstance() {
		
		return SingletonCreator.instance;
	}
	
	private static class SingletonCreator {
		
		private static final UserService instance = new UserService();
	}
}
