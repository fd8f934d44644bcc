/*
 * Launcher screen that posts a SplashNavigationTask to a Handler after a delay. That task then
 * calls back into showMainScreen or showLoginScreen, which open those screens by their action
 * names in Routes.
 */
package com.garleno.android;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * Launcher screen: shows the header image, then SplashNavigationTask opens the main or the login
 * screen.
 */
public class SplashActivity extends AbstractDSRActivity {

	/**
	 * Delay in milliseconds, as postDelayed takes it: two seconds.
	 */
	private static final int splashDelay = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.splash);
			refresh(savedInstanceState);
			new Handler().postDelayed(new SplashNavigationTask(this), splashDelay);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("SplashActivity", e.getMessage());
			}
			logError("SplashActivity", "onCreate", e);
		}
	}

	void showMainScreen() {
		goToActivityByAction(Routes.mainActivityName);
	}

	void showLoginScreen() {
		goToActivityByAction(Routes.loginActivityName);
	}
}
