/*
 * Drives the main activity through whole launches under Robolectric and checks what a user would
 * see. The shared launch helper builds, resumes and settles a fresh activity. The tests then
 * inspect the rating dialog fragment, the interstitial-closed messages on the mediator, the
 * started intents and the stored preferences. Launch counting and rating state persist in default
 * SharedPreferences across the launches within one test, so the order of launches inside each test
 * matters. The final test edits the settings screen's preferences and reads them back through
 * PrefsManager.
 */
package com.ixvino.monsterdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.ixvino.monsterdetector.ads.admob.activityhelper.enums.AdMobMessageTypeEnum;
import com.ixvino.monsterdetector.enums.RecordMode;
import com.ixvino.monsterdetector.gui.activities.SettingsActivity;
import com.ixvino.monsterdetector.patterns.mediator.MediatorManagerInstance;
import com.ixvino.monsterdetector.patterns.mediator.MediatorSubscriber;
import com.ixvino.monsterdetector.prefs.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen: rating request, interstitials, menu and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The application context gives the same default SharedPreferences that the activities write
	 * to, so PrefsManager reads here see each launch's effects.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Starts the main screen and lets its first ad load and show. */
	static ActivityController<MainActivity> launch() {
		// setup() runs create, start, post-create, resume and makes the window visible, so every
		// launch counts as a full start.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The rating DialogFragment is committed during setup; without this, findFragmentByTag
		// would miss it and the dialog checks would see null.
		controller.get().getFragmentManager().executePendingTransactions();
		// InterstitialAd.loadAd posts onAdLoaded to the main looper, so idling runs it. The shown
		// ad reports itself closed at once through onAdClosed, so one ad load-and-close cycle has
		// finished before the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static AlertDialog ratingDialog(MainActivity activity) {
		DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Rate Us");
		// A missing "Rate Us" fragment yields null, so callers can assertNull on launches that
		// must not ask for a rating.
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	@Test
	public void ratingIsAskedOnTheThirdLaunchOnlyAndDecliningClosesIt() {
		// Launches 1 and 2 must not ask. Each is destroyed before the next so only one main screen
		// exists at a time.
		for (int launch = 1; launch <= 2; launch++) {
			ActivityController<MainActivity> controller = launch();
			assertNull(ratingDialog(controller.get()));
			controller.pause().stop().destroy();
		}
		ActivityController<MainActivity> third = launch();
		AlertDialog dialog = ratingDialog(third.get());
		assertTrue(dialog.isShowing());
		// The negative button declines. The dialog must close without marking the app rated and
		// without starting any activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(PrefsManager.getHasRatedApp(context));
		assertNull(shadowOf(third.get()).getNextStartedActivity());
		third.pause().stop().destroy();

		// After a decline, launch 4 still must not ask. The count of 4 shows that every launch,
		// including the third, was counted once.
		ActivityController<MainActivity> fourth = launch();
		assertNull(ratingDialog(fourth.get()));
		assertEquals(4, PrefsManager.getNumberOfAppLaunches(context));
		fourth.pause().stop().destroy();
	}

	@Test
	public void ratingStoresItOpensTheStorePageAndIsNotAskedAgain() {
		// Two increments make the coming launch the third, which is the launch that asks for a
		// rating.
		PrefsManager.incNumberOfAppLaunches(context);
		PrefsManager.incNumberOfAppLaunches(context);
		ActivityController<MainActivity> controller = launch();
		ratingDialog(controller.get()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(PrefsManager.getHasRatedApp(context));
		Intent store = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store intent opens the app's own package page through a market: URI.
		assertEquals("market://details?id=com.ixvino.monsterdetector", store.getDataString());
		controller.pause().stop().destroy();

		// Resetting the count to 2 makes the next launch the third again. The only thing keeping
		// the dialog away is then the stored rated flag.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PrefsManager.numAppLaunchesKey, 2).commit();
		ActivityController<MainActivity> again = launch();
		assertNull(ratingDialog(again.get()));
		again.pause().stop().destroy();
	}

	@Test
	public void anAdShowsOnResumeButNotWithin25sOfTheLastOneNorOverARatingRequest() {
		List<Object> closedAds = new ArrayList<>();
		// Records every INTERSTITIAL_CLOSED_BY_USER message. Each shown ad closes immediately, so
		// the list length counts ads shown.
		MediatorSubscriber subscriber = (type, message) -> closedAds.add(type);
		MediatorManagerInstance.getInstance().registerForMessages(subscriber, AdMobMessageTypeEnum.INTERSTITIAL_CLOSED_BY_USER);
		try {
			ActivityController<MainActivity> controller = launch();
			// The first launch shows exactly one ad once its load completes.
			assertEquals(1, closedAds.size());
			// A pause and resume inside the 25 s gap must not show a second ad, so the count stays
			// at 1.
			controller.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, closedAds.size());
			controller.pause().stop().destroy();

			// The first launch counted 1 and this increment makes 2, so the next launch is the
			// third and shows the rating dialog.
			PrefsManager.incNumberOfAppLaunches(context);
			ActivityController<MainActivity> rating = launch();
			assertTrue(ratingDialog(rating.get()).isShowing());
			// The rating dialog takes precedence, so no ad is shown over it and the count is
			// unchanged.
			assertEquals(1, closedAds.size());
			rating.pause().stop().destroy();

			// A main screen that is gone no longer hears of closed ads.
			ReflectionHelpers.setField(rating.get(), "lastAdClosedMillis", 0L);
			MediatorManagerInstance.getInstance().sendMessage(AdMobMessageTypeEnum.INTERSTITIAL_CLOSED_BY_USER, null);
			// The field still reads zero, which means the destroyed activity did not handle the
			// message sent above.
			assertEquals(0L, (long) ReflectionHelpers.getField(rating.get(), "lastAdClosedMillis"));
		} finally {
			// Unregisters even when an assertion fails, so this collector does not keep receiving
			// messages in later code that uses the same mediator instance.
			MediatorManagerInstance.getInstance().unregisterForMessages(subscriber, AdMobMessageTypeEnum.INTERSTITIAL_CLOSED_BY_USER);
		}
	}

	@Test
	public void menuAndSettingsButtonOpenSettingsAndCreditsClose() {
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();

		// clickMenuItem returns true only when the activity handled the item.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.action_credits);
		// The credits dialog is built as a plain AlertDialog, not a fragment, so Robolectric's
		// latest-dialog record is used to find it.
		AlertDialog credits = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(credits.isShowing());
		credits.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(credits.isShowing());

		// The on-screen settings button must lead to the same activity as the menu item.
		activity.findViewById(R.id.settingsbutton).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
	}

	@Test
	public void settingsEditWhatTheAppReads() {
		// The settings screen writes straight into the preferences that PrefsManager reads, so a
		// value set on a Preference is visible to the app at once.
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		ListPreference recordMode = (ListPreference) settings.findPreference(PrefsManager.recordModeKey);
		ListPreference scanDuration = (ListPreference) settings.findPreference(PrefsManager.scanDurationKey);
		CheckBoxPreference flashlight = (CheckBoxPreference) settings.findPreference(PrefsManager.flashlightSetOnKey);
		CheckBoxPreference endSequence = (CheckBoxPreference) settings.findPreference(PrefsManager.endSequenceKey);

		// Entry value index 1 maps to RecordMode.ALL, and index 1 of the scan durations maps to
		// 120000 ms (2 minutes).
		recordMode.setValue(recordMode.getEntryValues()[1].toString());
		scanDuration.setValue(scanDuration.getEntryValues()[1].toString());
		flashlight.setChecked(true);
		endSequence.setChecked(false);

		assertEquals(RecordMode.ALL, PrefsManager.getRecordMode(context));
		assertEquals(120000, PrefsManager.getScanDurationMillis(context));
		assertTrue(PrefsManager.getFlashlightOn(context));
		assertFalse(PrefsManager.getEndSequenceEnabled(context));

		// Index 2 maps to RecordMode.OFF.
		recordMode.setValue(recordMode.getEntryValues()[2].toString());
		assertEquals(RecordMode.OFF, PrefsManager.getRecordMode(context));
	}
}
