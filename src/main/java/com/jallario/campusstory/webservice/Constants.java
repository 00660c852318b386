/*
 * String constants for talking to the web service: the JSON content type, a base URL whose host
 * comes from the "campusstory.host" system property with a built-in default and a fixed port and
 * path, the field names of the response envelope, and the top-level result codes and detailed
 * error codes. It also holds the item-type values for comments and the purpose values for
 * categories.
 */
package com.jallario.campusstory.webservice;

/**
 * Result and error codes are compared as strings, not numbers; each detailed error code begins
 * with the business-logic result code 500.
 */
public class Constants {

	/** 请求格式 */
	public static final String CONTENT_TYPE = "application/json";

	/** 服务器地址 */
	public static final String BASE_ADDRESS = "http://" + System.getProperty("campusstory.host", "203.0.113.10") + ":13349/CampusStoryService/";

	/** 回复的结果的id */
	public static final String FIELD_RESULT = "Result";

	/** 回复的结果的错误id */
	public static final String FIELD_CODE = "Code";

	/** 回复的结果描述信息 */
	public static final String FIELD_DESCRIPTION = "Description";

	/** 回复的结果的数据部分 */
	public static final String FIELD_DATA = "Data";

	/** 错误id-客户端错误 */
	public static final String RESULT_CODE_ERROR_CLIENT = "400";

	/** 错误id-服务器内部错误 */
	public static final String RESULT_CODE_ERROR_SERVER_INTERNAL = "300";

	/** 错误id-业务逻辑错误 */
	public static final String RESULT_CODE_ERROR_BUSINESS_LOGIC = "500";

	/** 请求结果成功 */
	public static final String RESULT_CODE_SUCCESS = "200";

	/** 错误码-登录的密码错误 */
	public static final String RESPONSE_CODE_PASSWORD_INCORRECT = "500001";

	/** 错误码-登录帐号不存在 */
	public static final String RESPONSE_CODE_ACCOUNT_NOT_FOUND = "500002";

	/** 错误码-注册的帐号格式错误 */
	public static final String RESPONSE_CODE_ACCOUNT_FORMAT_INCORRECT = "500003";

	/** 错误码-注册重复添加相同的用户 */
	public static final String RESPONSE_CODE_USER_ALREADY_EXIST = "500004";

	/** 错误码-再次点赞同一个帖子 */
	public static final String RESPONSE_CODE_ALREADY_PRAISE = "500005";
	
	/** 评论的项目类型-文章 */
	public static final String COMMENT_ITEM_TYPE_ARTICLE = "article";

	/** 评论的项目类型-求租 */
	public static final String COMMENT_ITEM_TYPE_RENT = "rent";

	/** 评论的项目类型-打酱油 */
	public static final String COMMENT_ITEM_TYPE_BULLSHIT = "bullshit";

	/** 评论的项目类型-兼职 */
	public static final String COMMENT_ITEM_TYPE_JOB = "job";

	/** 种类的用途-宿舍使用 */
	public static final String CATEGORY_PURPOSE_DORMITORY = "dormitory";

	/** 种类的用途-发帖使用 */
	public static final String CATEGORY_PURPOSE_SUBJECT = "subject";
}
