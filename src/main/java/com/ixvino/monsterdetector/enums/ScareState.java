package com.ixvino.monsterdetector.enums;

/**
 * States published by ScareTimeScheduler and shown by DetectorActivity.
 */
public enum ScareState {
	DETECTIONFOUND, REDSCREEN, SCARYSOUND, SUPERNATURALSOUND, WHITENOISE, STOP, BLANK, FINAL
}
