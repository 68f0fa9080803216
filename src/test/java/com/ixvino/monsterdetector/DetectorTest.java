/*
 * Robolectric tests that drive DetectorActivity by handing ScareState values straight to its
 * update method, then step the main looper's virtual clock to check the screens, sounds, torch and
 * dialogs that follow each state. The helper show feeds one state and runs the main-thread work it
 * posted, and playing reads a private MediaPlayer field by name. The tests also open the scan from
 * MainActivity's set button, and check that FINAL starts the end-sequence service and that back on
 * each of three screens returns to MainActivity. Each test closes its activity controllers so the
 * camera and players are let go before the next test.
 */
package com.ixvino.monsterdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvino.monsterdetector.enums.ScareState;
import com.ixvino.monsterdetector.gui.activities.DetectorActivity;
import com.ixvino.monsterdetector.gui.activities.EndScreenActivity;
import com.ixvino.monsterdetector.gui.activities.JumpScareActivity;
import com.ixvino.monsterdetector.managers.MultipleCameraManager;
import com.ixvino.monsterdetector.prefs.PrefsManager;
import com.ixvino.monsterdetector.services.JumpScareInitiatorService;
import com.ixvino.monsterdetector.surfaceviews.camera.RecordableCameraPreview;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The scan screen and its scare sequence, and the way back to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectorTest {
	/**
	 * The application context, used to write the default shared preferences under the keys that
	 * PrefsManager reads.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the main looper: idle runs the tasks that are already due, and idleFor moves the
	 * virtual clock on and runs whatever falls due on the way.
	 */
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

	/**
	 * Passes null as the source, as only the state argument is used here; idling afterwards lets
	 * any UI change that update posted to the main thread happen before the assertions.
	 */
	private void show(DetectorActivity detector, ScareState state) {
		detector.update(null, state);
		looper.idle();
	}

	/**
	 * Fails with a ClassCastException if the field holds something other than a MediaPlayer, and
	 * with a NullPointerException if it is still null.
	 */
	private static boolean playing(Activity activity, String player) {
		return ((MediaPlayer) ReflectionHelpers.getField(activity, player)).isPlaying();
	}

	@Test
	public void setButtonOpensTheScanWithRecordingPreviewFlashlightBarAndBeep() {
		TestDevices.setUp(true, true);
		// The flashlight setting is what later makes the back camera report FLASH_MODE_TORCH.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PrefsManager.recordModeKey, "1").putBoolean(PrefsManager.flashlightSetOnKey, true).commit();
		ActivityController<MainActivity> main = MainScreenTest.launch();
		main.get().findViewById(R.id.setbutton).performClick();
		// Pops the intent that MainActivity started, so DetectorActivity is built with the same
		// intent and extras it would get on a device.
		Intent scan = shadowOf(main.get()).getNextStartedActivity();
		assertTrue(main.get().isFinishing());
		main.pause().stop().destroy();

		// setup runs create, start and resume, so the preview and torch are in place before the
		// first check.
		ActivityController<DetectorActivity> controller = Robolectric.buildActivity(DetectorActivity.class, scan).setup();
		DetectorActivity detector = controller.get();
		FrameLayout previewLayout = detector.findViewById(R.id.camera_preview);
		assertEquals(View.VISIBLE, previewLayout.getVisibility());
		// The preview must be the layout's first child; anything else makes this cast fail.
		RecordableCameraPreview preview = (RecordableCameraPreview) previewLayout.getChildAt(0);
		Camera back = MultipleCameraManager.getInstance().getBackCamera();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());

		TestDevices.createSurface(preview);
		// Previewing only starts once a surface exists, which is why the surface is created before
		// this check.
		assertTrue(shadowOf(back).isPreviewing());
		File recording = preview.getRecordFile();
		assertNotNull(recording);

		// Half a second of virtual time lets the delayed scan bar animation, beeper and subtitles
		// begin.
		looper.idleFor(Duration.ofMillis(500));
		assertNotNull(detector.findViewById(R.id.scanbar).getAnimation());
		assertTrue(playing(detector, "scannerBeeper"));
		assertNotNull(detector.findViewById(R.id.subtitles).getAnimation());

		show(detector, ScareState.FINAL);
		// FINAL stores the scan recording as video path 1, the first of the two paths the end
		// screen reads.
		assertEquals(recording.toString(), PrefsManager.getRecordedVideoPath1(context));
		controller.pause().stop().destroy();
	}

	@Test
	public void scareStatesShowTheirScreensAndSoundsAndFinalStartsTheEndSequence() {
		TestDevices.setUp(true, false);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PrefsManager.flashlightSetOnKey, true).commit();
		ActivityController<DetectorActivity> controller = Robolectric.buildActivity(DetectorActivity.class).setup();
		DetectorActivity detector = controller.get();
		Camera back = MultipleCameraManager.getInstance().getBackCamera();
		TextView status = detector.findViewById(R.id.ratingText);
		ImageView scaryImage = detector.findViewById(R.id.scaryimage);
		ImageView commands = detector.findViewById(R.id.commandsview);

		// DETECTIONFOUND goes through timed steps: visible at once, the failure text after 1 s,
		// hidden after 2 s.
		show(detector, ScareState.DETECTIONFOUND);
		assertEquals(View.VISIBLE, status.getVisibility());
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals("SYSTEM FAILURE", status.getText().toString());
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, status.getVisibility());

		show(detector, ScareState.REDSCREEN);
		assertEquals(View.VISIBLE, scaryImage.getVisibility());
		assertTrue(playing(detector, "redNoise"));
		// The red screen turns the torch off, and STOP turns it back to torch because the
		// flashlight setting is on.
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());
		looper.idleFor(Duration.ofMillis(2500));
		assertEquals(View.VISIBLE, commands.getVisibility());
		assertTrue(((AnimationDrawable) commands.getDrawable()).isRunning());
		show(detector, ScareState.STOP);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
		// The hide after STOP is delayed, so the image, the commands animation and redNoise are
		// checked only 5 s later.
		looper.idleFor(Duration.ofSeconds(5));
		assertEquals(Arrays.asList(View.GONE, View.GONE), Arrays.asList(scaryImage.getVisibility(), commands.getVisibility()));
		assertFalse(playing(detector, "redNoise"));

		show(detector, ScareState.SCARYSOUND);
		// SCARYSOUND and SUPERNATURALSOUND both play through the same scaryNoises player.
		assertTrue(playing(detector, "scaryNoises"));
		looper.idleFor(Duration.ofSeconds(1));
		show(detector, ScareState.SUPERNATURALSOUND);
		assertTrue(playing(detector, "scaryNoises"));

		show(detector, ScareState.WHITENOISE);
		assertEquals(View.VISIBLE, scaryImage.getVisibility());
		assertTrue(scaryImage.getDrawable() instanceof AnimationDrawable);
		assertTrue(playing(detector, "whiteNoise"));
		show(detector, ScareState.STOP);
		assertEquals(View.GONE, scaryImage.getVisibility());
		// The ghost image is INVISIBLE rather than GONE, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, detector.findViewById(R.id.ghostImageView).getVisibility());
		assertFalse(playing(detector, "whiteNoise"));

		// The blank screen switches the flashlight that the settings turned on.
		String flashMode = back.getParameters().getFlashMode();
		show(detector, ScareState.BLANK);
		assertNotEquals(flashMode, back.getParameters().getFlashMode());
		assertEquals(View.GONE, detector.findViewById(R.id.camera_preview).getVisibility());
		assertEquals(View.GONE, detector.findViewById(R.id.scanbar).getVisibility());
		// The latest alert dialog at this point is the glitch dialog that BLANK shows.
		AlertDialog glitch = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(glitch.isShowing());

		// FINAL dismisses the glitch dialog, starts JumpScareInitiatorService and finishes the
		// scan activity.
		show(detector, ScareState.FINAL);
		assertFalse(glitch.isShowing());
		assertEquals(JumpScareInitiatorService.class.getName(), shadowOf(detector).getNextStartedService().getComponent().getClassName());
		assertTrue(detector.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void withoutACameraTheRedScreenEndsOnStopAndLeavingCancelsItsPendingSteps() {
		// Both flags false; the red screen flow is the same as above, but no flash mode is
		// checked.
		TestDevices.setUp(false, false);
		ActivityController<DetectorActivity> controller = Robolectric.buildActivity(DetectorActivity.class).setup();
		DetectorActivity detector = controller.get();
		show(detector, ScareState.REDSCREEN);
		looper.idleFor(Duration.ofMillis(2500));
		show(detector, ScareState.STOP);
		looper.idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, detector.findViewById(R.id.scaryimage).getVisibility());
		assertFalse(playing(detector, "redNoise"));

		// Leaving while the hide is pending: it must not run on the freed players.
		show(detector, ScareState.REDSCREEN);
		show(detector, ScareState.STOP);
		controller.pause().stop().destroy();
		// Any hide still scheduled runs here, after destroy; the test passes only if that throws
		// nothing.
		looper.idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void backFromTheScanJumpScareAndEndScreensReturnsToTheMainScreen() {
		TestDevices.setUp(false, false);
		// Each screen is built on its own, without the scan having run, and must answer back the
		// same way.
		for (Class<? extends Activity> screen : Arrays.asList(DetectorActivity.class, JumpScareActivity.class, EndScreenActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			controller.get().onBackPressed();
			assertTrue(controller.get().isFinishing());
			assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
			controller.pause().stop().destroy();
		}
	}
}
