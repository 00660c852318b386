package com.jallario.campusstory.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallario.campusstory.api.ApiClient;
import com.jallario.campusstory.domain.Comment;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.domain.Response;
import com.jallario.campusstory.domain.TResponse;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.utils.GsonUtils;

/**
 * 
 * @ClassName: CommentService
 * @Description: TODO Comment相关的服务
 * 
 */
public class CommentService {

	/**
	 * @throws AppException
	 * 
	 * @Title: getComments
	 * @Description: TODO 条件查询评论列表
	 * @param @param context
	 * @param @param type --评论的类型
	 * @param @param itemId --评论对象的Id
	 * @param @param start--评论列表的起始位置
	 * @param @param count--评论列表需要的数量
	 * @param @return
	 * @return PageDataWrapper<Comment> --返回评论列表分页包装对象
	 * @throws
	 */
	public PageDataWrapper<Comment> getComments(Context context, String type,
			String itemId, int start, int count) throws AppException {
		// This empty wrapper is always replaced by the parsed result, so callers must allow for a
		// null return.
		PageDataWrapper<Comment> commentPageDataWrapper = new PageDataWrapper<Comment>();
		// The type and itemId together identify which item's comments are fetched; both go to the
		// server unchanged.
		String jsonRsp = ApiClient.getComments(context, type, itemId, start,
				count);
		Gson gson = GsonUtils.createGson();
		TypeToken<TResponse<PageDataWrapper<Comment>>> typeToken = new TypeToken<TResponse<PageDataWrapper<Comment>>>() {
		};
		TResponse<PageDataWrapper<Comment>> rsp = gson.fromJson(jsonRsp,
				typeToken.getType());
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		commentPageDataWrapper = rsp.getResult();

		return commentPageDataWrapper;
	}

	/**
	 * @throws AppException
	 * 
	 * @Title: publishComment
	 * @Description: TODO 发布评论
	 * @param @param context
	 * @param @param comment 评论对象
	 * @return void
	 * @throws
	 */
	public void publishComment(Context context, Comment comment)
			throws AppException {

		// Rejected before any request, so a null comment never reaches the network.
		if (comment == null)
			throw new IllegalArgumentException("comment can't be null.");

		String jsonRsp = ApiClient.publishComment(context, comment);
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
		private static final CommentService instance = new CommentService();
	}

	public static CommentService getInstance() {
		return SingletonCreator.instance;
	}
}
