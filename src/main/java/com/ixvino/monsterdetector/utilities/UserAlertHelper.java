package com.ixvino.monsterdetector.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.ixvino.monsterdetector.R;

/**
 * Message dialogs with a Close button.
 */
public class UserAlertHelper {

	public static AlertDialog buildAlertDialog(Context context, String title, String message) {
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(R.string.close, null)
				.create();
	}

	/**
	 * Shows the message on the activity's UI thread, so a worker thread may call it too.
	 */
	public static void alert(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buildAlertDialog(activity, activity.getString(R.string.app_name), message).show();
			}
		});
	}
}
