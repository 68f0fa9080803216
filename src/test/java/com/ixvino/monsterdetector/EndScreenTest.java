/*
 * Robolectric tests of EndScreenActivity, which reads up to two recording paths from PrefsManager.
 * They check playback of the last ten seconds of the newer recording, deletion of both files on
 * restart, and hidden controls when no recording exists. They also check saving, which copies each
 * file to a scarevids folder under the public Pictures directory on a worker thread and reports in
 * a status dialog. Purchase results are fed in through onActivityResult with request code 1001,
 * with a stub billing service bound to record consumed tokens, and the mediator is subscribed to
 * for closed ads. The helpers write test files, collect shown dialog messages and poll for the
 * worker's dialog.
 */
package com.ixvino.monsterdetector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.android.vending.billing.IInAppBillingService;
import com.ixvino.monsterdetector.ads.admob.activityhelper.enums.AdMobMessageTypeEnum;
import com.ixvino.monsterdetector.ads.admob.activityhelper.singleton.AdSingleton;
import com.ixvino.monsterdetector.gui.activities.EndScreenActivity;
import com.ixvino.monsterdetector.patterns.mediator.MediatorManagerInstance;
import com.ixvino.monsterdetector.patterns.mediator.MediatorSubscriber;
import com.ixvino.monsterdetector.prefs.PrefsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The end screen: playing, saving and buying.
 */
