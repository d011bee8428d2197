/*
 * Robolectric test of PlaygroundActivity's screen. The activity is started through
 * WorkerActivityLauncher, as the app does, and the test then checks the static screen fields, the
 * pager, the spinner, the full-screen flag, and the logo's bitmap and placement. The logo is
 * expected as the last child of the root RelativeLayout. A second launch under wide xlarge
 * landscape qualifiers checks the other sizing rule. Each launch overwrites static fields such as
 * mScreenDimensions, so after the second launch they read the wide screen.
 */
package com.zalriria.android.playground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalriria.android.R;
import com.zalriria.android.bitmaps.BitmapManager;
import com.zalriria.android.initialization.WorkerActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundActivityTest {

	/** Starts the playground the way the app does: the worker launcher's intent for a state. */
	static PlaygroundActivity launch(int state) {
		// Any set-up activity can serve as the context whose startActivity the shadow records.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new WorkerActivityLauncher(from).resumeWorkerActivity(state);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails if the state leads to some other activity.
		assertEquals(PlaygroundActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PlaygroundActivity.class, intent).setup().get();
	}

	static RelativeLayout screen(Activity a) {
		// The layout's root view is the first child of the window's content frame.
		return (RelativeLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void playgroundShowsLogoSpinnerAndPagerFullScreen() {
		PlaygroundActivity a = launch(WorkerActivityLauncher.APP_STATE_NEW_PLAYGROUND);
		assertNotNull(PlaygroundActivity.mPrefs);
		// These match Robolectric's default w320dp-h470dp mdpi qualifiers.
		assertEquals(320, PlaygroundActivity.mScreenDimensions.mScreenWidth);
		assertEquals(470, PlaygroundActivity.mScreenDimensions.mScreenHeight);
		assertEquals(160, PlaygroundActivity.mScreenDensity);
		RelativeLayout layout = screen(a);
		assertTrue(layout.findViewById(R.id.pager) instanceof ViewPager);
		assertNotNull(layout.findViewById(R.id.playgroundSpinnerAnimation));
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// The logo is added last, so it sits on top of the pager and spinner.
		ImageView logo = (ImageView) layout.getChildAt(layout.getChildCount() - 1);
		assertSame(BitmapManager.findByName("PlaygroundBackground_Logo"), ((BitmapDrawable) logo.getDrawable()).getBitmap());
		// A protected bitmap is one the registry keeps, which is why the second screen can reuse
		// it.
		assertTrue(BitmapManager.isProtected(((BitmapDrawable) logo.getDrawable()).getBitmap()));
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) logo.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals(44, p.height); // 470 / 10.5 on a screen narrower than 1024
		// The negative margin pulls the logo partly past the left edge.
		assertEquals(-40, p.leftMargin);

		// A wide xlarge landscape screen: height / 10, and the page_size tag narrows the margin.
		// The logo is taken from the registry, not decoded again.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-land-mdpi");
		// APP_STATE_LEAVE_IT_ALONE still leads to the playground, as the class check inside launch
		// confirms.
		PlaygroundActivity wide = launch(WorkerActivityLauncher.APP_STATE_LEAVE_IT_ALONE);
		ImageView logo2 = (ImageView) screen(wide).getChildAt(screen(wide).getChildCount() - 1);
		p = (RelativeLayout.LayoutParams) logo2.getLayoutParams();
		// This reads the static height after the wide launch, so it is the xlarge screen's height
		// divided by 10.
		assertEquals(PlaygroundActivity.mScreenDimensions.mScreenHeight / 10, p.height);
		assertEquals(-25, p.leftMargin);
		assertSame(((BitmapDrawable) logo.getDrawable()).getBitmap(), ((BitmapDrawable) logo2.getDrawable()).getBitmap());
	}
}
