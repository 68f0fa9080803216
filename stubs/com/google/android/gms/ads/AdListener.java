// Stand-in for the AdMob SDK's AdListener (no ad service can be reached here): the callbacks the
// app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
