/*
 * Tests the ParentButton and BackButton overlays on PlaygroundActivity: where each is attached,
 * that clicks reach the delegate, and that releasing a button removes it and recycles its own
 * bitmaps but not the image another button shows. PlaygroundActivity.mPrefs is static, so the
 * network speed stored in one step holds for the later steps of a test.
 */
package com.zalriria.android.backbutton;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zalriria.android.playground.PlaygroundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {

	@Test
	public void parentButtonShowsTopRightOnlyWithANetworkAndReportsClicks() {
		PlaygroundActivity a = Robolectric.buildActivity(PlaygroundActivity.class).setup().get();
		RelativeLayout screen = (RelativeLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		int children = screen.getChildCount();
		ParentButton pb = new ParentButton(a);
		View[] clicked = {null};
		pb.setDelegate(v -> clicked[0] = v);

		// A ParentButton is expected only once a network speed other than "none" is stored; until
		// then apply() adds nothing to the screen.
		pb.apply(screen); // no network speed stored yet
		PlaygroundActivity.mPrefs.networkSpeed("none");
		pb.apply(screen);
		assertNull(pb.mButton);
		assertEquals(children, screen.getChildCount());

		PlaygroundActivity.mPrefs.networkSpeed("WIFI");
		pb.apply(screen);
		assertSame(screen, pb.mButton.getParent());
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) pb.mButton.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		// 470 / 3 × 0.22 + 10 is 44.32 with integer division and about 44.47 without, so the width
		// is 44 either way.
		assertEquals(44, p.width); // 470 / 3 * 0.22 + 10
		pb.mButton.performClick();
		assertSame(pb.mButton, clicked[0]);
	}

	@Test
	public void backButtonOnEachBaseReportsClicksAndReleaseRemovesIt() {
		PlaygroundActivity a = Robolectric.buildActivity(PlaygroundActivity.class).setup().get();
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		View[] bases = {new LinearLayout(a), new FrameLayout(a), new RelativeLayout(a), new WebView(a), new VideoView(a)};
		int[] backs = {0};
		for (View base : bases) {
			content.addView(base);
			BackButton bb = new BackButton(a);
			bb.setDelegate(() -> backs[0]++);
			// Each base goes to the apply overload of its own type; VideoView, which is not a
			// ViewGroup, takes the last branch.
			if (base instanceof LinearLayout) bb.apply((LinearLayout) base);
			else if (base instanceof FrameLayout) bb.apply((FrameLayout) base);
			else if (base instanceof RelativeLayout) bb.apply((RelativeLayout) base);
			else if (base instanceof WebView) bb.apply((WebView) base);
			else bb.apply((VideoView) base);
			// WebView is itself a ViewGroup on Android, which is why the expected parent below
			// names it apart from the other groups.
			View button = bb.mButton;
			// A WebView or VideoView gets the button as an overlay on the activity's content.
			assertSame(base instanceof ViewGroup && !(base instanceof WebView) ? base : content, button.getParent());
			button.performClick();
			// The pressed bitmap is taken before release(), which is expected to recycle it.
			Bitmap pressed = bb.mBitmaps[0];
			bb.release();
			assertNull(base + "", button.getParent());
			assertTrue(pressed.isRecycled());
		}
		assertEquals(bases.length, backs[0]);
	}

	/**
	 * The image a button shows when enabled, unpressed and unfocused, looked up without the
	 * fallback that SDK 21 added: releases 16 to 20 (the app's minSdk is 16) have none.
	 */
	static Bitmap shown(Button b) {
		StateListDrawable states = (StateListDrawable) b.getBackground();
		// Looks up the entry that a state set of enabled alone selects, and fails if the list has
		// no such entry.
		int at = states.findStateDrawableIndex(new int[] {android.R.attr.state_enabled});
		assertTrue("no entry for a button at rest", at >= 0);
		return ((BitmapDrawable) states.getStateDrawable(at)).getBitmap();
	}

	@Test
	public void buttonsShowAnImageAtRestAndKeepItWhenAnotherIsReleased() {
		PlaygroundActivity a = Robolectric.buildActivity(PlaygroundActivity.class).setup().get();
		RelativeLayout screen = (RelativeLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		PlaygroundActivity.mPrefs.networkSpeed("WIFI");
		ParentButton first = new ParentButton(a), second = new ParentButton(a);
		first.apply(screen);
		second.apply(screen);
		// Two ParentButtons on one screen: releasing the first must leave the image at rest on the
		// second unrecycled, and applying the first again must give it a live one.
		first.release();
		assertFalse(shown(second.mButton).isRecycled());
		first.apply(screen); // applied again after its release
		assertFalse(shown(first.mButton).isRecycled());

		BackButton back = new BackButton(a), other = new BackButton(a);
		back.apply(screen);
		other.apply(new LinearLayout(a));
		// The same check for BackButton, with the second button on another layout.
		back.release();
		assertFalse(shown(other.mButton).isRecycled());
		back.apply(screen);
		assertFalse(shown(back.mButton).isRecycled());
	}
}
