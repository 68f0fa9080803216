/*
 * Robolectric tests of the end sequence. JumpScareInitiatorService holds a wake lock, plays a
 * laugh, then adds a window overlay, vibrates, starts JumpScareActivity and stops itself, unless
 * the end sequence setting is off. JumpScareActivity records the user, shows a scare with sound,
 * toggles the system UI on taps and opens the end screen, and leaving it early cancels its pending
 * steps. Timing is checked by stepping the main looper's virtual clock.
 */
package com.ixvino.monsterdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvino.monsterdetector.gui.activities.EndScreenActivity;
import com.ixvino.monsterdetector.gui.activities.JumpScareActivity;
import com.ixvino.monsterdetector.prefs.PrefsManager;
import com.ixvino.monsterdetector.services.JumpScareInitiatorService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The end sequence: the overlay service, then the jump scare that records the user.
 */
@RunWith(RobolectricTestRunner.class)
public class EndSequenceTest {
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Virtual clock of the main thread; idleFor runs every delayed step due within the given time.
	 */
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

	@Test
	public void serviceOverlaysRedThenStartsTheJumpScareOnlyWhenEnabledAndStops() {
		TestDevices.setUp(false, false);
		// The window manager shadow lists the overlay views the service adds and removes.
		ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		// Start flags 0 and start id 1; a later start uses id 2.
		ServiceController<JumpScareInitiatorService> controller = Robolectric.buildService(JumpScareInitiatorService.class).create().startCommand(0, 1);
		// The most recent wake lock is the one the service took on start.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());

		// The placeholder laugh lasts 1 s: the overlay comes at 2 s, blacks out at once and goes at 3 s.
		looper.idleFor(Duration.ofSeconds(2));
		assertEquals(1, windowManager.getViews().size());
		assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertFalse(wakeLock.isHeld());
		Intent jumpScare = shadowOf(context).getNextStartedActivity();
		assertEquals(JumpScareActivity.class.getName(), jumpScare.getComponent().getClassName());
		// A service has no activity task of its own, so Android requires NEW_TASK to start an
		// activity from it.
		assertTrue((jumpScare.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		looper.idleFor(Duration.ofSeconds(1));
		assertTrue(windowManager.getViews().isEmpty());
		// By 3 s the overlay is gone and the service has stopped itself.
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();

		// With the end sequence off, a new start must start no activity; the earlier intent was
		// already popped above.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PrefsManager.endSequenceKey, false).commit();
		Robolectric.buildService(JumpScareInitiatorService.class).create().startCommand(0, 2);
		looper.idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	@Test
	public void theOverlayIsRedrawnAtTheBlackoutAndDrawsItselfBlack() {
		TestDevices.setUp(false, false);
		// Every media source now reports 4000 ms with no preparation delay, so the laugh lasts 4 s
		// instead of 1 s.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		Robolectric.buildService(JumpScareInitiatorService.class).create().startCommand(0, 1);
		looper.idleFor(Duration.ofSeconds(2));
		View overlay = windowManager.getViews().get(0);
		// Clears earlier invalidations, so only a redraw at the blackout counts.
		shadowOf(overlay).clearWasInvalidated();
		looper.idleFor(Duration.ofSeconds(2));
		assertTrue(shadowOf(overlay).wasInvalidated());

		// Once removed, it is drawn as a child, the way a hardware-drawn window draws its root.
		looper.idleFor(Duration.ofSeconds(2));
		FrameLayout parent = new FrameLayout(context);
		parent.addView(overlay);
		// A 4 by 4 layout gives the overlay a non-empty area to draw into.
		parent.layout(0, 0, 4, 4);
		Canvas canvas = new Canvas();
		parent.draw(canvas);
		// The first rectangle drawn must be black.
		assertEquals(Color.BLACK, shadowOf(canvas).getDrawnRect(0).paint.getColor());
	}

	@Test
	public void leavingTheJumpScareBeforeOrAfterTheScareCancelsItAndTheEndScreen() {
		TestDevices.setUp(true, true);
		// Leaving at 1 s and at 4 s covers both before and after the scare shows.
		for (long leaveMillis : new long[] {1000, 4000}) {
			ActivityController<JumpScareActivity> controller = Robolectric.buildActivity(JumpScareActivity.class).setup();
			TestDevices.createSurface(controller.get().findViewById(R.id.recordableSurfaceView));
			looper.idleFor(Duration.ofMillis(leaveMillis));
			controller.get().onBackPressed();
			controller.pause().stop().destroy();
			// Nine seconds passes every step the screen had scheduled.
			looper.idleFor(Duration.ofSeconds(9));
			assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
			// Only the MainActivity start from the back press may be there; no end screen follows.
			assertNull(shadowOf(context).getNextStartedActivity());
		}
	}

	@Test
	public void jumpScareRecordsTheUserShowsAScareTogglesTheSystemUiAndOpensTheEndScreen() {
		TestDevices.setUp(true, true);
		ActivityController<JumpScareActivity> controller = Robolectric.buildActivity(JumpScareActivity.class).setup();
		JumpScareActivity jumpScare = controller.get();
		assertEquals(View.VISIBLE, jumpScare.findViewById(R.id.recordableLayout).getVisibility());
		TestDevices.createSurface(jumpScare.findViewById(R.id.recordableSurfaceView));
		// The recording path is stored as video path 2 once the surface exists.
		assertTrue(PrefsManager.getRecordedVideoPath2(context).endsWith(".mp4"));

		looper.idleFor(Duration.ofSeconds(4));
		ImageView scare = jumpScare.findViewById(R.id.fullscreen_content);
		assertEquals(View.VISIBLE, scare.getVisibility());
		assertNotNull(scare.getDrawable());
		assertTrue(ReflectionHelpers.<android.media.MediaPlayer>getField(jumpScare, "scaryNoises").isPlaying());

		// The screen starts with the system UI hidden: a tap shows it, and once shown a tap hides it.
		scare.performClick();
		assertEquals(0, scare.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// Reporting the new flags to the view's listener is how the hider learns the UI is shown;
		// without this the second tap would show it again instead of hiding it.
		scare.dispatchSystemUiVisibilityChanged(scare.getSystemUiVisibility());
		scare.performClick();
		assertTrue((scare.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

		// About 8.3 s after start, the end screen has been started and the jump scare finishes.
		looper.idleFor(Duration.ofMillis(4300));
		assertEquals(EndScreenActivity.class.getName(), shadowOf(jumpScare).getNextStartedActivity().getComponent().getClassName());
		assertTrue(jumpScare.isFinishing());
		controller.pause().stop().destroy();
	}
}
