/*
 * Robolectric tests of GCM and ADM push handling. A broadcast goes to the receiver the manifest
 * declares for its action, and that receiver starts the matching intent service. The service turns
 * a message into a notification, or a registration into a GET to the server named by the
 * api.base.url property. deliver drives that chain by hand, because Robolectric records started
 * services without running them. await polls in real time while idling the looper. Results are
 * read from the notification shadow, TestServer's request log and ShadowLog.
 */
package com.zalriria.android.playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.zalriria.android.TestServer;
import com.zalriria.android.launch.LauncherActivity;
import com.zalriria.android.preferences.Preferences;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Action prefixes: RECEIVE or REGISTRATION is appended to each.
	 */
	static final String GCM = "com.google.android.c2dm.intent.", ADM = "com.amazon.device.messaging.intent.";
	/**
	 * The registration path, matched exactly, double slash included, against the server's request
	 * log.
	 */
	static final String PATH = "/web/api//register_for_notifications";
	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void clear() {
		// Without this, the address of a closed server would stay set for the next test.
		System.clearProperty("api.base.url");
	}

	// As Android would: the broadcast reaches the receiver the manifest declares for its action,
	// which starts the service, which handles it.
	private void deliver(Class<? extends Service> service, String action, String key, String value) throws Exception {
		// Idling the main looper delivers the broadcast to the receiver.
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtra(key, value));
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver's startService call is only recorded, so the test checks that it named the
		// expected service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		// Creates the service and starts it by hand with start id 1, which makes it handle the
		// forwarded intent.
		Robolectric.buildService(service, started).create().startCommand(0, 1);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Unlike a quiet timeout, a timeout here fails the test.
		assertTrue(done.getAsBoolean());
	}

	// What the service's delegate callbacks log: onApiRequestResult at DEBUG, onApiErrorResult at ERROR.
	private static boolean logged(String tag, int level, String text) {
		// A log entry's type is its level, so DEBUG and ERROR entries are told apart.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.type == level && l.msg.contains(text));
	}

	@Test
	public void messageBecomesNotificationOpeningLauncher() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		deliver(GCMIntentService.class, GCM + "RECEIVE", "message", "Story time");
		// The GCM message alone gives exactly one notification.
		await(() -> shadowOf(nm).size() == 1);
		deliver(ADMIntentService.class, ADM + "RECEIVE", "message", "New book");
		await(() -> shadowOf(nm).getAllNotifications().stream()
				.anyMatch(n -> "New book".equals(n.extras.getString(Notification.EXTRA_TEXT))));
		// Both post under the same id: the latest message replaces the earlier one.
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(com.zalriria.android.R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		// Auto-cancel removes the notification once it is tapped.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Tapping opens LauncherActivity, with the message text passed along as an extra.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("New book", open.getStringExtra("message"));
	}

	@Test
	public void registrationReachesServer() throws Exception {
		try (TestServer server = new TestServer()) {
			// The await below looks for this body inside brackets in each service's debug log.
			server.put(PATH, "application/json", "{\"ok\":1}".getBytes("UTF-8"));
			System.setProperty("api.base.url", server.url());
			// This is the guid that both query strings are expected to carry.
			String guid = new Preferences(app).uniqueID();
			// In the query, g 1&x is encoded as g+1%26x: the space becomes + and the & becomes
			// %26.
			deliver(GCMIntentService.class, GCM + "REGISTRATION", "registration_id", "g 1&x");
			deliver(ADMIntentService.class, ADM + "REGISTRATION", "registration_id", "a2");
			await(() -> logged("GCM Tutorial::Service", Log.DEBUG, "[{\"ok\":1}]") && logged("DEBUG: ADM::Service", Log.DEBUG, "[{\"ok\":1}]"));
			String tail = "&guid=" + guid + "&appid=com.zalriria.android";
			assertTrue(server.requests.contains("GET " + PATH + "?registration_id=g+1%26x&service=google" + tail));
			assertTrue(server.requests.contains("GET " + PATH + "?registration_id=a2&service=amazon" + tail));
			// Exactly one request per service.
			assertEquals(2, server.requests.size());
		}
	}

	@Test
	public void failingServerReachesErrorResult() throws Exception {
		// try/finally instead of try-with-resources, because the ADM step below must run after the
		// server has closed while api.base.url still points at it.
		TestServer server = new TestServer();
		try {
			// An empty body with status 500.
			server.put(PATH, "text/plain", new byte[0], 500);
			System.setProperty("api.base.url", server.url());
			deliver(GCMIntentService.class, GCM + "REGISTRATION", "registration_id", "g1");
			// The GCM service logs the 500 status at ERROR.
			await(() -> logged("GCM Tutorial::Service", Log.ERROR, "HTTP status [500]"));
		} finally {
			server.close();
		}
		// No server listening any more: the connection itself fails.
		deliver(ADMIntentService.class, ADM + "REGISTRATION", "registration_id", "a1");
		// The refused connection reaches the ADM service's error callback, whose message contains
		// failed [.
		await(() -> logged("DEBUG: ADM::Service", Log.ERROR, "failed ["));
	}
}
