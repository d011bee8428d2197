/*
 * Tests Sweeper on the cache base directory. Media files get matching .size companions via
 * CacheFilePath.storeContentSize, and their modification times are set to fix the age order.
 * Sorted directory listings are then compared as strings. The tests cover the maxCacheBytes
 * ceiling, oldest-first sweeping that spares _nodelete_ names, removal of files whose size does
 * not match, and renaming .mp4 to .mp4-pr and back.
 */
package com.zalriria.android.cache;

import static org.junit.Assert.*;

import android.content.Context;

import com.zalriria.android.preferences.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SweeperTest {
	private Context context;
	private String base;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		base = CacheFilePath.basePath(context);
	}

	private File file(String name, int length, long mtime) throws Exception {
		File f = new File(base, name);
		Files.write(f.toPath(), new byte[length]);
		f.setLastModified(mtime);
		return f;
	}

	/** name.mp4 of length bytes and its size file, written a second before it, holding size. */
	private void media(String name, int length, int size, long mtime) throws Exception {
		file(name + ".mp4", length, mtime);
		CacheFilePath.storeContentSize(size, base + "/" + name + ".mp4");
		new File(base, name + ".size").setLastModified(mtime - 1000);
	}

	private String names() {
		String[] names = new File(base).list();
		// File.list returns names in no fixed order, so they are sorted before comparing.
		Arrays.sort(names);
		return Arrays.toString(names);
	}

	private void ceiling(long bytes) {
		context.getSharedPreferences(Preferences.PREFS_NAME, Context.MODE_PRIVATE).edit().putLong("maxCacheBytes", bytes).commit();
	}

	@Test
	public void sweepsOldestFirstAndKeepsProtectedFiles() throws Exception {
		ceiling(100 * 1024); // too small: the default ceiling stays
		// With an empty cache, one billion bytes still fits under the default ceiling.
		assertTrue(new Sweeper(context).haveRoom(1000000000L));

		ceiling(200000);
		long t = 1600000000000L;
		media("old_nodelete_", 50000, 50000, t);
		media("a", 50000, 50000, t + 10000);
		media("b", 50000, 50000, t + 20000);
		media("c", 40000, 40000, t + 30000);
		// Free room is 200,000 − 190,000 − 4 × 5 = 9,980 bytes, hence the boundary between the two
		// calls below.
		Sweeper sweeper = new Sweeper(context);
		// 190,000 media bytes and four 5-byte size files under a 200,000 ceiling
		assertTrue(sweeper.haveRoom(9980));
		assertFalse(sweeper.haveRoom(9981));

		// All that may go frees 150,000: not enough, and nothing is deleted.
		assertFalse(sweeper.sweep(300000));
		// Four media files plus four size files, all still present.
		assertEquals(8, new File(base).list().length);

		// The protected files are older, yet a's two files go first.
		assertTrue(sweeper.sweep(50000));
		// sweep(50000) removes only a.mp4 and a.size, the oldest pair that is not protected.
		assertEquals("[b.mp4, b.size, c.mp4, c.size, old_nodelete_.mp4, old_nodelete_.size]", names());
		assertTrue(sweeper.haveRoom(50000));

		// clearCache removes every file except the protected pair.
		assertTrue(sweeper.clearCache());
		assertEquals("[old_nodelete_.mp4, old_nodelete_.size]", names());

		// Without protection the same files can go.
		assertTrue(sweeper.sweepNoProtect(200000));
		assertEquals("[]", names());
	}

	@Test
	public void clearPartialFilesDropsMediaWithoutMatchingSize() throws Exception {
		long t = 1600000000000L;
		media("whole", 10, 10, t);
		media("short", 5, 10, t);
		file("orphan.mp4", 10, t);
		media("hidden", 10, 10, t);
		new File(base, "hidden.mp4").renameTo(new File(base, "hidden.mp4-pr"));
		file("lost.mp4-pr", 10, t);
		file("notes.txt", 10, t);

		// Expected result: whole stays; short is removed because it holds 5 of its stated 10
		// bytes; orphan.mp4 and lost.mp4-pr are removed for lacking size files; hidden.mp4-pr
		// stays with its size file; notes.txt stays because it is not media.
		new Sweeper(context).clearPartialFiles();

		assertEquals("[hidden.mp4-pr, hidden.size, notes.txt, whole.mp4, whole.size]", names());
	}

	@Test
	public void hidesAndUnhidesMedia() throws Exception {
		long t = 1600000000000L;
		media("a", 10, 10, t);
		file("b.mp4-pr", 10, t);
		Sweeper sweeper = new Sweeper(context);

		sweeper.hideFileExtensions();
		// Only a.mp4 is renamed; the file already ending in -pr is left as it is.
		assertEquals("[a.mp4-pr, a.size, b.mp4-pr]", names());
		// A hidden name is still matched to its size file.
		assertTrue(new CacheFilePath(context).correctSizeAbsPath(base + "/a.mp4-pr"));

		// unhideOneFile accepts either the plain path or the -pr path.
		sweeper.unhideOneFile(base + "/a.mp4");
		sweeper.unhideOneFile(base + "/b.mp4-pr");
		assertEquals("[a.mp4, a.size, b.mp4]", names());
	}
}
