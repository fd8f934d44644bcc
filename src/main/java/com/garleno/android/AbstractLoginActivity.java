/*
 * Base for login-side screens: it shows no options menu. Back returns to login, or on the login
 * screen finishes it, stops the notification sound and moves the task to the back.
 */
package com.garleno.android;

import android.view.KeyEvent;
import android.view.Menu;

import com.garleno.android.session.NotificationSound;

public class AbstractLoginActivity extends AbstractDSRActivity {
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  return true;
	}
	
	@Override
	public void onBackPressed() {
		if (!(this instanceof LoginActivity)) {			
			goToLogin();
		} else {
			finish();
			NotificationSound.stop();
			moveTaskToBack(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		DSRApplication.errorState = 0;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
