package com.google.android.gms.ads;

/**
 * Stand-in for the ad request of Google's ads SDK, which is not available here. It carries nothing.
 */
public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
