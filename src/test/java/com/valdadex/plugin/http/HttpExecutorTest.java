/*
 * Runs HttpExecutor and MultiHttpEntity against a local JDK HttpServer under Robolectric. Each
 * test gets a fresh server: /echo stores the request body and Content-Type in fields and replies
 * "got:" plus the request method, while /missing answers 404 with no body. Tests send real
 * requests, then check both the returned HttpResult and what the server captured. The upload test
 * also collects progress broadcasts, which arrive only after the main looper is idled.
 */
package com.valdadex.plugin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {
	private HttpServer server;
	private String base;
	/**
	 * Volatile because the server's handler thread writes these fields and the test thread reads
	 * them after the request returns.
	 */
	private volatile String received;
	private volatile String contentType;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, so base has to be built from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] reply = ("got:" + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
			// The declared length matches the reply bytes, so the client reads exactly "got:GET"
			// or "got:POST".
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.createContext("/missing", exchange -> {
			// A length of -1 tells HttpServer the response has no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postsUtf8FormAndGets() throws Exception {
		HttpResult post = HttpExecutor.executePost(base + "/echo", HttpExecutor.createHttpEntity(Collections.singletonMap("name", "Zoë 名")), 5000);
		assertEquals(200, post.getStatusCode());
		assertEquals("got:POST", EntityUtils.toString(post.getEntity()));
		// Expects a UTF-8 URL-encoded form: ë becomes %C3%AB, the space becomes '+', and 名 becomes
		// the three bytes %E5%90%8D.
		assertEquals("name=Zo%C3%AB+%E5%90%8D", received);
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", contentType);

		assertEquals("got:GET", EntityUtils.toString(HttpExecutor.executeGet(base + "/echo", 5000).getEntity()));
	}

	@Test
	public void statusOtherThan200HasNoEntity() throws Exception {
		HttpResult result = HttpExecutor.executeGet(base + "/missing", 5000);
		assertEquals(404, result.getStatusCode());
		// Only a 200 response should carry an entity, so a 404 leaves it null.
		assertNull(result.getEntity());
	}

	@Test
	public void uploadBroadcastsProgressInBytes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final List<long[]> progress = new ArrayList<long[]>();
		final List<String> ids = new ArrayList<String>();
		// Registered before the upload so that no broadcast is missed; a missing extra shows up as
		// -1.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				ids.add(intent.getStringExtra(HttpConstant.EXTRA_UPLOAD_ID));
				progress.add(new long[] { intent.getLongExtra(HttpConstant.EXTRA_UPLOAD_CURRENT_BYTE, -1),
						intent.getLongExtra(HttpConstant.EXTRA_UPLOAD_TOTAL_BYTE, -1) });
			}
		}, new IntentFilter(HttpConstant.ACTION_UPLOAD_PROGRESS), Context.RECEIVER_NOT_EXPORTED);

		MultiHttpEntity entity = new MultiHttpEntity(context, "upload-1");
		entity.addPart("note", new StringBody("hello upload"));
		assertEquals(200, HttpExecutor.executePost(base + "/echo", entity, 5000).getStatusCode());
		// Progress broadcasts are delivered on the main looper, so idling it runs them before the
		// lists are checked.
		shadowOf(Looper.getMainLooper()).idle();

		// Passes the body as the failure message, so a failed check shows what the server got.
		assertTrue(received, received.contains("name=\"note\"") && received.contains("hello upload"));
		assertFalse(progress.isEmpty());
		assertEquals("upload-1", ids.get(0));
		// The last report must have current equal to total, and both equal to the entity length,
		// so the whole body was counted.
		long[] last = progress.get(progress.size() - 1);
		assertEquals(entity.getContentLength(), last[0]);
		assertEquals(entity.getContentLength(), last[1]);
	}
}
