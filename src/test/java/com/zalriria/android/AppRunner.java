package com.zalriria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * The start: runs the app on its host (Robolectric). Starts the activity named by -Drun.activity
 * (LauncherActivity by default) with the extras of -Drun.extras (key=value,key=value), lets the
 * main looper and background work run for -Drun.seconds, clicks the views whose ids -Drun.click
 * names (id,id), then follows each activity it starts.
 * For each activity it prints the class, the texts on screen and its result, and saves a PNG
 * under target/. Not part of the plain test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void run() throws Exception {
		// The host's part: Robolectric's MediaPlayer plays any file for one second.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new MediaInfo(1000, 0));
		// -Drun.storage=DIR keeps the device's storage in DIR, so that a later run finds what this one stored.
		if (System.getProperty("run.storage") != null)
			ShadowEnvironment.setExternalStorageDirectory(new File(System.getProperty("run.storage")).getAbsoluteFile().toPath());
		String name = System.getProperty("run.activity", "com.zalriria.android.launch.LauncherActivity");
		long seconds = Long.parseLong(System.getProperty("run.seconds", "3"));
		Intent intent = new Intent(Intent.ACTION_MAIN);
		for (String pair : System.getProperty("run.extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
		}
		for (int step = 1; intent != null && step <= 5; step++) {
			Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
			intent.setClassName("com.zalriria.android", name);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			settle(seconds);
			System.out.println("=== " + step + ": " + name);
			show(activity, "run-" + step + "-" + cls.getSimpleName());
			for (String click : System.getProperty("run.click", "").split(",")) {
				View view = click.isEmpty() ? null : activity.findViewById(activity.getResources().getIdentifier(click, "id", "com.zalriria.android"));
				if (view == null || !view.isShown()) continue;
				System.out.println("--- click " + click);
				view.performClick();
				settle(seconds);
				show(activity, "run-" + step + "-" + cls.getSimpleName() + "-" + click);
			}
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				System.out.println("  starts: " + intent + " " + intent.getExtras());
				name = intent.getComponent().getClassName();
			}
		}
	}

	/** Prints the activity's texts, toast and result, and saves its screenshot as target/NAME.png. */
	private static void show(Activity activity, String name) throws Exception {
		printTexts(activity.getWindow().getDecorView());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		Intent result = shadowOf(activity).getResultIntent();
		System.out.println("  finishing: " + activity.isFinishing() + "  result: "
				+ shadowOf(activity).getResultCode() + (result == null ? "" : " " + result + " " + result.getExtras()));
		screenshot(activity, new File("target", name + ".png"));
	}

	private static void settle(long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		long last = System.currentTimeMillis();
		while (last < end) {
			Thread.sleep(50);
			// The app's clock moves with the real one, so that delayed work (timers, playback) runs.
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}

	private static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) return;
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file.getPath());
	}
}
