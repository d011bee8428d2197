/*
 * Tests BitmapManager's static registry of bitmaps by name: lookups ignore case while nameOf keeps
 * the registered spelling, registering over a name recycles the bitmap it held unless that one is
 * protected, the three-argument register with false keeps duplicate entries, and release()
 * recycles every entry but the protected ones.
 */
package com.zalriria.android.bitmaps;

import static com.zalriria.android.bitmaps.BitmapManager.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BitmapManagerTest {

	static Bitmap bm() { return Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888); }

	@Test
	public void registerOverwriteFindAndRecycleByBitmapOrName() {
		Bitmap a = bm(), a2 = bm(), b = bm();
		registerBitmap("Tile", a);
		assertSame(a, findByName("tile"));
		assertEquals("Tile", nameOf(a));
		registerBitmap("TILE", a2); // overwrites: the old bitmap is recycled
		assertTrue(a.isRecycled());
		assertEquals(0, contains(a));
		assertSame(a2, findByName("tile"));

		protectBitmap(a2);
		// While a2 is protected, writing over its name throws and recycling it is ignored.
		try { registerOrUpdateByName("tile", b); fail(); } catch (RuntimeException expected) { }
		try { registerBitmap("tile", b); fail(); } catch (RuntimeException expected) { }
		recycleBitmap(a2);
		assertFalse(a2.isRecycled());
		unProtectBitmap(a2);
		registerOrUpdateByName("tile", b);
		assertTrue(a2.isRecycled());
		assertSame(b, findByName("tile"));

		// One bitmap under three names: by bitmap, one copy or all.
		Bitmap c = bm();
		registerBitmap("c1", c, false);
		registerBitmap("c2", c, false);
		registerBitmap("c3", c, false);
		recycleBitmap(c);
		// recycleBitmap removes one of the three entries, and c1 still names the bitmap.
		assertEquals(2, contains(c));
		assertEquals("c1", nameOf(c));
		recycleBitmapAllCopies(c);
		assertEquals(0, contains(c));

		// One name for two bitmaps: by name, the latest copy or all.
		Bitmap d1 = bm(), d2 = bm(), d3 = bm();
		registerBitmap("dup", d1, false);
		registerBitmap("dup", d2, false);
		// By name, the latest registration d2 goes and the earlier d1 stays findable.
		recycleByName("dup");
		assertTrue(d2.isRecycled());
		assertSame(d1, findByName("dup"));
		registerBitmap("dup", d3, false);
		recycleByNameAllCopies("dup");
		assertTrue(d1.isRecycled() && d3.isRecycled());
		assertNull(findByName("dup"));

		// The same bitmap again under its own name, as a view's background registered twice.
		Bitmap bg = bm();
		registerBitmap("bg", bg);
		// Registering a bitmap again under its own name, in any case, keeps the single entry and
		// does not recycle it.
		registerBitmap("BG", bg);
		registerOrUpdateByName("bg", bg);
		assertFalse(bg.isRecycled());
		assertEquals(1, contains(bg));
		assertSame(bg, findByName("bg"));
		recycleByName("bg");
		assertNull(findByName("bg"));

		Bitmap loose = bm();
		recycleBitmap(loose); // not registered: recycled at once
		assertTrue(loose.isRecycled());
	}

	@Test
	public void releaseKeepsProtectedBitmapsAndDumpTellsSizes() {
		Bitmap kept = bm(), dropped = bm(), twice = bm();
		registerBitmap("kept", kept);
		protectBitmap(kept);
		registerBitmap("dropped", dropped);
		registerBitmap("twice1", twice);
		registerBitmap("twice2", twice);
		recycleBitmap(twice); // leaves one entry holding a recycled bitmap

		showAllDebug = true;
		// showAllDebug is static, so it is reset in finally even when the dump throws.
		try {
			dumpBitmaps();
		} finally {
			showAllDebug = false;
		}
		String log = ShadowLog.getLogsForTag("DEBUG -- BitmapManager").toString();
		// A 64 × 64 ARGB_8888 bitmap takes 64 × 64 × 4 = 16384 bytes, logged as Size [16]; the
		// recycled one logs 0.
		assertTrue(log, log.contains("[kept]  [" + kept + "]  Recycled [false] Size [16]  PROTECTED"));
		assertTrue(log, log.contains("[dropped]  [" + dropped + "]  Recycled [false] Size [16]"));
		assertTrue(log, log.contains("[twice1]  [" + twice + "]  Recycled [true] Size [0]"));

		// release() is expected to drop the entry holding the already recycled bitmap as well.
		release();
		assertFalse(kept.isRecycled());
		assertSame(kept, findByName("kept"));
		assertTrue(dropped.isRecycled());
		assertNull(findByName("dropped"));
		assertNull(findByName("twice1"));
		// Unprotects and recycles kept so the static registry does not carry it into other tests.
		unProtectBitmap(kept);
		recycleBitmap(kept);
	}
}
