/*
 * Sends GET requests through one AsyncHttpClient shared by every caller, and the caller's
 * BinaryHttpResponseHandler receives the response bytes.
 */
package com.jallario.campusstory.webservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

/**
 * 异步的Http客户端,用于下载文件
 */
public class WebServiceClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 以GET异步下载url的内容,结果交给handler
	 */
	public static void download(Context context, String url, BinaryHttpResponseHandler handler) {
		client.get(context, url, handler);
	}
}
