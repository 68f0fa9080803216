package com.ixvino.monsterdetector.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixvino.monsterdetector.R;

import java.util.HashMap;

/**
 * Hands out one analytics Tracker per tracker name.
 */
public class AnalyticsTrackerManager {
	public enum TrackerName {
		APP_TRACKER
	}

	private static AnalyticsTrackerManager thisInstance;
	private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	private AnalyticsTrackerManager() {
	}

	public static synchronized AnalyticsTrackerManager getInstance() {
		if (thisInstance == null) {
			thisInstance = new AnalyticsTrackerManager();
		}
		return thisInstance;
	}

	/**
	 * Made on the first call for a name, with the tracking id from the string resources.
	 */
	public synchronized Tracker getTracker(TrackerName trackerName, Context context) {
		Tracker tracker = trackers.get(trackerName);
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_tracking_id));
			trackers.put(trackerName, tracker);
		}
		return tracker;
	}
}
