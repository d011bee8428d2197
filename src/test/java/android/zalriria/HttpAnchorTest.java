/*
 * Exercises HttpAnchor's static client: start() builds a client and an HTTP context bound to the
 * cookie store, a second start() is refused until clear(), and the client it builds can fetch a
 * page from the local TestServer.
 */
package android.zalriria;

import static org.junit.Assert.*;

import com.zalriria.android.TestServer;

import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpAnchorTest {

	/**
	 * Polls up to 1000 times at 20 ms, about 20 seconds, for the context, since start() is not
	 * assumed to have finished its work when it returns.
	 */
	private static void awaitClient() throws InterruptedException {
		for (int i = 0; i < 1000 && HttpAnchor.mHttpContext == null; i++) Thread.sleep(20);
		assertNotNull(HttpAnchor.httpClient);
	}

	/**
	 * The client is static, so each test clears it to leave none for the next.
	 */
	@After
	public void clear() {
		HttpAnchor.clear();
	}

	@Test
	public void startRefuseClearAndStartAgain() throws Exception {
		// Clears first, as a client left by an earlier test would make start() throw.
		HttpAnchor.clear();
		HttpAnchor.start();
		awaitClient();
		HttpClient first = HttpAnchor.httpClient;
		assertSame(HttpAnchor.mCookieStore, HttpAnchor.mHttpContext.getAttribute("http.cookie-store"));
		try {
			HttpAnchor.start();
			fail("a second start while a client exists");
		} catch (IllegalStateException expected) {
		}
		assertSame(first, HttpAnchor.httpClient);

		HttpAnchor.clear();
		assertNull(HttpAnchor.httpClient);
		assertNull(HttpAnchor.mManager);
		HttpAnchor.start();
		awaitClient();
		assertNotSame(first, HttpAnchor.httpClient);

		Object store = HttpAnchor.mCookieStore;
		// initCookies() is expected to swap in a new store and bind that new one into the context
		// too.
		HttpAnchor.initCookies();
		assertNotSame(store, HttpAnchor.mCookieStore);
		assertSame(HttpAnchor.mCookieStore, HttpAnchor.mHttpContext.getAttribute("http.cookie-store"));
	}

	@Test
	public void startedClientFetchesAPage() throws Exception {
		HttpAnchor.clear();
		try (TestServer server = new TestServer()) {
			server.put("/page", "text/html", "<p>hello</p>".getBytes("UTF-8"));
			HttpAnchor.start();
			awaitClient();
			// The client is given the server's host and port, so the request itself carries only
			// the path.
			HttpHost host = new HttpHost("127.0.0.1", URI.create(server.url()).getPort(), "http");
			HttpResponse response = HttpAnchor.httpClient.execute(host, new HttpGet("/page"), HttpAnchor.mHttpContext);
			assertEquals(200, response.getStatusLine().getStatusCode());
			assertEquals("<p>hello</p>", EntityUtils.toString(response.getEntity()));
			assertEquals("[GET /page]", server.requests.toString());
		}
	}
}
