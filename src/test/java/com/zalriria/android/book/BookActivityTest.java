/*
 * Drives BookActivity against a local TestServer serving a JSON feed at /reader/book_data/ID.json:
 * pages with a background and paragraphs that each have a sound, plus a map of words to sounds.
 * The tests check that paragraph boxes are laid out over the background, that narration plays
 * paragraph after paragraph with a moving highlight, that a tapped word plays its stored sound,
 * that the arrows page through, that a second opening works from stored files once the server is
 * gone, and that a missing id, pages or background closes the activity.
 */
package com.zalriria.android.book;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriria.android.R;
import com.zalriria.android.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {
	TestServer server;

	@Before
	public void setUp() throws Exception {
		// Every sound lasts 400 ms of the shadow player's time, so a paragraph's narration ends
		// within the test's looper steps.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(400, 0));
		// As on a device, a call in the wrong state throws.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		server = new TestServer();
		// Points the book feed at this test's server; cleared in tearDown so later tests see no
		// leftover value.
		System.setProperty("books.base.url", server.url());
	}

	@After
	public void tearDown() {
		System.clearProperty("books.base.url");
		server.close();
	}

	@Test
	public void readsBookOnlineThenOffline() throws Exception {
		String u = server.url();
		server.put("/bg0.png", "image/png", png(Color.BLUE)).put("/bg1.png", "image/png", png(Color.YELLOW));
		for (String s : new String[] { "a", "b", "c", "d", "cat" })
			server.put("/" + s + ".mp3", "audio/mpeg", s.getBytes());
		// The feed is written with single quotes and turned into JSON by swapping them for double
		// quotes; the texts contain none.
		server.put("/reader/book_data/7.json", "application/json", ("{'id':'7','all_words':{'cat':'" + u + "/cat.mp3'},'pages':["
				+ page(0, "The cat sat.", "A dog ran by.", "a", "b") + "," + page(1, "Page two here.", "The end.", "c", "d") + "]}").replace('\'', '"').getBytes());

		// The id is read out of a query that carries other parameters too.
		BookActivity book = open("x?book_id=7&y=1");
		String dir = Environment.getExternalStorageDirectory() + "/zalriria/.data/books/7";
		assertEquals(List.of("The cat sat.", "A dog ran by."), texts(book));
		// 160x120 background on a 320x470 screen: scale 2. The first box sits at (top 10, left 5),
		// 60x20, white at half alpha, red text.
		View holder = book.backImgLayout.getChildAt(0);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.getLayoutParams();
		// Top 10 at scale 2 gives 20; the width 140 and height 60 are each 20 more than the scaled
		// 120 and 40.
		assertArrayEquals(new int[] { 20, 110, 140, 60 }, new int[] { lp.topMargin, lp.leftMargin, lp.width, lp.height });
		// An alpha of 0.5 comes out as 128 of 255.
		assertEquals(Color.argb(128, 255, 255, 255), ((android.graphics.drawable.ColorDrawable) holder.getBackground()).getColor());
		assertEquals(Color.RED, ((TextView) ((ViewGroup) holder).getChildAt(0)).getCurrentTextColor());
		// The first page shows no left arrow and a right one.
		assertArrows(book, View.INVISIBLE, View.VISIBLE);

		// Narration: paragraph 0's sound with the highlight moving along it, then paragraph 1's.
		List<String> seen = new ArrayList<String>();
		// At most 150 steps of 10 ms, 1.5 s of looper time, stopping once at least three states
		// are seen and narration is back on paragraph 0 with nothing playing. Each state
		// "paragraph:highlight" is recorded the first time it is seen while playing, with any
		// highlight start after 0 folded into "moved".
		for (int t = 0; t < 150 && !(seen.size() > 2 && book.currentSound == 0 && !book.soundPlaying); t++) {
			int hl = highlight(book.spa.get(book.currentSound));
			String step = book.currentSound + ":" + (hl > 0 ? "moved" : hl);
			if (book.soundPlaying && !seen.contains(step)) {
				// Paragraph n is expected to play sound_n stored under page_0/paragraph_n.
				assertEquals(DataSource.toDataSource(dir + "/pages/page_0/paragraph_" + book.currentSound + "/sound_" + book.currentSound + ".mp3"),
						shadowOf(book.mediaPlayer).getDataSource());
				seen.add(step);
			}
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertEquals(List.of("0:0", "0:moved", "1:0", "1:moved"), seen);
		assertEquals(0, book.currentSound);
		// The second box is opaque (alpha 1), and so is its colour where the highlight ends.
		assertEquals(Color.WHITE, ((android.graphics.drawable.ColorDrawable) book.backImgLayout.getChildAt(1).getBackground()).getColor());
		Spannable second = book.spa.get(1);
		List<Integer> ends = new ArrayList<Integer>();
		// The spans over the last character; one of them is expected to carry the box's own white.
		for (BackgroundColorSpan span : second.getSpans(second.length() - 1, second.length(), BackgroundColorSpan.class))
			ends.add(span.getBackgroundColor());
		assertTrue(ends.toString(), ends.contains(Color.WHITE));

		// Tapping a word plays its own sound once it is stored.
		File cat = new File(dir + "/AllWords/cat/cat.mp3");
		// The word sound is stored in the background, so the test waits for the file before
		// tapping.
		waitFor(cat::exists);
		tap(book, "cat");
		assertEquals(DataSource.toDataSource(cat.getPath()), shadowOf(book.mWordPlayer).getDataSource());
		assertTrue(book.mWordPlayer.isPlaying());

		// Paging right and back swaps the texts and flips which arrow shows.
		book.mLRArrows.findViewById(R.id.rightButton).performClick();
		assertEquals(List.of("Page two here.", "The end."), texts(book));
		assertArrows(book, View.VISIBLE, View.INVISIBLE);
		book.mLRArrows.findViewById(R.id.leftButton).performClick();
		assertEquals(List.of("The cat sat.", "A dog ran by."), texts(book));
		assertArrows(book, View.INVISIBLE, View.VISIBLE);
		// Clicks each Button held directly in mLayout; together they are expected to close the
		// book.
		for (int i = 0; i < book.mLayout.getChildCount(); i++)
			if (book.mLayout.getChildAt(i) instanceof Button)
				book.mLayout.getChildAt(i).performClick();
		assertTrue(book.isFinishing());

		// Offline: the server is down, so the stored feed and the stored backgrounds are read.
		server.close();
		BookActivity offline = open("book_id=7");
		assertEquals(List.of("The cat sat.", "A dog ran by."), texts(offline));
		assertFalse(offline.isFinishing());
	}

	@Test
	public void closesWithoutIdFeedOrBackground() throws Exception {
		// No id: a toast, the activity finishes and fetches nothing.
		BookActivity none = Robolectric.buildActivity(BookActivity.class, new Intent()).setup().get();
		assertTrue(ShadowToast.showedToast("[Error reading book id]"));
		assertTrue(none.isFinishing());
		assertTrue(server.requests.isEmpty());

		// A feed with no pages is expected to raise the book-data error toast.
		server.put("/reader/book_data/8.json", "application/json", "{\"pages\":[]}".getBytes());
		BookActivity bad = Robolectric.buildActivity(BookActivity.class, new Intent().putExtra("URI", "book_id=8")).setup().get();
		waitFor(() -> ShadowToast.showedToast("[Error reading book data]"));
		assertTrue(bad.isFinishing());

		// A background that can neither be fetched nor found on disk closes the book.
		server.put("/reader/book_data/9.json", "application/json", ("{'id':'9','pages':[" + page(0, "A", "B", "a", "b") + "]}").replace('\'', '"').getBytes());
		// This test's server has no /bg0.png.
		BookActivity noBg = Robolectric.buildActivity(BookActivity.class, new Intent().putExtra("URI", "book_id=9")).setup().get();
		waitFor(noBg::isFinishing);
	}

	@Test
	public void showsPageBeforeSoundsAreStored() throws Exception {
		// Neither sound is on the server, so the narration and the tapped word find no file.
		server.put("/bg0.png", "image/png", png(Color.BLUE)).put("/reader/book_data/5.json", "application/json",
				("{'id':'5','all_words':{'cat':'" + server.url() + "/cat.mp3'},'pages':[" + page(0, "The cat sat.", "A dog ran by.", "a", "b") + "]}").replace('\'', '"').getBytes());
		String dir = Environment.getExternalStorageDirectory() + "/zalriria/.data/books/5";
		// Makes the shadow player throw FileNotFoundException when given either path, as for a
		// file never stored.
		for (String path : new String[] { "/pages/page_0/paragraph_0/sound_0.mp3", "/AllWords/cat/cat.mp3" })
			ShadowMediaPlayer.addException(DataSource.toDataSource(dir + path), new FileNotFoundException(dir + path));
		BookActivity book = open("book_id=5");
		shadowOf(getMainLooper()).idle();
		assertEquals(List.of("The cat sat.", "A dog ran by."), texts(book));
		tap(book, "cat");
		// A word whose sound cannot be played leaves the book open.
		assertFalse(book.isFinishing());
	}

	/**
	 * Finds the clickable span over the word in paragraph 0 and clicks it with that paragraph's
	 * TextView as the view, then runs what the click posted.
	 */
	private static void tap(BookActivity book, String word) {
		Spannable first = book.spa.get(0);
		for (ClickableSpan span : first.getSpans(0, first.length(), ClickableSpan.class))
			if (first.subSequence(first.getSpanStart(span), first.getSpanEnd(span)).toString().equals(word))
				span.onClick(((ViewGroup) book.backImgLayout.getChildAt(0)).getChildAt(0));
		shadowOf(getMainLooper()).idle();
	}

	private BookActivity open(String uri) throws Exception {
		BookActivity book = Robolectric.buildActivity(BookActivity.class, new Intent().putExtra("URI", uri)).setup().get();
		// Returns once a paragraph box is shown or the book has closed, so a book that closes does
		// not wait out the limit.
		waitFor(() -> book.backImgLayout.getChildCount() > 0 || book.isFinishing());
		return book;
	}

	private String page(int order, String p0, String p1, String s0, String s1) {
		// A page with two paragraphs at top 10 and 60: the first red on half-transparent white,
		// the second blue on opaque white, with sounds named by s0 and s1.
		return "{'order':'" + order + "','background':'" + server.url() + "/bg" + order + ".png','paragraphs':["
				+ para(p0, s0, 10, "255, 0, 0", "0.5") + "," + para(p1, s1, 60, "0, 0, 255", "1") + "]}";
	}

	private String para(String text, String sound, int top, String rgb, String alpha) {
		return "{'text':'" + text + "','sound':'" + server.url() + "/" + sound + ".mp3','background_color':'rgba(255, 255, 255, " + alpha + ")',"
				+ "'color':'rgb(" + rgb + ")','font_family':'arial','font_size':12,'line_height':2,'format':'left','top':" + top
				+ ",'left':5,'width':60,'height':20}";
	}

	private static byte[] png(int color) {
		// A 160 × 120 PNG of one colour, the background size the layout numbers above rest on.
		Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The start of the moving highlight (black background) in the paragraph, or -1. */
	private static int highlight(Spannable text) {
		for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class))
			if (span.getBackgroundColor() == 0xFF000000)
				return text.getSpanStart(span);
		return -1;
	}

	private static List<String> texts(BookActivity book) {
		List<String> texts = new ArrayList<String>();
		// Each box holds the paragraph's TextView as its first child.
		for (int i = 0; i < book.backImgLayout.getChildCount(); i++)
			texts.add(((TextView) ((ViewGroup) book.backImgLayout.getChildAt(i)).getChildAt(0)).getText().toString());
		return texts;
	}

	private static void assertArrows(BookActivity book, int left, int right) {
		assertEquals(left, book.mLRArrows.findViewById(R.id.leftButton).getVisibility());
		assertEquals(right, book.mLRArrows.findViewById(R.id.rightButton).getVisibility());
	}

	/**
	 * Waits up to 10 s of real time, idling the main looper each round so that results posted from
	 * background work are handled.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
