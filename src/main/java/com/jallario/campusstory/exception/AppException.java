/*
 * Checked exception for failures in network, HTTP, parsing, IO, runtime and server calls. It is
 * created only through static factories that fix a type tag. makeToast turns that tag into a user
 * message. HTTP status and server errors also carry a code, and server errors a description, and
 * both feed into that text. The constructor picks the exception message from the description or
 * the code.
 */
package com.jallario.campusstory.exception;

import android.content.Context;
import android.widget.Toast;

import com.jallario.campusstory.R;

import java.net.SocketException;

/**
 * 
 * @ClassName: AppException 
 * @Description: TODO 应用程序异常,按类型提示用户
 *
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 5437180453357616125L;

	/**
	 * Tags set by the factories and read only by makeToast. TYPE_NETWORK has no case there, so it
	 * falls to the default message.
	 */
	private static final byte TYPE_NETWORK = 1;
	private static final byte TYPE_SOCKET = 2;
	private static final byte TYPE_HTTP_CODE = 3;
	private static final byte TYPE_HTTP_EXCEPTION = 4;
	private static final byte TYPE_PARSE = 5;
	private static final byte TYPE_IO = 6;
	private static final byte TYPE_RUN = 7;
	private static final byte TYPE_WEBSERVICE = 8;

	private final byte type;
	/** http状态码或服务器的错误码 */
	private final String code;
	/** 服务器的错误描述 */
	private final String description;

	private AppException(byte type, String code, String description, Exception cause) {
		// The message is the description when present, else the code, else null; for example,
		// webservice("E1", null) has the message "E1".
		super(description != null ? description : code, cause);
		this.type = type;
		this.code = code;
		this.description = description;
	}

	public static AppException run(Exception e) {
		return new AppException(TYPE_RUN, null, null, e);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_EXCEPTION, null, null, e);
	}

	public static AppException http(String statusCode) {
		return new AppException(TYPE_HTTP_CODE, statusCode, null, null);
	}

	public static AppException network(Exception e) {
		// Only a SocketException (or a subclass) gets TYPE_SOCKET. Any other cause, such as an
		// UnknownHostException, gets TYPE_NETWORK and so shows the default not-connected message.
		return new AppException(e instanceof SocketException ? TYPE_SOCKET : TYPE_NETWORK, null, null, e);
	}

	public static AppException parse(Exception e) {
		return new AppException(TYPE_PARSE, null, null, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, null, null, e);
	}

	public static AppException webservice(String code, String description) {
		return new AppException(TYPE_WEBSERVICE, code, description, null);
	}

	/**
	 * 以Toast提示该异常,须在UI线程调用
	 */
	public void makeToast(Context ctx) {
		String text;
		switch (type) {
		case TYPE_SOCKET:
			text = ctx.getString(R.string.err_socket_exception);
			break;
		case TYPE_HTTP_CODE:
			text = ctx.getString(R.string.err_http_status_code, code);
			break;
		case TYPE_HTTP_EXCEPTION:
			text = ctx.getString(R.string.err_http_exception);
			break;
		case TYPE_PARSE:
			text = ctx.getString(R.string.err_parser_failed);
			break;
		case TYPE_IO:
			text = ctx.getString(R.string.err_io_exception);
			break;
		case TYPE_RUN:
			text = ctx.getString(R.string.err_app_run_code);
			break;
		// A null or empty description counts as absent, so webservice(code, "") shows the
		// err_service_exception text formatted with the code.
		case TYPE_WEBSERVICE:
			// 服务器有描述时直接显示其描述
			text = description != null && description.length() > 0 ? description
					: ctx.getString(R.string.err_service_exception, code);
			break;
		default:
			// Reached by TYPE_NETWORK and by any tag without its own case.
			text = ctx.getString(R.string.err_network_not_connected);
		}
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}
}
