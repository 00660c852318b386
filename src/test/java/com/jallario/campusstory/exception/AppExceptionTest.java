/*
 * Checks the toast text that each AppException factory produces. Every case calls makeToast on the
 * test context and compares the latest toast Robolectric recorded with the expected string.
 */
package com.jallario.campusstory.exception;

import static org.junit.Assert.assertEquals;

import com.jallario.campusstory.AppTestCase;
import com.jallario.campusstory.R;

import java.io.IOException;
import java.net.SocketException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AppExceptionTest extends AppTestCase {

	private static void assertToast(String text, AppException e) {
		e.makeToast(context());
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static String s(int id, Object... args) {
		return context().getString(id, args);
	}

	@Test
	public void makeToastSaysTheStringOfEachType() {
		// network() picks its message by the type of the cause: a SocketException gets its own
		// string, and a plain IOException gets the not-connected one.
		assertToast(s(R.string.err_network_not_connected), AppException.network(new IOException()));
		assertToast(s(R.string.err_socket_exception), AppException.network(new SocketException()));
		assertToast(s(R.string.err_http_exception), AppException.http(new IOException()));
		// http() given a status code puts that code into the message instead of using a fixed
		// string.
		assertToast("服务器出错，状态码：404", AppException.http("404"));
		assertToast(s(R.string.err_parser_failed), AppException.parse(new Exception()));
		assertToast(s(R.string.err_io_exception), AppException.io(new IOException()));
		assertToast(s(R.string.err_app_run_code), AppException.run(new RuntimeException()));
	}

	@Test
	public void webserviceToastsTheDescriptionOrElseTheCode() {
		assertToast("帐号不存在", AppException.webservice("500002", "帐号不存在"));
		// A null or empty description both fall back to a message built from the code.
		assertToast("服务出错：500009", AppException.webservice("500009", null));
		assertToast("服务出错：500009", AppException.webservice("500009", ""));
	}
}
