/*
 * Runnable that closes the splash screen and then picks the next one. A logged-in user with
 * account info and a customer gets a login sound with a welcome line, a logged-in notification and
 * the main screen. Anyone else gets a logged-off notification and the login screen. Both branches
 * end with the same splash animations.
 */
package com.garleno.android;

import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;

class SplashNavigationTask implements Runnable {
	final SplashActivity splashActivity;
	SplashNavigationTask(SplashActivity splashActivity) {
		this.splashActivity = splashActivity;
	}

	public void run() {
		splashActivity.finish();
		// All three checks guard the getCustomer() chain used in the welcome message and notification.
		if(AbstractDSRActivity.app.isLoggedIn() && 
				AbstractDSRActivity.app.getAccountInfo()!= null  &&
    			AbstractDSRActivity.app.getAccountInfo().getCustomer()!= null){
			
    		// The full name is added only when the customer has an email; without one the name is
    		// empty and two spaces stand between the welcome strings.
    		NotificationSound.play(SoundType.LOGIN, splashActivity.getResources().getString(R.string.welcome) + " " 
    				+ (AbstractDSRActivity.app.getAccountInfo().getCustomer().getEmail()!= null?AbstractDSRActivity.app.
    						getAccountInfo().getCustomer().getFullName():"") + " " + splashActivity.getResources().getString(R.string.welcomeTo));
    		AbstractDSRActivity.app.showNotification(splashActivity, 
    				(splashActivity.getResources().getString(R.string.loggedIn)), 
    				SplashActivity.class, 1,true);
    		splashActivity.showMainScreen();
    	}else{
    		AbstractDSRActivity.app.showNotification(splashActivity, 
    				(splashActivity.getResources().getString(R.string.loggedOff)), 
    				SplashActivity.class, 1,true);
    		splashActivity.showLoginScreen();
    	}
		splashActivity.overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
	}
}
