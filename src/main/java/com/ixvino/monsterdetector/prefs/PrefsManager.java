/*
 * Static helpers that read and write app settings in the default SharedPreferences for a context:
 * two recorded-video paths, purchase and rating flags, an app-launch counter, and settings parsed
 * from stored strings. Each call fetches the preferences afresh and each write commits
 * synchronously, so nothing is cached between calls. When a key is missing, each getter falls back
 * to a fixed default given inline.
 */
package com.ixvino.monsterdetector.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvino.monsterdetector.enums.RecordMode;

public class PrefsManager {
	public static final String recordModeKey = "recordmode";
	public static final String flashlightSetOnKey = "flashlighton";
	public static final String scanDurationKey = "scanduration";
	public static final String endSequenceKey = "endsequence";
	public static final String numAppLaunchesKey = "numapplaunches";
	public static final String hasRatedAppKey = "hasratedapp";
	public static final String recordedVideoPath1 = "recordedvideopath1";
	public static final String recordedVideoPath2 = "recordedvideopath2";
	
	public static void setRecordedVideoPath1(Context context, String pathToSet) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(recordedVideoPath1, pathToSet);
		edit.commit();
	}
	
	public static void setRecordedVideoPath2(Context context, String pathToSet) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(recordedVideoPath2, pathToSet);
		edit.commit();
	}
	
	public static String getRecordedVideoPath1(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(recordedVideoPath1, "");
	}
	
	public static String getRecordedVideoPath2(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(recordedVideoPath2, "");
	}
	
	/**
	 * The keys are overwritten with the empty string rather than removed, which is the same value
	 * the path getters return for unset keys.
	 */
	public static void clearRecordedVideoPaths(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(recordedVideoPath1, "");
		edit.putString(recordedVideoPath2, "");
		edit.commit();
	}
	
	public static void setOwnsUnlimitedSaves(Context context, boolean ownsUnlimitedSaves) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		// This value is stored under a literal key rather than one of the constants above, and it
		// reads as false when unset.
		edit.putBoolean("typea", ownsUnlimitedSaves);
		edit.commit();
	}
	
	public static boolean getOwnsUnlimitedSaves(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("typea", false);
	}
	
	public static long getScanDurationMillis(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The value is stored as hours:minutes:seconds, and the default is one minute.
		String prefStr = prefs.getString(scanDurationKey, "00:01:00");
		String[] sArray = prefStr.split(":");
		
		// The result stays -1 when the string has fewer than three colon-separated parts, and
		// parts beyond the third are ignored; a non-numeric part throws NumberFormatException.
		long retVal = -1;
		if(sArray.length >= 3) {
			int hours = Integer.valueOf(sArray[0]);
			int min = Integer.valueOf(sArray[1]);
			int sec = Integer.valueOf(sArray[2]);
			// Example: "01:02:03" gives (3600 + 120 + 3) * 1000 = 3723000 ms; the default
			// "00:01:00" gives 60000.
			retVal = (hours * 60 * 60 + min * 60 + sec) * 1000;
		}
		
		return retVal;
	}
	
	public static boolean getEndSequenceEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The end sequence counts as enabled when it has never been set.
		return prefs.getBoolean(endSequenceKey, true);
	}
	
	public static int incNumberOfAppLaunches(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		// The stored count is read, incremented and written back, so the first launch stores and
		// returns 1.
		int obtainedVal = prefs.getInt(numAppLaunchesKey, 0);
		edit.putInt(numAppLaunchesKey, ++obtainedVal);
		edit.commit();
		return obtainedVal;
	}
	
	public static int getNumberOfAppLaunches(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(numAppLaunchesKey, 0);
	}
	
	public static void setHasRatedApp(Context context, boolean hasRatedApp) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(hasRatedAppKey, hasRatedApp);
		edit.commit();
	}
	
	public static boolean getHasRatedApp(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(hasRatedAppKey, false);
	}
	
	public static RecordMode getRecordMode(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// "0" maps to NORMAL, which is also the result when the key is unset, "1" maps to ALL, and
		// any other string maps to OFF.
		String recordModeString = prefs.getString(recordModeKey, "0");
		
		return (recordModeString.toLowerCase().equals("0")) ? RecordMode.NORMAL : 
			(recordModeString.toLowerCase().equals("1")) ? RecordMode.ALL : RecordMode.OFF;
	}
	
	public static boolean getFlashlightOn(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(flashlightSetOnKey, false);
	}
}
