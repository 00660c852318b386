package com.jallario.campusstory.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallario.campusstory.api.ApiClient;
import com.jallario.campusstory.domain.Article;
import com.jallario.campusstory.domain.ArticleDetails;
import com.jallario.campusstory.domain.PageDataWrapper;
import com.jallario.campusstory.domain.Response;
import com.jallario.campusstory.domain.TResponse;
import com.jallario.campusstory.exception.AlreadyPraiseException;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.utils.GsonUtils;
import com.jallario.campusstory.webservice.Constants;

import java.util.Date;

/**
 * 
 * @ClassName: ArticleService 
 * @Description: TODO Article相关的服务
 *
 */
public class ArticleService {
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: getArticles 
	 * @Description: TODO  条件分页查询文章列表
	 * @param @param context
	 * @param @param campusId --学校id
	 * @param @param categoryCode --文章分类代码
	 * @param @param startDate	--开始时间
	 * @param @param start --开始索引
	 * @param @param count --共需要多少条数据
	 * @param @return
	 * @return PageDataWrapper<Article>    返回文章列表分页包装对象
	 * @throws
	 */
	public PageDataWrapper<Article> getArticles(Context context,String campusId, String categoryCode, Date startDate, int start, int count) throws AppException {
		// This empty wrapper is always replaced by the parsed result, so callers must allow for a
		// null return when the server sends no result.
		PageDataWrapper<Article> articlePageDataWrapper = new PageDataWrapper<Article>();
		String jsonResponse = ApiClient.getArticles(context, campusId, categoryCode, startDate, start, count);
		Gson gson = GsonUtils.createGson();
		// The anonymous TypeToken keeps the nested generic types so each item parses as an
		// Article.
		TypeToken<TResponse<PageDataWrapper<Article>>> typeToken = new TypeToken<TResponse<PageDataWrapper<Article>>>(){};
		TResponse<PageDataWrapper<Article>> rsp = gson.fromJson(jsonResponse, typeToken.getType());
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		articlePageDataWrapper = rsp.getResult();
		
		return articlePageDataWrapper;
	}
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: getLastestArticles 
	 * @Description: TODO  查询最新的Article
	 * @param @param context
	 * @param @param campusId --学校id
	 * @param @param categoryCode --文章分类代码
	 * @param @param startTime	--开始时间
	 * @param @return
	 * @return PageDataWrapper<Article>    返回文章列表分页包装对象
	 * @throws
	 */
	public PageDataWrapper<Article> getLastestArticles(Context context, String campusId, String categoryCode, Date startTime) throws AppException {
		// Same parsing as getArticles but with no paging; the server decides how many newer
		// articles to return.
		PageDataWrapper<Article> articlePageDataWrapper = new PageDataWrapper<Article>();
		String jsonRsp = ApiClient.getLastestArticles(context, campusId, categoryCode, startTime);
		Gson gson = GsonUtils.createGson();
		TypeToken<TResponse<PageDataWrapper<Article>>> typeToken = new TypeToken<TResponse<PageDataWrapper<Article>>>(){};
		TResponse<PageDataWrapper<Article>> rsp = gson.fromJson(jsonRsp, typeToken.getType());
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
		articlePageDataWrapper = rsp.getResult();
		
		return articlePageDataWrapper;
	}
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: isPraiseArticle 
	 * @Description: TODO  是否已点赞该Article
	 * @param @param context
	 * @param @param userId 用户Id
	 * @param @param articleId 文章Id
	 * @param @return 点赞则返回true,否则返回false
	 * @return boolean    
	 * @throws
	 */
	public boolean isPraiseArticle(Context context, String userId, String articleId) throws AppException {
		// The "article" type string selects which kind of item the shared praise endpoint checks;
		// it must match the praise and cancelPraise calls.
		String jsonRsp = ApiClient.isPraise(context, userId, articleId, "article");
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
	 * @Title: praiseArticle 
	 * @Description: TODO 点赞某一Article
	 * @param @param context
	 * @param @param userId 用户Id
	 * @param @param articleId 文章Id
	 * @return void    
	 * @throws
	 */
	public void praiseArticle(Context context, String userId, String articleId) throws AppException, AlreadyPraiseException {
		// Uses the same "article" type string as isPraiseArticle and cancelPraiseArticle.
		String jsonRsp = ApiClient.praise(context, userId, articleId, "article");
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if (!rsp.isSuccess()) {
			// Server code "500005" means the user already praised this item; it gets its own
			// exception so the UI can treat it as a no-op. Every other failure stays an
			// AppException.
			if (Constants.RESPONSE_CODE_ALREADY_PRAISE.equals(rsp.getCode()))
				throw new AlreadyPraiseException();
			else
				throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
	}
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: cancelPraiseArticle 
	 * @Description: TODO 取消对某文章的点赞
	 * @param @param context
	 * @param @param userId 用户Id
	 * @param @param articleId 文章Id
	 * @return void    
	 * @throws
	 */
	public void cancelPraiseArticle(Context context, String userId, String articleId) throws AppException {
		// No already-cancelled code is singled out, so any failure surfaces as an AppException.
		String jsonRsp = ApiClient.cancelPraise(context, userId, articleId, "article");
		Gson gson = GsonUtils.createGson();
		Response rsp = gson.fromJson(jsonRsp, Response.class);
		if (!rsp.isSuccess()) {
			throw AppException.webservice(rsp.getCode(), rsp.getDescription());
		}
	}
	
	/**
	 * @throws AppException 
	 * 
	 * @Title: getArticleDetails 
	 * @Description: TODO 获取文章详情
	 * @param @param id
	 * @param @return
	 * @return ArticleDetails    返回文章详情
	 * @throws
	 */
	public ArticleDetails getArticleDetails(Context context, String id) throws AppException {
		// This empty object is always replaced by the parsed result, so null is possible on a
		// success without a result.
		ArticleDetails objDetails = new ArticleDetails();
		String jsonRsp = ApiClient.getArticleDetails(context, id);
		Gson gson = GsonUtils.createGson();
		TypeToken<TResponse<ArticleDetails>> typeToken = new TypeToken<TResponse<ArticleDetails>>(){};
		TResponse<ArticleDetails> rsp = gson.fromJson(jsonRsp, typeToken.getType());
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
		private static final ArticleService instance = new ArticleService();
	}
	
	public static ArticleService getInstance() {
		return SingletonCreator.instance;
	}
	
	
	
}
