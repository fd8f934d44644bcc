package com.garleno.android.session;

import android.os.Looper;
import android.util.Log;

import com.garleno.android.AbstractDSRActivity;

final class PlaybackThread extends Thread {
	final SoundType sound;
	PlaybackThread(SoundType sound) {
		super();
		this.sound = sound;
	}
	/**
	 * The thread gets its own Looper for the player's callbacks. While a player plays, loop() blocks
	 * and keeps the thread alive until NotificationSound.stop quits the looper.
	 */
	public void run() {

			synchronized (this) {
				try {

					if (Looper.myLooper() == null)
						Looper.prepare();
					// Any earlier sound is stopped first so only one player is ever live.
					NotificationSound.stop();
					// Sound and toast happen only while logged in.
					if (AbstractDSRActivity.getApp().isLoggedIn()) {
						if (NotificationSound.toastMessage != null) {
							NotificationSound.showToast(NotificationSound.toastMessage);
						}
						NotificationSound.player = NotificationSound.createPlayer(sound);
						NotificationSound.player
								.setOnCompletionListener(new CompletionListener(this));
						NotificationSound.player.start();
						NotificationSound.looper = Looper.myLooper();
						Looper.loop();
					}
				} catch (Exception e) {
					Log.e("DSRNotificationSound",
							"Exception occured in AlertThread", e);
					AbstractDSRActivity.getApp().logException(
							"DSRNotificationSound", "playNotificationSound", e);
				}
			}
		}
}
