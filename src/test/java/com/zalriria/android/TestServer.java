package com.zalriria.android;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local HTTP server on 127.0.0.1 for the tests: serves the bodies put under a path and records
 * each request as "METHOD path?query" (and the request body after a space, when there is one).
 */
public class TestServer implements AutoCloseable {
	private final HttpServer mServer;
	private final Map<String, Object[]> mBodies = new ConcurrentHashMap<String, Object[]>();
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public TestServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query);
			try (InputStream in = exchange.getRequestBody()) {
				byte[] body = in.readAllBytes();
				requests.add(body.length == 0 ? line : line + " " + new String(body, "UTF-8"));
			}
			Object[] entry = mBodies.get(exchange.getRequestURI().getPath());
			if (entry == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] bytes = (byte[]) entry[1];
				exchange.getResponseHeaders().set("Content-Type", (String) entry[0]);
				exchange.sendResponseHeaders((Integer) entry[2], bytes.length == 0 ? -1 : bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}
			exchange.close();
		});
		mServer.start();
	}

	/** Serves bytes of the given content type under path with status 200. */
	public TestServer put(String path, String contentType, byte[] bytes) {
		return put(path, contentType, bytes, 200);
	}

	public TestServer put(String path, String contentType, byte[] bytes, int status) {
		mBodies.put(path, new Object[] { contentType, bytes, status });
		return this;
	}

	/** http://127.0.0.1:port */
	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@Override
	public void close() {
		mServer.stop(0);
	}
}
