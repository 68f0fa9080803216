package com.ixvino.monsterdetector.ads.admob.activityhelper.singleton;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixvino.monsterdetector.R;
import com.ixvino.monsterdetector.ads.admob.activityhelper.enums.AdMobMessageTypeEnum;
import com.ixvino.monsterdetector.patterns.mediator.MediatorManagerInstance;

/**
 * Owns the one interstitial ad of the app. A loaded ad is announced with INTERSTITIAL_READY
 * (payload Boolean.TRUE) and a closed one with INTERSTITIAL_CLOSED_BY_USER, through the mediator.
 */
public class AdSingleton {
	private static AdSingleton thisInstance;
	private final InterstitialAd interstitialAd;

	private AdSingleton(Activity activity) {
		interstitialAd = new InterstitialAd(activity.getApplicationContext());
		interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				MediatorManagerInstance.getInstance().sendMessage(AdMobMessageTypeEnum.INTERSTITIAL_READY, Boolean.TRUE);
			}

			@Override
			public void onAdClosed() {
				MediatorManagerInstance.getInstance().sendMessage(AdMobMessageTypeEnum.INTERSTITIAL_CLOSED_BY_USER, null);
			}
		});
		loadInterstitialAd();
	}

	/**
	 * Created on the first call, which also starts loading the first ad.
	 */
	public static synchronized AdSingleton getInstance(Activity activity) {
		if (thisInstance == null) {
			thisInstance = new AdSingleton(activity);
		}
		return thisInstance;
	}

	public void loadInterstitialAd() {
		if (!interstitialAd.isLoaded()) {
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * @return The ad when it has loaded, null otherwise.
	 */
	public InterstitialAd getLoadedInterstitialAd() {
		return interstitialAd.isLoaded() ? interstitialAd : null;
	}

	/**
	 * Lets go of the shared instance, so the next activity gets a new one. Helpers that still hold
	 * this one can go on using it.
	 */
	public void destroy() {
		synchronized (AdSingleton.class) {
			if (thisInstance == this) {
				thisInstance = null;
			}
		}
	}
}
