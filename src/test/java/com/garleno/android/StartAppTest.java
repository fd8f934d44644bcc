package com.garleno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start of the app, as Android launches it: the manifest's launcher intent, the splash
 * delay, then the screen it opens. Run alone, it is the app's start command and prints that screen.
 */
public class StartAppTest extends JobTest {

	/** Launches the app from its launcher intent and returns the screen it reaches. */
	static Activity startApp() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = launch(SplashActivity.class, launcher);
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		Activity screen = next();
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
		return screen;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static String notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(1).extras.getCharSequence("android.text").toString();
	}

	@Test
	public void loggedOutStartShowsLogin() throws Exception {
		Activity screen = startApp();
		assertEquals(LoginActivity.class, screen.getClass());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loggedOff), notification());
	}

	@Test
	public void loggedInStartWelcomesAndShowsMain() throws Exception {
		loggedIn().finish();
		Activity screen = startApp();
		assertEquals(MainActivity.class, screen.getClass());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loggedIn), notification());
		// The sound's own thread hands the welcome toast to the main thread.
		String welcome = RuntimeEnvironment.getApplication().getString(R.string.welcome) + " Ann Shop "
				+ RuntimeEnvironment.getApplication().getString(R.string.welcomeTo);
		for (int i = 0; i < 250 && !ShadowToast.showedToast(welcome); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(ShadowToast.showedToast(welcome));
	}
}
