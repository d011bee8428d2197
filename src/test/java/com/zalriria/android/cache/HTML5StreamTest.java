/*
 * Robolectric tests that drive HTML5Stream against a local TestServer, or a hand-built socket, and
 * check the cache files, player state and activity state afterwards. Every delegate callback is
 * recorded as a string in calls. Each test prepares the server and cache, calls start with a URL,
 * then uses waitFor, which idles the main looper until a callback with a given prefix appears. The
 * download runs on the single-thread executor while the test thread waits. onMain records the
 * thread of each setVideoPath call.
 */
package com.zalriria.android.cache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.zalriria.android.TestServer;
import com.zalriria.android.preferences.Preferences;
import com.zalriria.common.item.Item;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class HTML5StreamTest {
	private final TestServer server;
	/**
	 * Handed to HTML5Stream as its background executor; tearDown calls shutdownNow to try to stop
	 * a download still running after a test ends.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Copy-on-write because callbacks may be added from the executor thread while the test thread
	 * scans the list in waitFor.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	/** Whether each setVideoPath ran on the main thread. */
	private final List<Boolean> onMain = new CopyOnWriteArrayList<Boolean>();
	private Activity activity;
	private HTML5Stream stream;
	private String path;

	public HTML5StreamTest() throws Exception {
		server = new TestServer();
	}

	@Before
	public void setUp() {
		// The host's part: free space on external storage.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Subclass only to record, before the real call, whether setVideoPath runs on the main
		// looper.
		stream = new HTML5Stream(activity, executor) {
			@Override
			public void setVideoPath(String p) { onMain.add(Looper.myLooper() == Looper.getMainLooper()); super.setVideoPath(p); }
		};
		activity.setContentView(stream);
		// Every test expects the stream to write the video here; later assertions read the file
		// and its size file back from this path.
		path = CacheFilePath.basePath(activity) + "/clip.mp4";
		stream.setFullPath(path);
		// The caller's delegate: starts the player when told, records the rest.
		stream.setDelegate(new HTML5StreamDelegate() {
			// Besides recording, this calls startPlaying, so the shadow player reaches START only
			// when the stream asks the delegate to start.
			public void startPlayer() { calls.add("startPlayer"); stream.startPlaying(); }
			public void onSuccess(String aMsg) { calls.add("onSuccess " + aMsg); }
			public void onFailure(String aMsg) { calls.add("onFailure " + aMsg); }
			public void updateBuffering(int aBytes) { calls.add("buffering " + aBytes); }
			public void setTotalBytesExpected(int aBytes) { calls.add("total " + aBytes); }
		});
	}

	@After
	public void tearDown() {
		executor.shutdownNow();
		server.close();
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper every 20 ms so posted work can run; the
	 * final assert uses the call list as its message, so a timeout shows what did arrive.
	 */
	private void waitFor(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (calls.stream().noneMatch(c -> c.startsWith(prefix)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith(prefix)));
	}

	@Test
	public void streamsVideoIntoCacheAndPlaysIt() throws Exception {
		byte[] video = new byte[300000];
		// A repeating nonzero pattern, so a block written at the wrong offset fails
		// assertArrayEquals.
		for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 31);
		server.put("/clip.mp4", "video/mp4", video);
		Item item = new Item(activity, path);
		stream.setItem(item);
		// A full cache: a 400,000-byte ceiling already holding an older 200,000-byte video
		activity.getSharedPreferences(Preferences.PREFS_NAME, 0).edit().putLong("maxCacheBytes", 400000).commit();
		String old = CacheFilePath.basePath(activity) + "/old.mp4";
		Files.write(new File(old).toPath(), new byte[200000]);
		// Records old.mp4 as complete, so it counts against the 400,000 ceiling; 200,000 held plus
		// 300,000 incoming exceeds it, and old.mp4 must be removed, as asserted below.
		CacheFilePath.storeContentSize(200000, old);

		assertEquals(path, stream.start(new URL(server.url() + "/clip.mp4")));
		// In the expected list below, 30,000 is 10% of 300,000, and 292,144 is that 30,000 plus
		// 262,144 bytes already stored.
		waitFor("onSuccess");

		assertFalse(new File(old).exists());
		assertArrayEquals(video, Files.readAllBytes(new File(path).toPath()));
		// The size file holds the content length as decimal text.
		assertEquals("300000", new String(Files.readAllBytes(new File(CacheFilePath.convertToSizeFilePath(path)).toPath())));
		// 10% of the bar belongs to the extractor; each block reports what was stored before it.
		assertEquals("[total 300000, buffering 30000, buffering 30000, buffering 292144, startPlayer, onSuccess " + path + "]",
				calls.toString());
		// The path and START state come from the delegate's startPlayer calling startPlaying.
		ShadowVideoView player = shadowOf(stream);
		assertEquals(path, player.getVideoPath());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertTrue(item.mCached);
		assertTrue(stream.mComplete);
		// Success leaves the host running, unlike the failure cases below, which finish it.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void contentThatIsNotAStreamFails() throws Exception {
		server.put("/style.css", "text/css", "p{}".getBytes());

		stream.start(new URL(server.url() + "/style.css"));
		// Waits on the message text rather than plain "onFailure", because the first failure
		// callback carries null.
		waitFor("onFailure The address");

		// The task first signals the error, then hands over its message; nothing is played.
		assertEquals("onFailure null", calls.get(0));
		assertEquals("onFailure The address is not a video stream.", calls.get(calls.size() - 1));
		assertFalse(calls.toString(), calls.contains("startPlayer"));
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(stream).getVideoPath());
	}

	@Test
	public void startsPlayingALongVideoWhileItIsStillDownloading() throws Exception {
		// 3 MiB, longer than the 2 MiB mark at which playback starts.
		server.put("/clip.mp4", "video/mp4", new byte[3 * 1024 * 1024]);

		stream.start(new URL(server.url() + "/clip.mp4"));
		waitFor("onSuccess");

		// Past 2 MiB of 3 the player starts; the last blocks still report progress after it.
		int started = calls.indexOf("startPlayer");
		// The callback right after startPlayer must be buffering, which shows the download went on
		// after playback began.
		assertTrue(calls.toString(), started > 0 && calls.get(started + 1).startsWith("buffering"));
		assertEquals(3 * 1024 * 1024, new File(path).length());
	}

	@Test
	public void playsAVideoCachedWholeWithoutFetchingIt() throws Exception {
		// Ten bytes past the start threshold, with one nonzero byte; with a size file matching the
		// length, start plays the file directly.
		byte[] video = new byte[FetchStreamedFileTask.THRESHOLD_FOR_START_PLAYING + 10];
		video[5] = 7;
		Files.write(new File(path).toPath(), video);
		CacheFilePath.storeContentSize(video.length, path);

		assertEquals(path, stream.start(new URL(server.url() + "/clip.mp4")));

		assertEquals(path, shadowOf(stream).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(stream).getCurrentVideoState());
		assertArrayEquals(video, Files.readAllBytes(new File(path).toPath()));
		// No server.put was done, and the empty request log shows the server was never contacted.
		assertEquals("[]", server.requests.toString());
	}

	@Test
	public void withoutADelegateTheFinishedVideoPlaysOnTheMainThread() throws Exception {
		server.put("/clip.mp4", "video/mp4", new byte[1000]);
		// With no delegate, playback must start without startPlayer being called.
		stream.setDelegate(null);

		stream.start(new URL(server.url() + "/clip.mp4"));
		long end = System.currentTimeMillis() + 10000;
		while (!stream.mComplete && System.currentTimeMillis() < end) Thread.sleep(20);
		// mComplete is polled off the main thread, then one idle runs whatever the stream posted
		// to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(path, shadowOf(stream).getVideoPath());
		// Exactly one setVideoPath call, made on the main thread.
		assertEquals("[true]", onMain.toString());
	}

	@Test
	public void aServerClosingBeforeTheStatedLengthFails() throws Exception {
		// Bound to loopback on an ephemeral port, with a backlog of one, for a single scripted
		// response.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = socket.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Reads request lines until the blank line that ends the headers.
					while (!in.readLine().isEmpty()) { }
					OutputStream out = s.getOutputStream();
					// Promises 100,000 bytes but sends only 1,000; leaving the try block closes
					// the socket early.
					out.write("HTTP/1.0 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: 100000\r\n\r\n".getBytes());
					out.write(new byte[1000]);
				} catch (Exception e) {
				}
			}).start();

			stream.start(new URL("http://127.0.0.1:" + socket.getLocalPort() + "/clip.mp4"));
			waitFor("onFailure The video");
		}
		// A short body ends in this message, and playback never starts.
		assertEquals("onFailure The video could not be played.", calls.get(calls.size() - 1));
		assertFalse(calls.toString(), calls.contains("startPlayer"));
	}

	@Test
	public void aCacheWithoutRoomFetchesNothing() throws Exception {
		server.put("/clip.mp4", "video/mp4", new byte[100000]);
		// 150,000 protected bytes under a 200,000-byte ceiling leave no room for 100,000 more
		activity.getSharedPreferences(Preferences.PREFS_NAME, 0).edit().putLong("maxCacheBytes", 200000).commit();
		// The _nodelete_ marker is one the sweep spares, as SweeperTest shows, so no room can be
		// freed.
		String kept = CacheFilePath.basePath(activity) + "/kept_nodelete_.mp4";
		Files.write(new File(kept).toPath(), new byte[150000]);
		CacheFilePath.storeContentSize(150000, kept);

		stream.start(new URL(server.url() + "/clip.mp4"));
		waitFor("onFailure The network");

		// Only the two failure callbacks appear, with no total or buffering report, and no file is
		// created.
		assertEquals("[onFailure null, onFailure The network connection was lost.]", calls.toString());
		assertFalse(new File(path).exists());
		assertTrue(new File(kept).exists());
	}
}