@RunWith(RobolectricTestRunner.class)
public class EndScreenTest {
	/**
	 * The application context, used for the app's external files directory and for writing
	 * preferences.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Each file's bytes include its name, so a copy can be compared byte for byte with its source;
	 * mkdirs is needed because the Pictures directory need not exist yet.
	 */
	private File recording(String name) throws Exception {
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), (name + " video").getBytes());
		return file;
	}

	/**
	 * Keeps only AlertDialogs, in the order they were shown, so progress dialogs are left out;
	 * String.valueOf turns a missing message into the text null.
	 */
	private static List<String> shownMessages() {
		List<String> messages = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			}
		}
		return messages;
	}

	/** Waits for the copy thread to report. */
	private static AlertDialog awaitDialog(String title) throws InterruptedException {
		// Polls up to 200 times, 25 ms apart, so about 5 s of real time; each round runs the main
		// looper so the dialog the worker thread posted can show. It matches by title because the
		// latest dialog may be a progress or thank-you dialog.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && title.equals(String.valueOf(shadowOf(dialog).getTitle()))) {
				return dialog;
			}
			Thread.sleep(25);
		}
		fail("no dialog " + title);
		// Not reached, since fail throws; the compiler still needs a return.
		return null;
	}

	@Test
	public void endScreenPlaysTheLastTenSecondsOfTheNewestRecordingAndDeletesThemOnRestart() throws Exception {
		File first = recording("VID_1.mp4");
		File second = recording("VID_2.mp4");
		// Path 1 is the older recording and path 2 the newer; the player must choose path 2.
		PrefsManager.setRecordedVideoPath1(context, first.getPath());
		PrefsManager.setRecordedVideoPath2(context, second.getPath());
		ActivityController<EndScreenActivity> controller = Robolectric.buildActivity(EndScreenActivity.class).setup();
		EndScreenActivity endScreen = controller.get();

		VideoView video = endScreen.findViewById(R.id.video_player_view);
		ShadowVideoView player = shadowOf(video);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(second.getPath(), player.getVideoPath());
		player.setDuration(25000);
		// With a 25000 ms duration the prepared listener seeks to 25000 - 10000 = 15000 and then
		// starts.
		player.getOnPreparedListener().onPrepared(null);
		assertEquals(15000, video.getCurrentPosition());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		endScreen.findViewById(R.id.restartbutton).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(endScreen).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
		// Checked after destroy, so deletion may happen either on the click or during teardown.
		assertFalse(first.exists() || second.exists());
	}

	@Test
	public void withoutARecordingTheVideoAndSaveButtonAreHidden() {
		// No path is stored, so the screen has nothing to play or save.
		ActivityController<EndScreenActivity> controller = Robolectric.buildActivity(EndScreenActivity.class).setup();
		assertEquals(View.GONE, controller.get().findViewById(R.id.video_player_view).getVisibility());
		assertEquals(View.GONE, controller.get().findViewById(R.id.storevideobutton).getVisibility());
		controller.pause().stop().destroy();
	}

	@Test
	public void saveCopiesEachRecordingToPicturesAndReportsAFailedCopy() throws Exception {
		File saved = recording("VID_1.mp4");
		PrefsManager.setRecordedVideoPath1(context, saved.getPath());
		// Path 2 names a file that is never written, so its copy fails while path 1 succeeds.
		PrefsManager.setRecordedVideoPath2(context, new File(saved.getParentFile(), "VID_2.mp4").getPath());
		ActivityController<EndScreenActivity> controller = Robolectric.buildActivity(EndScreenActivity.class).setup();
		EndScreenActivity endScreen = controller.get();

		endScreen.findViewById(R.id.storevideobutton).performClick();
		AlertDialog status = awaitDialog("Save Video Status");
		String message = String.valueOf(shadowOf(status).getMessage());
		// The status message has one line per file, each saying whether it was saved.
		assertTrue(message, message.contains("- VID_1.mp4 successfully saved."));
		assertTrue(message, message.contains("- VID_2.mp4 could not be saved."));
		// The public Pictures directory, not the app's own, with scarevids as the target folder.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "scarevids");
		assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(new File(folder, "VID_1.mp4").toPath()));

		assertEquals("Show In Folder", status.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The positive button opens a view intent on the folder; idling runs the click's posted
		// work.
		status.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent show = shadowOf(endScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, show.getAction());
		assertEquals(Uri.fromFile(folder), show.getData());
		controller.pause().stop().destroy();
	}

	@Test
	public void aSaveThatCannotMakeItsFolderSaysSoAndEndsTheWait() throws Exception {
		// Path 1 is a bare name; the failure here comes from the folder, before any file is read.
		PrefsManager.setRecordedVideoPath1(context, "VID_1.mp4");
		// A link to a folder inside a missing one: the folder neither exists nor can be made.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		Files.createSymbolicLink(new File(pictures, "scarevids").toPath(), new File(pictures, "missing/scarevids").toPath());
		ActivityController<EndScreenActivity> controller = Robolectric.buildActivity(EndScreenActivity.class).setup();

		controller.get().findViewById(R.id.storevideobutton).performClick();
		// The error dialog carries the app name as its title, as UserAlertHelper.alert does, and a
		// message starting with Contact support.
		AlertDialog error = awaitDialog(context.getString(R.string.app_name));
		assertTrue(String.valueOf(shadowOf(error).getMessage()).startsWith("Contact support"));
		// The progress dialog must be dismissed, or the wait would stay on screen after the error.
		assertFalse(ReflectionHelpers.<Dialog>getField(controller.get(), "progressDialog").isShowing());
		controller.pause().stop().destroy();
	}

	@Test
	public void aPurchaseIsThankedConsumedUnlocksUnlimitedSavesAndSaves() throws Exception {
		List<String> consumed = new ArrayList<>();
		// Binding to this component hands the activity the stub, so consumePurchase calls land in
		// the consumed list.
		shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"),
				new IInAppBillingService.Stub() {
					@Override
					public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
						consumed.add(packageName + " " + purchaseToken);
						return 0;
					}
				});
		PrefsManager.setRecordedVideoPath1(context, recording("VID_1.mp4").getPath());
		ActivityController<EndScreenActivity> controller = Robolectric.buildActivity(EndScreenActivity.class).setup();
		// Idling delivers the service connection, so the billing service is there when the result
		// arrives.
		shadowOf(Looper.getMainLooper()).idle();

		// Purchase data is JSON with a product id and a purchase token; 1001 is the request code
		// the activity handles.
		Intent purchase = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"unlimitedsaves\",\"purchaseToken\":\"token-1\"}");
		shadowOf(controller.get()).callOnActivityResult(1001, Activity.RESULT_OK, purchase);

		assertTrue(shownMessages().contains("Thank you for your purchase!"));
		// Exactly one consume, with the app's package name and the token from the purchase data.
		assertEquals(Arrays.asList("com.ixvino.monsterdetector token-1"), consumed);
		assertTrue(PrefsManager.getOwnsUnlimitedSaves(context));
		// A purchase also starts a save; waiting for its report keeps the worker from running past
		// teardown.
		awaitDialog("Save Video Status");
		controller.pause().stop().destroy();
	}

	@Test
	public void aCancelledFailedOrUnreadablePurchaseSaysSoAndACancelShowsAnAd() {
		List<Object> closedAds = new ArrayList<>();
		// Records every INTERSTITIAL_CLOSED_BY_USER message the mediator sends.
		MediatorSubscriber subscriber = (type, message) -> closedAds.add(type);
		MediatorManagerInstance.getInstance().registerForMessages(subscriber, AdMobMessageTypeEnum.INTERSTITIAL_CLOSED_BY_USER);
		ActivityController<EndScreenActivity> controller = Robolectric.buildActivity(EndScreenActivity.class).setup();
		EndScreenActivity endScreen = controller.get();
		try {
			// Loads an interstitial so that a cancelled purchase has an ad to show.
			AdSingleton.getInstance(endScreen).loadInterstitialAd();
			shadowOf(Looper.getMainLooper()).idle();

			shadowOf(endScreen).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
			// One closed-ad message must have arrived by the end of the cancel handling.
			assertEquals(1, closedAds.size());
			// A result code that is neither OK nor CANCELED counts as a failure.
			shadowOf(endScreen).callOnActivityResult(1001, 5, new Intent());
			// An OK result whose purchase data is not JSON gives the parse failure message.
			shadowOf(endScreen).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));

			String sorry = "Sorry that didn't work for you, try again later maybe?";
			// No thank-you message appears, and ownership stays false in all three cases.
			assertEquals(Arrays.asList(sorry, sorry, "Failed to parse purchase data."), shownMessages());
			assertFalse(PrefsManager.getOwnsUnlimitedSaves(context));
		} finally {
			// The mediator is shared across tests, so the subscriber is removed even when an
			// assertion fails.
			MediatorManagerInstance.getInstance().unregisterForMessages(subscriber, AdMobMessageTypeEnum.INTERSTITIAL_CLOSED_BY_USER);
			controller.pause().stop().destroy();
		}
	}
}
