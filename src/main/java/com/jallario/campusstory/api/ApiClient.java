/*
 * Wraps a campus content web service and a separate statistics service as static HTTP calls that
 * return the raw response text. Most public methods build a parameter map, or a byte body for
 * posts that carry images. Each then resolves its endpoint with one of the two URL builders and
 * passes the request to doGet or to one of the two doPost overloads. All three request methods
 * share the same loop: a fresh client for each attempt, the cached cookie and user agent as
 * headers, up to five attempts on I/O failure, and any status other than 200 turned into an
 * AppException. The cookie and user agent live in static fields, so every caller in the process
 * shares them.
 */
package com.jallario.campusstory.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.jallario.campusstory.R;
import com.jallario.campusstory.SettingsManager;
import com.jallario.campusstory.domain.Bullshit;
import com.jallario.campusstory.domain.Comment;
import com.jallario.campusstory.domain.CommodityQueryArgs;
import com.jallario.campusstory.domain.ErrorLog;
import com.jallario.campusstory.domain.Feedback;
import com.jallario.campusstory.domain.ImageWrapDTO;
import com.jallario.campusstory.domain.JobQueryArgs;
import com.jallario.campusstory.domain.PageStatistics;
import com.jallario.campusstory.domain.RentQueryArgs;
import com.jallario.campusstory.domain.User;
import com.jallario.campusstory.domain.UserAppeal;
import com.jallario.campusstory.exception.AppException;
import com.jallario.campusstory.utils.ConvertUtils;
import com.jallario.campusstory.utils.FileUtils;
import com.jallario.campusstory.utils.GsonUtils;
import com.jallario.campusstory.utils.ImageUtils;
import com.jallario.campusstory.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and there is no instance state, so the two caches below are shared by all
 * threads and callers in the process.
 */
public class ApiClient {

	/**
	 * Connection and socket read timeouts in milliseconds. createHttpClient applies them to each
	 * new client, so one attempt can wait up to 20 s to connect and 20 s between reads.
	 */
	private final static int TIMEOUT_CONNECTION = 20000;
	private final static int TIMEOUT_SOCKET = 20000;
	/**
	 * Attempt limit shared by the three request loops. A request is tried at most five times, with
	 * a wait of INTERVAL_RETRY milliseconds before each retry. That is four pauses of 2 s before
	 * the fifth failure is thrown.
	 */
	private final static int MAX_RETRY_TIMES = 5;
	private final static int INTERVAL_RETRY = 2000;
	/**
	 * Used for the JSON entity, for URL encoding of query values and as the client's content
	 * charset parameter.
	 */
	private static final String CONTENT_CHARSET = "UTF-8";
	public static final String CONTENT_TYPE = "application/json";
	/**
	 * Cached Cookie header value. getCookie fills it lazily from SettingsManager, and cleanCookie
	 * blanks it.
	 */
	private static String appCookie;
	/**
	 * Built once by getUserAgent and then reused for the life of the process.
	 */
	private static String appUserAgent;

	/**
	 * Blanks the cache rather than nulling it. getCookie treats this empty literal like null, so
	 * the next request reloads the cookie from SettingsManager.
	 */
	public static void cleanCookie() {
		appCookie = "";
	}

	/**
	 * Concatenates the configured base address and an endpoint name such as GetArticles with no
	 * separator, so any slash has to be part of the base address.
	 */
	private static String getCampusStoryServiceAbsUrl(String revUrl) {
		return com.jallario.campusstory.webservice.Constants.BASE_ADDRESS + revUrl;
	}

	private static String getDataStatisticsServiceAbsUrl(String revUrl) {
		// Statistics endpoints use their own host and port. The host comes from the
		// campusstory.host system property, with a fixed default when the property is unset, and
		// the endpoint name follows the DataStatisticsService path segment.
		return "http://" + System.getProperty("campusstory.host", "203.0.113.10") + ":13348/DataStatisticsService/" + revUrl;
	}

	private static String getCookie(Context context) {
		// Reads settings only while the cache is null or blank. Once a non-blank cookie is cached,
		// later changes in settings are not picked up until cleanCookie runs.
		if (appCookie == null || appCookie == "") {
			appCookie = SettingsManager.getCookie(context);
		}
		return appCookie;
	}

