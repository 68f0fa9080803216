package com.ixvino.monsterdetector.ads.admob.activityhelper.enums;

/**
 * Ad events that AdSingleton sends through the mediator.
 */
public enum AdMobMessageTypeEnum {
	INTERSTITIAL_READY, INTERSTITIAL_CLOSED_BY_USER
}
