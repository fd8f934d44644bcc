/*
 * When a notification sound ends, NotificationSound.stop releases the shared player and quits the
 * playback thread's looper.
 */
package com.garleno.android.session;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
	final PlaybackThread playbackThread;

	CompletionListener(PlaybackThread playbackThread) {
		this.playbackThread = playbackThread;
	}
	public void onCompletion(MediaPlayer mp) {
		NotificationSound.stop();
	}
}
