/*
 * Base activity that gives subclasses interstitial ad support. It listens for ad messages from the
 * shared mediator while resumed. When a ready message carrying Boolean true arrives and
 * showInterstitial is set, it shows an ad through the helper. Subclasses set the flag through the
 * interface methods or call showAd directly.
 */
package com.ixvino.monsterdetector.ads.admob.activityhelper.activities;

import android.app.Activity;
import android.os.Bundle;

import com.ixvino.monsterdetector.ads.admob.activityhelper.ActivityWithAdsHelper;
import com.ixvino.monsterdetector.ads.admob.activityhelper.enums.AdMobMessageTypeEnum;
import com.ixvino.monsterdetector.patterns.mediator.MediatorManager;
import com.ixvino.monsterdetector.patterns.mediator.MediatorManagerInstance;
import com.ixvino.monsterdetector.patterns.mediator.MediatorSubscriber;

/**
 * Activity for Activities to use to be given ad support. Subscribes to receive any ad events from the Mediator.
 *
 */
public class ActivityWithAds extends Activity implements MediatorSubscriber, ActivityWithAdsInterface {
	
	private MediatorManager mediatorManager;
	protected ActivityWithAdsHelper adsHelper;
	/**
	 * Off by default and changed only through setShowInterstitial, so subclasses decide when a
	 * ready ad may be shown.
	 */
	private boolean showInterstitial;
	
	public ActivityWithAds()
	{
		showInterstitial=false;
		//register for the ad loaded events
		mediatorManager=MediatorManagerInstance.getInstance();
		mediatorManager.registerForMessages(this, AdMobMessageTypeEnum.INTERSTITIAL_READY);
		mediatorManager.registerForMessages(this, AdMobMessageTypeEnum.INTERSTITIAL_CLOSED_BY_USER);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper exists only from onCreate on, and it is released again in onDestroy.
		adsHelper=new ActivityWithAdsHelper(this);

	}

	@Override
	public void setShowInterstitial(boolean showInterstitial) {
		this.showInterstitial=showInterstitial;
	}

	@Override
	public boolean isShowInterstitial() {
		return showInterstitial;
	}

	
	public void handleAdLoadedEvent(Object o)
	{
		if(o instanceof Boolean)
		{
			Boolean interstitial=(Boolean)o;
			// The instanceof check excludes null before unboxing; the flag is not cleared after
			// showing, so each further true message shows an ad again while it stays set.
			if(interstitial && showInterstitial)
			{
				adsHelper.showAd();
			}
		}
	}

	@Override
	public boolean showAd() {
		return adsHelper.showAd();
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Both message types are dropped while paused and registered again in onResume.
		mediatorManager.unregisterForMessages(this, AdMobMessageTypeEnum.INTERSTITIAL_READY);
		mediatorManager.unregisterForMessages(this, AdMobMessageTypeEnum.INTERSTITIAL_CLOSED_BY_USER);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		mediatorManager.registerForMessages(this, AdMobMessageTypeEnum.INTERSTITIAL_READY);
		mediatorManager.registerForMessages(this, AdMobMessageTypeEnum.INTERSTITIAL_CLOSED_BY_USER);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		adsHelper.destroy();
	}
	

	@Override
	public void receive(Enum msgType, Object msg) {
		if(msgType instanceof AdMobMessageTypeEnum)
		{
			AdMobMessageTypeEnum admobMsgType=(AdMobMessageTypeEnum) msgType;
			// INTERSTITIAL_CLOSED_BY_USER is registered for but takes no action here.
			if(admobMsgType==AdMobMessageTypeEnum.INTERSTITIAL_READY)
			{
				handleAdLoadedEvent(msg);
			}
		}
		
	}

}
