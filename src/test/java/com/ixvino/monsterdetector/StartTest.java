/*
 * Starts whichever activity the manifest names as launcher and checks that its loading view holds
 * until the first ad has been shown. The activity is only created at first, so the loading state
 * can be seen; resuming and idling the main looper lets the ad load and close, which dismisses the
 * loading layout and enables the button.
 */
package com.ixvino.monsterdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way the launcher does: the launcher activity named by the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherActivityShowsLoadingUntilTheFirstAdIsShown() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the test follows the manifest
		// rather than naming an activity class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// Only create() runs here, so no ad has loaded yet and the loading state can be observed.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).create();
		Activity activity = controller.get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
		assertFalse(activity.findViewById(R.id.setbutton).isEnabled());

		controller.start().resume();
		// Idling runs the posted onAdLoaded; the ad is then shown and closed at once, which ends
		// loading.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
		assertTrue(activity.findViewById(R.id.setbutton).isEnabled());
		controller.pause().stop().destroy();
	}
}
