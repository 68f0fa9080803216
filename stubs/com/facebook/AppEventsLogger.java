// Stand-in for Facebook's AppEventsLogger (no Facebook service can be reached here): logs each
// activation and deactivation instead of sending it.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	public static void activateApp(Context context) {
		Log.i("AppEventsLogger", "activate " + context.getPackageName());
	}

	public static void deactivateApp(Context context) {
		Log.i("AppEventsLogger", "deactivate " + context.getPackageName());
	}
}
