package com.ixvino.monsterdetector.enums;

/**
 * Recording setting read by PrefsManager.getRecordMode: NORMAL records only the jump scare, ALL
 * also records the scan, OFF records nothing.
 */
public enum RecordMode {
	NORMAL, ALL, OFF
}
