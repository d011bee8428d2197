/*
 * Checks that ResourceFetcher decodes a drawable resource with a sample factor and without one;
 * the expected sizes are 24 pixels wide with factor 4 and 96 high with the default call.
 */
package android.zalriria;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;

import com.zalriria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceFetcherTest {
	@Test
	public void decodesAResourceAtTheSampleFactor() {
		ResourceFetcher fetcher = new ResourceFetcher(RuntimeEnvironment.getApplication());
		assertEquals(24, ((BitmapDrawable) fetcher.getResourceDrawable(R.drawable.logo, 4)).getBitmap().getWidth());
		assertEquals(96, ((BitmapDrawable) fetcher.getResourceDrawable(R.drawable.logo)).getBitmap().getHeight());
	}
}
