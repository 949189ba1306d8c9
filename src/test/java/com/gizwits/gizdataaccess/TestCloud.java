/*
 * Stands in for both ends of an SDK call. A JDK HttpServer on a free local port records each
 * request and replies with the status and body last set by answer(). Two listeners write the
 * callback's name and arguments into shared fields. A test sets the reply, makes an SDK call, then
 * reads those fields through succeeded(), refused() or await(); the first two clear them. Requests
 * are recorded on the server's thread, hence the concurrent list and the volatile reply fields.
 */
package com.gizwits.gizdataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;
import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;
import com.gizwits.gizdataaccess.listener.GizDataAccessSourceListener;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test helper: an HTTP server on 127.0.0.1 that Constans.API_DOMIN_NAME points at, answering
 * every request with the reply set by answer() and recording what came in; and listeners that
 * record the SDK's result, awaited while the main looper idles.
 */
class TestCloud {

	static final String APP_ID = "test-app-id";

	static class Request {
		String method, path, query, body;
		Headers headers;

		JSONObject json() throws JSONException {
			return new JSONObject(body);
		}
	}

	/**
	 * Copy-on-write because the server thread adds to the list while the test thread reads and
	 * clears it.
	 */
	final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private volatile int status = 200;
	private volatile String reply = "{}";
	private HttpServer server;

	/** What a listener got: the callback's name and its arguments. */
	String call, uid, token, message;
	GizDataAccessErrorCode code;
	JSONArray data;

	final GizDataAccessLoginListener login = new GizDataAccessLoginListener() {
		public void didLogin(String uid, String token, GizDataAccessErrorCode result, String message) {
			record("didLogin", uid, token, result, message);
		}

		public void didRegisterUser(String uid, String token, GizDataAccessErrorCode result, String message) {
			record("didRegisterUser", uid, token, result, message);
		}

		public void didRequestSendVerifyCode(GizDataAccessErrorCode result, String message) {
			record("didRequestSendVerifyCode", null, null, result, message);
		}

		public void didChangeUserPassword(GizDataAccessErrorCode result, String message) {
			record("didChangeUserPassword", null, null, result, message);
		}

		public void didChangeUserInfo(GizDataAccessErrorCode result, String message) {
			record("didChangeUserInfo", null, null, result, message);
		}

		public void didTransAnonymousUser(GizDataAccessErrorCode result, String message) {
			record("didTransAnonymousUser", null, null, result, message);
		}
	};

	final GizDataAccessSourceListener source = new GizDataAccessSourceListener() {
		public void didSaveData(GizDataAccessSource source, GizDataAccessErrorCode result, String message) {
			record("didSaveData", null, null, result, message);
		}

		public void didLoadData(GizDataAccessSource source, JSONArray data, GizDataAccessErrorCode result,
				String message) {
			TestCloud.this.data = data;
			record("didLoadData", null, null, result, message);
		}
	};

	private void record(String call, String uid, String token, GizDataAccessErrorCode code, String message) {
		this.uid = uid;
		this.token = token;
		this.code = code;
		this.message = message;
		// call is written last because await() polls it as the sign that a result arrived, and the
		// other fields are set by then.
		this.call = call;
	}

	/** Starts the SDK as an app does and the server on a free port. */
	TestCloud start() throws IOException {
		// Starts the SDK first so requests carry APP_ID, which succeeded() checks in the
		// application-id header.
		GizDataAccess.startWithAppId(org.robolectric.RuntimeEnvironment.getApplication(), APP_ID);
		// Port 0 asks for any free port, read back below to build the base URL; a backlog of 0
		// takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.path = exchange.getRequestURI().getPath();
			request.query = exchange.getRequestURI().getQuery();
			request.headers = exchange.getRequestHeaders();
			// The request is recorded before the response is sent, so it is already in the list
			// when the SDK sees the answer.
			request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(request);
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// Overwrites the static base URL, so every SDK call after start() goes to this server
		// until another start replaces it.
		Constans.API_DOMIN_NAME = "http://127.0.0.1:" + server.getAddress().getPort();
		return this;
	}

	void stop() {
		// A delay of 0 closes the server at once, and later connections are refused, which the
		// unknown-error test relies on.
		server.stop(0);
	}

	/** Forgets the last result and the requests before the next call. */
	void clear() {
		requests.clear();
		// Setting call to null makes the next await() wait for a fresh result; the other fields
		// keep their old values until overwritten.
		call = null;
	}

	void answer(int status, String reply) {
		this.status = status;
		this.reply = reply;
	}

	/** Waits, at most 20 s (a refused connection is retried for some seconds), for a result. */
	TestCloud await() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// Idling the main looper delivers the callbacks posted to it, and the sleep gives the
		// server thread time to answer.
		while (call == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no result came to the listener", call != null);
		return this;
	}

	/**
	 * Awaits the listener, asserts that the call succeeded with the one request it sent, the
	 * app id and the user's token where given, and returns that request.
	 */
	Request succeeded(String call, String method, String path, String userToken) throws Exception {
		await();
		assertEquals(call, this.call);
		assertEquals(GizDataAccessErrorCode.kGizDataAccessErrorNone, code);
		assertEquals("success", message);
		Request request = request();
		assertEquals(method + " " + path, request.method + " " + request.path);
		assertEquals(APP_ID, request.headers.getFirst("X-Gizwits-Application-Id"));
		// Calls made without a user token pass null and skip this header check.
		if (userToken != null) {
			assertEquals(userToken, request.headers.getFirst("X-Gizwits-User-token"));
		}
		clear();
		return request;
	}

	/** Asserts that the last call was answered at once, with that code and message, and sent nothing. */
	void refused(String call, int code, String message) {
		assertEquals(call, this.call);
		assertEquals(GizDataAccessErrorCode.valueOf(code), this.code);
		assertEquals(message, this.message);
		// An empty list shows the check was made locally; with no await, the result must already
		// be set when the SDK method returns.
		assertTrue(requests.isEmpty());
		clear();
	}

	/** The one request the call sent. */
	Request request() {
		// Exactly one request: a second request for the same call fails here.
		assertTrue("expected one request, got " + requests.size(), requests.size() == 1);
		return requests.get(0);
	}
}
