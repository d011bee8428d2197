/*
 * Robolectric tests for the kidbook feature. KidbookDownloadActivity fetches a zip from the URL in
 * the kidbook.url system property, unpacks it under KIDBOOKS_LOCATION and starts KidbookActivity
 * with the folder name. KidbookActivity lays out paragraphs over page backgrounds and plays each
 * paragraph's sound in turn. The helpers build the book JSON and a PNG, read the texts off the
 * page view, advance the main looper past page fades, and sample the shadow media player's state
 * every 100 ms. waitFor is for work that finishes outside the looper: it polls in real time and
 * idles the looper between checks.
 */
package com.zalriria.android.kidbook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriria.android.R;
import com.zalriria.android.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KidbookTest {

	@After
	public void tearDown() {
		// Without this, one test's server address would stay set and reach the next test that
		// builds a download screen.
		System.clearProperty("kidbook.url");
	}

	private static String para(String text, String sound) {
		// Every paragraph gets the same styling: black at alpha 128 behind white text, font size
		// 20, and a 200 by 40 box at 10,10. The text and sound id are pasted in unescaped, so they
		// must not contain quotes.
		return "{\"sentence\":{\"text\":\"" + text + "\",\"attachment_id\":\"" + sound + "\"},"
				+ "\"background_color\":\"rgba(0, 0, 0, 128)\",\"color\":\"rgb(255, 255, 255)\","
				+ "\"font_size\":20,\"top\":10,\"left\":10,\"width\":200,\"height\":40}";
	}

	/** A two-page book: page 1 has two paragraphs, page 2 one, page 2's background and sound given. */
	private static String book(String bg2, String snd2) {
		// bg2 and snd2 are inserted raw, so a test can pass values such as ../../../secret.png
		// that point outside the book folder.
		return "{\"title\":\"Two\",\"pages\":[{\"background\":\"p1.png\",\"paragraphs\":["
				+ para("Once upon a time", "s1") + "," + para("there was a cat", "s2") + "]},"
				+ "{\"background\":\"" + bg2 + "\",\"paragraphs\":[" + para("The end", snd2) + "]}]}";
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 400x300 bitmap encoded as PNG gives a background that decodes, with no asset
		// file needed.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static List<String> pageTexts(KidbookActivity a) {
		List<String> texts = new ArrayList<String>();
		// Each paragraph is a ViewGroup child of the page whose first child is its TextView;
		// children that are not groups are skipped.
		ViewGroup page = (ViewGroup) a.findViewById(R.id.page);
		for (int i = 0; i < page.getChildCount(); i++) {
			View v = page.getChildAt(i);
			if (v instanceof ViewGroup) texts.add(((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString());
		}
		return texts;
	}

	private static void fade() {
		// 600 ms of looper time lets a page fade finish. open and every page turn below call this
		// before the page is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The player's states over ms, each change once; from the first STARTED when fromStart. */
	private static List<State> states(KidbookActivity a, int ms, boolean fromStart) {
		List<State> states = new ArrayList<State>();
		// One sample per 100 ms of looper time, so ms = 6500 gives 65 samples.
		for (int t = 0; t < ms; t += 100) {
			State now = shadowOf(a.mediaPlayer).getState();
			// While the list is empty, a sample is kept at once unless fromStart is set, which
			// makes it wait for STARTED. After that, a sample is kept only when it differs from
			// the last one. Samples of STARTED, STARTED, IDLE are recorded as STARTED, IDLE.
			if (states.isEmpty() ? !fromStart || now == State.STARTED : states.get(states.size() - 1) != now) states.add(now);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return states;
	}

	/** Files under a sounds/ folder this process holds open. */
	private static long openSounds() throws Exception {
		// Counts this process's open descriptors whose link target contains /sounds/. It relies on
		// Linux /proc. A descriptor that can't be read counts as not open.
		return Files.list(Paths.get("/proc/self/fd")).filter(fd -> {
			try { return Files.readSymbolicLink(fd).toString().contains("/sounds/"); } catch (Exception e) { return false; }
		}).count();
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls for up to 10 s of wall time. On timeout it returns quietly, so the assertion that
		// follows reports the failure.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static KidbookActivity open(Intent intent) {
		// setup() runs create, start and resume, and fade then lets the first page's fade-in
		// finish.
		KidbookActivity a = Robolectric.buildActivity(KidbookActivity.class, intent).setup().get();
		fade();
		return a;
	}

	@Test
	public void downloadsUnzipsOpensTurnsPlaysAndCloses() throws Exception {
		// Every sound reports a length of 2000 ms, so each paragraph plays for 2 s in the state
		// traces below.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(2000, 0));
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			// The book sits under one top folder. The extra entry ../escaped.txt checks that
			// unpacking keeps every entry inside the destination.
			String[] names = { "book/_book.json", "book/backgrounds/p1.png", "book/backgrounds/p2.png",
					"book/sounds/s1.wav", "book/sounds/s2.wav", "book/sounds/s3.wav", "../escaped.txt" };
			for (String name : names) {
				z.putNextEntry(new ZipEntry(name));
				// Content is chosen by extension. The sounds are 64 zero bytes, which is enough
				// because the media player is shadowed.
				z.write(name.endsWith(".json") ? book("p2.png", "s3").getBytes("UTF-8")
						: name.endsWith(".png") ? png() : new byte[64]);
			}
		}
		KidbookDownloadActivity d;
		try (TestServer server = new TestServer()) {
			server.put("/books/kidbook.zip", "application/zip", zip.toByteArray());
			System.setProperty("kidbook.url", server.url() + "/books/kidbook.zip");
			// started is an effectively final copy of d, so the lambda below can use it.
			KidbookDownloadActivity started = d = Robolectric.buildActivity(KidbookDownloadActivity.class).setup().get();
			d.findViewById(R.id.startBtn).performClick();
			// The download ends by starting KidbookActivity, so a queued start intent marks
			// completion.
			waitFor(() -> shadowOf(started).peekNextStartedActivity() != null);
			assertTrue(server.requests.contains("GET /books/kidbook.zip"));
		}
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog reached 100 and was then dismissed.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		File root = new File(KidbookDownloadActivity.KIDBOOKS_LOCATION);
		assertTrue(new File(root, "book/sounds/s3.wav").isFile());
		// If it were unpacked under its own name, ../escaped.txt would land beside the kidbooks
		// folder.
		assertFalse(new File(root.getParentFile(), "escaped.txt").exists());

		Intent intent = shadowOf(d).getNextStartedActivity();
		// The extra is the folder name relative to KIDBOOKS_LOCATION, here the zip's top folder.
		assertEquals("book", intent.getStringExtra("kidbookFolder"));
		KidbookActivity a = open(intent);
		assertEquals(List.of("Once upon a time", "there was a cat"), pageTexts(a));
		assertNotNull(((ImageView) a.findViewById(R.id.background)).getDrawable());
		// On the first page there is no way back, only forward.
		assertEquals(View.INVISIBLE, a.pageLeft.getVisibility());
		assertEquals(View.VISIBLE, a.pageRight.getVisibility());
		// The paragraph keeps its rgba background; across it is scaled by the width's factor.
		RelativeLayout holder = (RelativeLayout) ((ViewGroup) a.findViewById(R.id.page)).getChildAt(1);
		assertEquals(Color.argb(128, 0, 0, 0), ((ColorDrawable) holder.getChildAt(0).getBackground()).getColor());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.getLayoutParams();
		assertEquals(Math.round(10 * a.scaleWidth), lp.leftMargin);
		// The width is the scaled 200 plus 25 px. With scaleWidth 1.5 that is 300 + 25 = 325.
		assertEquals(Math.round(200 * a.scaleWidth) + 25, lp.width);
		// Measuring and playing the sounds leaves no sound file open.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, openSounds());

		// After the fade in, s1 plays for 2 s, then after a 1 s pause s2, then nothing.
		assertEquals(List.of(State.STARTED, State.IDLE, State.STARTED, State.IDLE), states(a, 6500, true));

		// Turns the page to page 2, which has a single paragraph and so a single text.
		a.pageRight.performClick();
		fade();
		assertEquals(List.of("The end"), pageTexts(a));
		assertEquals(View.VISIBLE, a.pageLeft.getVisibility());
		assertEquals(View.INVISIBLE, a.pageRight.getVisibility());
		a.pageLeft.performClick();
		fade();
		assertEquals(List.of("Once upon a time", "there was a cat"), pageTexts(a));
		assertEquals(View.INVISIBLE, a.pageLeft.getVisibility());
		// Turning the page while s1 plays stops it and drops s2: only page 2's s3 plays then.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		// 1000 ms after the page fades in, s1 is still inside its 2 s.
		assertEquals(State.STARTED, shadowOf(a.mediaPlayer).getState());
		a.pageRight.performClick();
		// fromStart is false, so the first sample is kept: IDLE, right after the turn stops s1.
		// Then s3 plays its 2 s and stops.
		assertEquals(List.of(State.IDLE, State.STARTED, State.IDLE), states(a, 6000, false));

		// The back control wraps its button, and clicking the inner mButton finishes the activity.
		a.mBackButton.mButton.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void pathsLeavingTheBookFolderAreRefused() throws Exception {
		File root = new File(KidbookDownloadActivity.KIDBOOKS_LOCATION);
		// In one book page 2's background climbs out of the folder, in the other page 2's sound
		// does. Either way only page 1 should load.
		String[][] books = { { "../../../secret.png", "s3" }, { "p2.png", "../../../secret" } };
		for (int i = 0; i < books.length; i++) {
			String[] b = books[i];
			File folder = new File(root, "bad" + i);
			// The book is written straight to disk, so this test needs no server or download.
			new File(folder, "backgrounds").mkdirs();
			Files.write(new File(folder, "backgrounds/p1.png").toPath(), png());
			Files.write(new File(folder, "backgrounds/p2.png").toPath(), png());
			Files.write(new File(folder, "_book.json").toPath(), book(b[0], b[1]).getBytes("UTF-8"));
			KidbookActivity a = open(new Intent().putExtra("kidbookFolder", folder.getName()));
			assertEquals(1, a.kidbook.getPageLength());
			assertEquals(List.of("Once upon a time", "there was a cat"), pageTexts(a));
			// With only one page there is no forward arrow.
			assertEquals(View.INVISIBLE, a.pageRight.getVisibility());
		}
	}

	@Test
	public void noBookOrAFailedDownloadIsLeftOrReported() throws Exception {
		// No book folder given, or none there: the book screen closes.
		assertTrue(open(new Intent().putExtra("other", "x")).isFinishing());
		// A folder name that doesn't exist also closes the screen.
		assertTrue(open(new Intent().putExtra("kidbookFolder", "nosuchbook")).isFinishing());
		// The server has no book: the failure is shown and nothing is opened.
		KidbookDownloadActivity d;
		// Nothing is put on this server, so the request for the zip fails.
		try (TestServer server = new TestServer()) {
			System.setProperty("kidbook.url", server.url() + "/books/kidbook.zip");
			d = Robolectric.buildActivity(KidbookDownloadActivity.class).setup().get();
			d.findViewById(R.id.startBtn).performClick();
			// The toast is the only visible sign of the failure, so the test waits for it.
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed"));
		// No KidbookActivity start was queued.
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
