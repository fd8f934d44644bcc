package com.garleno.android.session;

import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.garleno.android.AbstractDSRActivity;
import com.garleno.android.DSRApplication;
import com.garleno.android.R;

/**
 * Plays one sound at a time through the shared static player. Each play starts a new thread.
 */
public class NotificationSound {
    static MediaPlayer player;
    /**
     * Shown as a toast before playback. A null message shows no toast.
     */
    static String toastMessage = null;
    /**
     * The looper of the thread that plays the shared player; stop quits it.
     */
    static Looper looper;

    public static void play(SoundType sound, String message) {
    	toastMessage = message;
    	new PlaybackThread(sound).start();
    }
    
    /**
     * Types without their own case fall back to the success sound. MediaPlayer.create returns null
     * when it cannot prepare the resource.
     */
    static MediaPlayer createPlayer(SoundType sound) {
    	MediaPlayer player = null;
    	switch (sound) {
	    	case LOGIN:
	    		player = MediaPlayer.create(AbstractDSRActivity
						.getApp().getCurrentActivity(),
						R.raw.login);
	    		break;
	    	case LOGOUT:
	    		player = MediaPlayer.create(AbstractDSRActivity
						.getApp().getCurrentActivity(),
						R.raw.logout);
	    		break;
	    	case SUCCESS:
	    		player = MediaPlayer.create(AbstractDSRActivity
						.getApp().getCurrentActivity(),
						R.raw.success);
	    		break;
	    	case INTERNETERROR:
	    		player = MediaPlayer.create(AbstractDSRActivity
						.getApp().getCurrentActivity(),
						R.raw.interneterror);
	    		break;
	    	case ENDOFSESSION:
	    		player = MediaPlayer.create(AbstractDSRActivity
						.getApp().getCurrentActivity(),
						R.raw.endofsession);
	    		break;
	    	default:
	    		player = MediaPlayer.create(AbstractDSRActivity
						.getApp().getCurrentActivity(),
						R.raw.success);
	    		break;
    	}
    	return player;
    }
    
	/**
	 * Stops and releases the shared player and clears it so the next play starts fresh. If that
	 * throws, reset and release are tried once more, and only a second failure is logged. The
	 * looper of the player's thread is quit, so that thread ends.
	 */
	public static void stop() {
		try {
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.reset();
				player.release();
				player = null;
			}
		} catch (Exception e) {
			try {
				if (player != null) {
					player.reset();
					player.release();
					player = null;
				}
			} catch (Exception e2) {
				Log.e("DSRNotificationSound",
						"NotificationSound exception: " + e2.getMessage());
				AbstractDSRActivity.getApp().logException("DSRNotificationSound",
						"stopAlertSound", e2);
			}
		}
		if (looper != null)
			looper.quit();
	}
	
	/**
	 * The toast uses the current activity as its context, and shows on the main thread, whose looper
	 * outlives the sound's thread and so can hide the toast. Failures are logged.
	 */
	protected static void showToast(final String message) {
		AbstractDSRActivity.getApp().getCurrentActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					Toast.makeText(AbstractDSRActivity.getApp()
							.getCurrentActivity(), message, Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
					Log.e("DSRNotificationSound", "showToast: " + e.getMessage());
					AbstractDSRActivity.getApp().logException("DSRNotificationSound",
							"showToast", e);
				}
			}
		});
	}
}
