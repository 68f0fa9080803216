package com.ixvino.monsterdetector.ads.admob.activityhelper.activities;

/**
 * Interface/contract for Activities to extend to be given ad support.
 *
 */
public interface ActivityWithAdsInterface {
	/**
	 * Sets the flag to determine if this activity's ad should be shown or not.
	 * @param showInterstitial True to show the ad, false otherwise.
	 */
	public void setShowInterstitial(boolean showInterstitial);
	/**
	 * Determines if set to show the ad or not.
	 * @return True if set to show an interstitial ad, false otherwise.
	 */
	public boolean isShowInterstitial();
	
	/**
	 * Attempts to display the ad.
	 * @return True if the ad was shown, false otherwise.
	 */
	public boolean showAd();
}