	private static String getUserAgent(Context context) {
		if (appUserAgent == null || appUserAgent == "") {
			// Produces
			// Include/<versionName>_<versionCode>/Android/<release>/<model>/<appId>/<deviceId>/<versionCode>.
			// The version code appears twice, once joined to the name and once as the last field.
			StringBuilder ua = new StringBuilder("Include");
			ua.append('/' + Utils.getVersionName(context) + '_'
					+ Utils.getVersionCode(context));// app版本
			ua.append("/Android");// 手机系统平台
			ua.append("/" + android.os.Build.VERSION.RELEASE);// 手机系统版本
			ua.append("/" + android.os.Build.MODEL); // 手机型号
			ua.append("/" + SettingsManager.getAppId(context));
			ua.append("/" + Utils.getDeviceId(context));
			ua.append("/" + Utils.getVersionCode(context));
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}

	/**
	 * A new client is created for every attempt, and the caller's finally block shuts down its
	 * connection manager. No connection therefore outlives a single attempt.
	 */
	private static HttpClient createHttpClient() {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				TIMEOUT_CONNECTION);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				TIMEOUT_SOCKET);
		client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,
				CONTENT_CHARSET);
		return client;
	}

	/**
	 * GET and POST carry the same three headers; the cookie is sent even when it is empty.
	 */
	private static HttpGet createHttpGet(String url, String cookie, String userAgent) {
		HttpGet get = new HttpGet(url);
		get.setHeader("Cookie", cookie);
		get.setHeader("User-Agent", userAgent);
		get.setHeader("Connection", "Keep-Alive");
		return get;
	}

	private static HttpPost createHttpPost(String url, String cookie,
			String userAgent) {
		HttpPost post = new HttpPost(url);
		post.setHeader("Cookie", cookie);
		post.setHeader("User-Agent", userAgent);
		post.setHeader("Connection", "Keep-Alive");
		return post;
	}

	/**
	 * Serializes the map as one JSON object. A null map becomes an empty one, so the body is {}
	 * rather than absent. Values that are already a JSONObject or JSONArray, as the query methods
	 * put in, are embedded as JSON structures instead of quoted strings.
	 */
	private static StringEntity createEntity(Map<String, Object> params)
			throws AppException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		StringEntity entity;
		JSONObject json = new JSONObject(params);
		try {
			entity = new StringEntity(json.toString(), CONTENT_CHARSET);
			entity.setContentType(CONTENT_TYPE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw AppException.run(e);
		}
		return entity;
	}

	/**
	 * 发送POST请求
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws AppException
	 */
	private static String doPost(Context context, String url,
			Map<String, Object> params) throws AppException {
		// Cookie and user agent are resolved once, before the loop, so every retry sends the same
		// headers.
		String cookie = getCookie(context);
		String userAgent = getUserAgent(context);
		HttpClient client = null;
		HttpPost post = null;
		InputStream inStream = null;
		BufferedReader reader = null;
		String responseBody = null;
		StringBuilder buffer = null;
		// Counts failed attempts. The loop only ends through the break after a full read or
		// through a throw, because a retry is taken only while time is still below the limit.
		int time = 0;
		do {
			try {
				client = createHttpClient();
				post = createHttpPost(url, cookie, userAgent);
				// The JSON entity is rebuilt for each attempt because a new HttpPost is created
				// each time round the loop.
				post.setEntity(createEntity(params));
				HttpResponse response = null;
				try {
					// Protocol errors from execute are wrapped as HTTP AppExceptions here instead
					// of reaching the IOException handler directly.
					response = client.execute(post);
				} catch (ClientProtocolException e) {
					throw AppException.http(e);
				}
				// Any status other than 200, including other 2xx codes, becomes an HTTP
				// AppException whose message is the numeric status, for example "500".
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw AppException.http(String.valueOf(response
							.getStatusLine().getStatusCode()));
				}
				HttpEntity entity = response.getEntity();
				inStream = entity.getContent();
				reader = new BufferedReader(new InputStreamReader(inStream));
				buffer = new StringBuilder();
				String line;
				// readLine strips line terminators, so a multi-line body comes back joined into
				// one line. JSON still parses, but text bodies lose their line breaks.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				responseBody = buffer.toString();
				break;
			} catch (IOException e) {
				time++;
				if (time < MAX_RETRY_TIMES) {
					try {
						Thread.sleep(INTERVAL_RETRY);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						// Restores the interrupt flag before giving up, so the caller's thread
						// still sees the interruption; no further attempts are made.
						Thread.currentThread().interrupt();
						throw AppException.network(e);
					}
					continue;
				}
				throw AppException.network(e);
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
		} while (time < MAX_RETRY_TIMES);
		// Reached only through the break, so the result is the complete body text of a 200
		// response.
		return responseBody;
	}

	private static String doPost(Context context, String url, byte[] data)
			throws AppException
	{
		// Same retry and header logic as the JSON overload, but the body is the caller's raw byte
		// array.
		String cookie = getCookie(context);
		String userAgent = getUserAgent(context);
		HttpClient client = null;
		HttpPost post = null;
		InputStream inStream = null;
		BufferedReader reader = null;
		String responseBody = null;
		StringBuilder buffer = null;
		int time = 0;
		do
		{
			try
			{
				client = createHttpClient();
				post = createHttpPost(url, cookie, userAgent);
				// Each attempt wraps data in a new ByteArrayInputStream, so a retry resends the
				// whole array from its start. A length of -1 marks the size as unknown, and
				// chunked transfer is used in place of a Content-Length header.
				InputStreamEntity reqEntity = new InputStreamEntity(new ByteArrayInputStream(data),
						-1);
				reqEntity.setContentType("binary/octet-stream");
				reqEntity.setChunked(true);
				post.setEntity(reqEntity);
				HttpResponse response = null;
				try
				{
					response = client.execute(post);
				}
				catch (ClientProtocolException e)
				{
					throw AppException.http(e);
				}
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				{
					throw AppException.http(String.valueOf(response.getStatusLine()
							.getStatusCode()));
				}
				HttpEntity entity = response.getEntity();
				inStream = entity.getContent();
				reader = new BufferedReader(new InputStreamReader(inStream));
				buffer = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null)
				{
					buffer.append(line);
				}
				responseBody = buffer.toString();
				break;
			}
			catch (IOException e)
			{
				// Same policy as the JSON overload: up to five attempts, with a two-second pause
				// before each retry.
				time++;
				if (time < MAX_RETRY_TIMES)
				{
					try
					{
						Thread.sleep(INTERVAL_RETRY);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
						Thread.currentThread().interrupt();
						throw AppException.network(e);
					}
					continue;
				}
				throw AppException.network(e);
			}
			finally
			{
				if (inStream != null)
				{
					try
					{
						inStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}

				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}

				if (client != null)
				{
					client.getConnectionManager().shutdown();
				}
			}
		} while (time < MAX_RETRY_TIMES);
		return responseBody;
	}

	/**
	 * 发送GET请求
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public static String doGet(Context context, String url,
			Map<String, Object> params) throws AppException {
		// The query string is built once, before the loop, and reused unchanged by every retry.
		String absUrl = createUrl(url, params);
		String cookie = getCookie(context);
		String userAgent = getUserAgent(context);
		HttpClient client = null;
		HttpGet get = null;
		InputStream inStream = null;
		BufferedReader reader = null;
		String responseBody = null;
		StringBuilder buffer = null;
		int time = 0;
		do {
			try {

				client = createHttpClient();
				get = createHttpGet(absUrl, cookie, userAgent);
				HttpResponse response = null;
				try {
					response = client.execute(get);
				} catch (ClientProtocolException e) {
					throw AppException.http(e);
				}
				// As in doPost, only status 200 is accepted; any other code is thrown with the
				// code as its message.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw AppException.http(String.valueOf(response
							.getStatusLine().getStatusCode()));
				}
				HttpEntity entity = response.getEntity();
				inStream = entity.getContent();
				reader = new BufferedReader(new InputStreamReader(inStream));
				buffer = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				responseBody = buffer.toString();
				break;
			} catch (IOException e) {
				time++;
				if (time < MAX_RETRY_TIMES) {
					try {
						Thread.sleep(INTERVAL_RETRY);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						Thread.currentThread().interrupt();
						throw AppException.network(e);
					}
					continue;
				}
				throw AppException.network(e);
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
		} while (time < MAX_RETRY_TIMES);
		return responseBody;
	}

	/**
	 * Appends the non-null parameters as key=value pairs. Only the values are URL-encoded in
	 * UTF-8, keys go in as given, and pair order follows HashMap iteration, which is unspecified.
	 */
	private static String createUrl(String baseUrl, Map<String, Object> params)
			throws AppException {
		StringBuilder absUrl = new StringBuilder(baseUrl);
		if (params != null) {
			absUrl.append("?");
			for (String key : params.keySet()) {
				Object obj = params.get(key);
				if (obj == null) {
					continue;
				}
				try {
					absUrl.append(key + "=" + URLEncoder.encode(String.valueOf(obj), CONTENT_CHARSET) + "&");
				} catch (UnsupportedEncodingException e) {
					throw AppException.run(e);
				}
			}
			// Removes the trailing character. Normally that is the last '&': {id=7} gives
			// base?id=7&, trimmed to base?id=7. If the map was empty or every value was null, the
			// only character added was '?', which is removed, leaving the bare base URL.
			absUrl.deleteCharAt(absUrl.length() - 1);
		}
		return absUrl.toString();
	}

	public static String getArticles(Context context, String campusId,
			String categoryCode, Date startDate, int start, int count)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("campusId", campusId);
		params.put("categoryCode", categoryCode);
		params.put("startDate", ConvertUtils.toDotNetDateString(startDate));
		params.put("start", String.valueOf(start));
		params.put("count", String.valueOf(count));
		return doGet(context,
				getCampusStoryServiceAbsUrl("GetArticles"), params);
	}

	/**
	 * Same filters as getArticles without paging; only the campus, category and start date are
	 * sent.
	 */
	public static String getLastestArticles(Context context, String campusId,
			String categoryCode, Date startDate) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("campusId", campusId);
		params.put("categoryCode", categoryCode);
		params.put("startDate", ConvertUtils.toDotNetDateString(startDate));
		return doGet(context,
				getCampusStoryServiceAbsUrl("GetLastestArticles"),
				params);
	}

	public static String getArticleDetails(Context context, String id)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return doGet(context,
				getCampusStoryServiceAbsUrl("GetArticleDetails"),
				params);
	}

	/**
	 * Takes the same three parameters as praise and cancelPraise; only the endpoint differs.
	 */
	public static String isPraise(Context context, String userId,
			String id, String type) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("type", type);
		params.put("id", id);
		return doGet(context,
				getCampusStoryServiceAbsUrl("IsPraise"), params);
	};

	/**
	 * Like every doGet call, this request is retried after an I/O failure, so the server can
	 * receive it more than once.
	 */
	public static String praise(Context context, String userId,
			String id, String type) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("type", type);
		params.put("id", id);
		return doGet(context, getCampusStoryServiceAbsUrl("Praise"),
				params);
	}

	public static String cancelPraise(Context context, String userId,
			String id, String type) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("type", type);
		params.put("id", id);
		return doGet(context,
				getCampusStoryServiceAbsUrl("CancelPraise"), params);
	}

	/**
	 * start and count go in as Integers here rather than strings. createUrl applies
	 * String.valueOf, so the query text matches the other paged calls.
	 */
	public static String getAds(Context context, String campusId,
			String categoryCode, int start, int count) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("campusId", campusId);
		params.put("categoryCode", categoryCode);
		params.put("start", start);
		params.put("count", count);
		return doGet(context,
				getCampusStoryServiceAbsUrl("GetAds"),
				params);
	}

	/**
	 * The filter is posted in a JSON body so it can nest. Gson serializes queryArgs, and reparsing
	 * the result into a JSONObject makes createEntity embed it as an object rather than as a
	 * string.
	 */
	public static String getJobs(Context context, JobQueryArgs queryArgs,
			List<Map<String, Boolean>> sortColumns, int start, int count)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		Gson gson = GsonUtils.createGson();
		if (queryArgs != null) {
			try {
				params.put("queryArgs", new JSONObject(gson.toJson(queryArgs,
						JobQueryArgs.class)));
			} catch (JSONException e) {
				throw AppException.parse(e);
			}
		}
		// Left out when null or empty. Otherwise each map of names to Boolean values becomes one
		// JSON object in the array.
		if (sortColumns != null && sortColumns.size() > 0) {
			try {
				params.put("sortColumns", new JSONArray(gson
						.toJson(sortColumns)));
			} catch (JSONException e) {
				throw AppException.parse(e);
			}
		}
		// Sent as JSON strings, for example "0" and "20", not as numbers.
		params.put("start", String.valueOf(start));
		params.put("count", String.valueOf(count));
		return doPost(context,
				getCampusStoryServiceAbsUrl("GetJobs"), params);
	}

	public static String getJobDetails(Context context, String id)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return doGet(context,
				getCampusStoryServiceAbsUrl("GetJobDetails"), params);
	}

	/**
	 * Same body layout as getJobs, with RentQueryArgs and the GetRents endpoint.
	 */
	public static String getRents(Context context, RentQueryArgs queryArgs,
			List<Map<String, Boolean>> sortColumns, int start, int count)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		Gson gson = GsonUtils.createGson();
		if (queryArgs != null) {
			try {
				params.put("queryArgs", new JSONObject(gson.toJson(queryArgs,
						RentQueryArgs.class)));
			} catch (JSONException e) {
				throw AppException.parse(e);
			}
		}
		if (sortColumns != null && sortColumns.size() > 0) {
			try {
				params.put("sortColumns", new JSONArray(gson
						.toJson(sortColumns)));
			} catch (JSONException e) {
				throw AppException.parse(e);
			}
		}
		params.put("start", String.valueOf(start));
		params.put("count", String.valueOf(count));
		return doPost(context,
				getCampusStoryServiceAbsUrl("GetRents"), params);
	}

	public static String getRentDetails(Context context, String id)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return doGet(context,
				getCampusStoryServiceAbsUrl("GetRentDetails"), params);
	}

	/**
	 * Same body layout as getJobs, with CommodityQueryArgs and the GetCommodities endpoint.
	 */
	public static String getCommodities(Context context,
			CommodityQueryArgs queryArgs,
			List<Map<String, Boolean>> sortColumns, int start, int count)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		Gson gson = GsonUtils.createGson();
		if (queryArgs != null) {
			try {
				params.put("queryArgs", new JSONObject(gson.toJson(queryArgs,
						CommodityQueryArgs.class)));
			} catch (JSONException e) {
				throw AppException.parse(e);
			}
		}
		if (sortColumns != null && sortColumns.size() > 0) {
			try {
				params.put("sortColumns", new JSONArray(gson
						.toJson(sortColumns)));
			} catch (JSONException e) {
				throw AppException.parse(e);
			}
		}
		params.put("start", String.valueOf(start));
		params.put("count", String.valueOf(count));
		return doPost(context,
				getCampusStoryServiceAbsUrl("GetCommodities"), params);
	}

	public static String getCommodityDetails(Context context, String id)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return doGet(
				context,
				getCampusStoryServiceAbsUrl("GetCommodityDetails"),
				params);
	}

	/**
	 * A null purpose or parentId is dropped from the query by createUrl, not sent as an empty
	 * value.
	 */
	public static String getCategories(Context context, String purpose,
			String parentId, int start, int count) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("purpose", purpose);
		params.put("parentId", parentId);
		params.put("start", String.valueOf(start));
		params.put("count", String.valueOf(count));
		return doGet(context,
				getCampusStoryServiceAbsUrl("GetCategories"), params);
	}

	/**
	 * The whole appeal is nested under the entity key. A JSON parse failure aborts the call before
	 * any request is made.
	 */
	public static String submitAppeal(Context context, UserAppeal userAppeal)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		Gson gson = GsonUtils.createGson();
		try {
			params.put("entity", new JSONObject(gson.toJson(userAppeal)));
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.parse(e);
		}
		return doPost(context,
				getCampusStoryServiceAbsUrl("SubmitAppeal"), params);
	}

	public static String getAccountInfo(Context context, String userId)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		return doGet(context,
				getCampusStoryServiceAbsUrl("GetAccountInfo"), params);
	}
	
	

	/**
	 * The user object is nested under the user key, reparsed from Gson output in the same way as
	 * the query methods.
	 */
	public static String registrate(Context context, User user)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		Gson gson = GsonUtils.createGson();
		try {
			params.put("user", new JSONObject(gson.toJson(user)));
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.parse(e);
		}
		return doPost(context,
				getCampusStoryServiceAbsUrl("Registrate"), params);
	}

	/**
	 * Credentials travel in the JSON body of a POST, not in the URL.
	 */
	public static String login(Context context, String account, String password)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("password", password);
		return doPost(context,
				getCampusStoryServiceAbsUrl("Login"), params);
	}

	public static String updateAccountInfo(Context context, User user)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		Gson gson = GsonUtils.createGson();
		try {
			params.put("user", new JSONObject(gson.toJson(user, User.class)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doPost(context,
				getCampusStoryServiceAbsUrl("UpdateAccountInfo"), params);
	}
	
	/**
	 * Both passwords are sent as given; the user is identified by userId alone.
	 */
	public static String changePassword(Context context, String userId,
			String oldPassword, String newPassword) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		return doPost(context,
				getCampusStoryServiceAbsUrl("ChangePassword"), params);
	}
	
	/**
	 * The account argument is sent under the studentId key.
	 */
	public static String findPassword(Context context, String account)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("studentId", account);
		return doGet(context,
				getCampusStoryServiceAbsUrl("FindPasswordByEmail"), params);
	}
	
	/**
	 * With null params, createUrl returns the bare endpoint URL with no question mark.
	 */
	public static String getLastestVersionInfo(Context context) throws AppException
	{
		return doGet(context, getCampusStoryServiceAbsUrl("GetLastestVersionInfo"), null);
	}

	/**
	 * The feedback object is nested under the feedback key; parse errors abort the call before any
	 * request is made.
	 */
	public static String feedback(Context context, Feedback feedback)
			throws AppException {
		Gson gson = GsonUtils.createGson();
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("feedback", new JSONObject(gson.toJson(feedback)));
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.parse(e);
		}
		return doPost(context,
				getCampusStoryServiceAbsUrl("Feedback"), params);
	}

	public static String getModules(Context context) throws AppException {
		return doGet(context, getCampusStoryServiceAbsUrl("GetModules"), null);
	}

	/**
	 * Unlike getLastestBullshitList, this call filters by userId instead of categoryCode, and it
	 * pages with start and count.
	 */
	public static String getBullshitList(Context context, String campusId,
			String userId, Date startDate, int start, int count)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("campusId", campusId);
		params.put("userId", userId);
		params.put("startDate", ConvertUtils.toDotNetDateString(startDate));
		params.put("start", String.valueOf(start));
		params.put("count", String.valueOf(count));
		return doGet(context,
				getCampusStoryServiceAbsUrl("GetTuCaoList"), params);
	}

	public static String getLastestBullshitList(Context context,
			String campusId, String categoryCode, Date startDate)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("campusId", campusId);
		params.put("categoryCode", categoryCode);
		params.put("startDate", ConvertUtils.toDotNetDateString(startDate));
		return doGet(context,
				getCampusStoryServiceAbsUrl("GetLastestTuCaos"),
				params);
	}

	public static String publishBullshit(Context context, Bullshit bullshit)
			throws AppException {

		// Holds each image's encoded bytes in the same order as the wrappers added to
		// getImageWrapList. That order is what lets the lengths in the JSON line up with the image
		// bytes that follow it.
		List<byte[]> bmps = new ArrayList<byte[]>();
		if (bullshit.getImages() != null && bullshit.getImages().size() > 0) {
			for (int i = 0; i < bullshit.getImages().size(); i++) {
				String filePath = bullshit.getImages().get(i);
				// Each file is resized to the upload width and height read from integer resources,
				// then compressed at the configured quality before being converted to bytes.
				Bitmap bmp = ImageUtils.resizeAndAdjustDegreeBitmap(filePath,
						context.getResources().getInteger(
								R.integer.width_upload_image), context.getResources()
								.getInteger(R.integer.height_upload_image));
				bmp = ImageUtils.compressImage(bmp, context.getResources().getInteger(
						R.integer.compress_quality_upload_image));
				byte[] imageBytes = ImageUtils
						.bitmap2Bytes(bmp);
				ImageWrapDTO imageWrapper = new ImageWrapDTO();
				// The type comes from the file path, while the length is that of the compressed
				// bytes actually sent, not of the file on disk.
				imageWrapper.setImageType(FileUtils.getFileFormat(filePath));
				imageWrapper.setImageByteLength(imageBytes.length);
				// Mutates the caller's object. This has to happen before the gson.toJson call
				// below, or the lengths would be missing from the serialized JSON.
				bullshit.getImageWrapList().add(imageWrapper);
				bmps.add(imageBytes);
			}
		}
		Gson gson = GsonUtils.createGson();
		String json = gson.toJson(bullshit, Bullshit.class);
		// The prefix counts bytes, not characters. A string of 7 ASCII letters and 3 CJK
		// characters is 10 characters but 7 + 9 = 16 UTF-8 bytes.
		byte[] jsonBytes = json.getBytes(Charset.forName("UTF-8"));
		ByteArrayOutputStream out = null;
		try{
			// body: length of the JSON part, the JSON part, then the image bytes in order
			out = new ByteArrayOutputStream();
			// Example: 300 bytes of JSON and images of 5000 and 7000 bytes give the prefix, then
			// 300 bytes, then 12000 bytes split by the two recorded lengths.
			out.write(ConvertUtils.intToBytes(jsonBytes.length));
			out.write(jsonBytes);
			for(int i=0;i<bmps.size();i++)
			{
				try{
					out.write(bmps.get(i));
				}catch(IOException e){
					throw AppException.io(e);
				}
			}
			// Goes through the byte overload, whose retries resend the full array from the
			// beginning.
			return doPost(context, getCampusStoryServiceAbsUrl("SubmitOrUpdateTuCaoByByte"), out.toByteArray());
		}catch(IOException e){
			throw AppException.io(e);
		}finally{
			if(out != null)
			{
				try{
					out.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Posted to the statistics service rather than the main service, with the log nested under the
	 * entity key.
	 */
	public static String logError(Context context, ErrorLog errorLog) throws AppException
	{
		Gson gson = GsonUtils.createGson();
		Map<String,Object> params = new HashMap<String, Object>();
		try {
			params.put("entity", new JSONObject(gson.toJson(errorLog)));
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.parse(e);
		}
		return doPost(context, getDataStatisticsServiceAbsUrl("LogError"), params);
	}
	
	/**
	 * Same shape as logError: the statistics entity is nested under entity and posted to the
	 * statistics host.
	 */
	public static String addPageStatistics(Context context, PageStatistics entity) throws AppException
	{
		Gson gson = GsonUtils.createGson();
		Map<String,Object> params = new HashMap<String, Object>();
		try {
			params.put("entity", new JSONObject(gson.toJson(entity)));
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.parse(e);
		}
		return doPost(context, getDataStatisticsServiceAbsUrl("AddPageStatistics"), params);
	}
	
	public static String addAppStartRecord(Context context, int usedTime) throws AppException
	{
		Map<String,Object> params = new HashMap<String, Object>();
		// usedTime goes into the body as a JSON number, not as a string like the paged counts.
		params.put("usedTime", usedTime);
		return doPost(context, getDataStatisticsServiceAbsUrl("AddAppStartRecord"), params);
	}
	
	public static String submitInstallation(Context context) throws AppException
	{
		// A null map is passed on purpose; createEntity turns it into an empty map, so the body
		// sent is {}.
		Map<String,Object> params = null;
		return doPost(context, getDataStatisticsServiceAbsUrl("SubmitInstallation"), params);
	}
	
	public static String getLastestNotification(Context context, Date startDate, int count) throws AppException
	{
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("startDate", ConvertUtils.toDotNetDateString(startDate));
		// count is left as an Integer; createUrl turns it into its decimal string.
		params.put("count", count);
		return doGet(context, getCampusStoryServiceAbsUrl("GetLastestNotification"), params);
	}
	
	public static String getComments(Context context,String type, String id, int start, int count) throws AppException
	{
		Map<String,Object> params = new HashMap<String, Object>();
		// The type argument is sent under the commentType key.
		params.put("commentType", type);
		params.put("id", id);
		params.put("start", String.valueOf(start));
		params.put("count", String.valueOf(count));
		return doGet(context, getCampusStoryServiceAbsUrl("GetComments"), params);
	}
	
	/**
	 * The comment is nested under the comment key and posted to the endpoint that handles both
	 * submit and update.
	 */
	public static String publishComment(Context context, Comment comment)
			throws AppException {
		Gson gson = GsonUtils.createGson();
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("comment", new JSONObject(gson.toJson(comment)));
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.parse(e);
		}
		return doPost(context,
				getCampusStoryServiceAbsUrl("SubmitOrUpdateComment"), params);
	}

	
}
