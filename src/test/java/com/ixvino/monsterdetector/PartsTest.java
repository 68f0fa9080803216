/*
 * Unit-checks the building blocks under Robolectric, each in isolation. It covers the message
 * mediator, light-sensor averaging, surface drawing, animation timing, probability bounds,
 * preference parsing, camera and video managers, and asset loading. Camera tests call
 * TestDevices.setUp first, which registers fake cameras and discards the camera manager singleton
 * so it probes again. Each test prepares its own inputs; PrefsManager reads the app's default
 * SharedPreferences.
 */
package com.ixvino.monsterdetector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import com.ixvino.monsterdetector.enums.RecordMode;
import com.ixvino.monsterdetector.managers.AssetResourceManager;
import com.ixvino.monsterdetector.managers.MultipleCameraManager;
import com.ixvino.monsterdetector.managers.VideoSaveManager;
import com.ixvino.monsterdetector.patterns.mediator.MediatorManager;
import com.ixvino.monsterdetector.patterns.mediator.MediatorManagerInstance;
import com.ixvino.monsterdetector.patterns.mediator.MediatorSubscriber;
import com.ixvino.monsterdetector.prefs.PrefsManager;
import com.ixvino.monsterdetector.surfaceviews.AnimationSurfaceView;
import com.ixvino.monsterdetector.utilities.AnimationHelper;
import com.ixvino.monsterdetector.utilities.ProbabilityHelper;
import com.ixvino.monsterdetector.utilities.ResourceLoader;
import com.ixvino.monsterdetector.utilities.SensorLightListener;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The parts that the screens are built from, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	/**
	 * A private message type, so messages sent here reach only the subscriber this test registers.
	 */
	private enum TestMessage { FIRST, SECOND }

	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void mediatorDeliversEachTypeToItsSubscribersUntilTheyUnregister() {
		List<String> received = new ArrayList<>();
		MediatorSubscriber subscriber = (type, message) -> received.add(type + ":" + message);
		MediatorManager mediator = MediatorManagerInstance.getInstance();

		mediator.registerForMessages(subscriber, TestMessage.FIRST);
		// Registering twice for the same type must still deliver each message once.
		mediator.registerForMessages(subscriber, TestMessage.FIRST);
		mediator.sendMessage(TestMessage.FIRST, 1);
		mediator.sendMessage(TestMessage.SECOND, 2);
		mediator.unregisterForMessages(subscriber, TestMessage.FIRST);
		mediator.sendMessage(TestMessage.FIRST, 3);

		// SECOND had no subscribers and is dropped. FIRST:3 was sent after unregistering and is
		// not delivered, so only one entry remains.
		assertEquals(Arrays.asList("FIRST:1"), received);
	}

	@Test
	public void lightListenerAveragesTheLastFourLightReadings() {
		SensorLightListener listener = new SensorLightListener();
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		for (float reading : new float[] {10, 20, 30, 40}) {
			// Four readings fill the window: (10+20+30+40)/4 = 25.
			listener.onSensorChanged(SensorEventBuilder.newBuilder(light, new float[] {reading}).build());
		}
		assertEquals(25f, listener.getLightAverage(), 0.001f);

		// The fifth reading pushes out the oldest: (20+30+40+50)/4 = 35.
		listener.onSensorChanged(SensorEventBuilder.newBuilder(light, new float[] {50}).build());
		assertEquals(35f, listener.getLightAverage(), 0.001f);

		Sensor other = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// A non-light sensor event must leave the average untouched, even with a large value.
		listener.onSensorChanged(SensorEventBuilder.newBuilder(other, new float[] {1000, 0, 0}).build());
		assertEquals(35f, listener.getLightAverage(), 0.001f);
	}

	@Test
	public void animationSurfaceViewDrawsItsTextWhenItsSurfaceIsCreated() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		List<Canvas> posted = new ArrayList<>();
		// A proxy SurfaceHolder hands out one bitmap-backed canvas and records what is posted, so
		// the drawing can be inspected without a real surface.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						return canvas;
					}
					if (method.getName().equals("unlockCanvasAndPost")) {
						posted.add((Canvas) args[0]);
					}
					return null;
				});

		new AnimationSurfaceView(context).surfaceCreated(holder);

		assertEquals("Hello World!", shadowOf(canvas).getDrawnTextEvent(0).text);
		// The canvas must be posted exactly once, which proves lock and unlock were paired.
		assertEquals(Arrays.asList(canvas), posted);
	}

	@Test
	public void animationHelperCountsTheTimeOfTheFramesAfterTheCurrentOne() {
		AnimationDrawable commands = (AnimationDrawable) context.getDrawable(R.anim.runanimation);
		// At frame 0 the two later frames sum to 3000 ms. Frame 1 leaves 1500 ms, so frames 1 and
		// 2 last 1500 ms each, and the last frame leaves 0.
		assertEquals(3000, AnimationHelper.calculateTimeLeftMillis(commands));
		commands.selectDrawable(1);
		assertEquals(1500, AnimationHelper.calculateTimeLeftMillis(commands));
		commands.selectDrawable(2);
		assertEquals(0, AnimationHelper.calculateTimeLeftMillis(commands));
	}

	@Test
	public void probabilityHelperNeverSucceedsAtZeroAndAlwaysAtAHundred() {
		// The check uses randomness, so it is repeated many times to catch a rare wrong outcome at
		// either bound.
		for (int i = 0; i < 200; i++) {
			assertFalse(ProbabilityHelper.isSuccess(0f));
			assertTrue(ProbabilityHelper.isSuccess(100f));
		}
	}

	@Test
	public void prefsManagerParsesScanDurationAndRecordMode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With nothing stored, the scan duration defaults to 60000 ms and the record mode to
		// NORMAL.
		assertEquals(60000, PrefsManager.getScanDurationMillis(context));
		assertEquals(RecordMode.NORMAL, PrefsManager.getRecordMode(context));

		prefs.edit().putString("scanduration", "01:30:15").putString("recordmode", "1").commit();
		// "01:30:15" is parsed as hours, minutes, seconds: 3600000 + 30·60000 + 15·1000 = 5415000
		// ms.
		assertEquals(5415000, PrefsManager.getScanDurationMillis(context));
		assertEquals(RecordMode.ALL, PrefsManager.getRecordMode(context));

		prefs.edit().putString("scanduration", "00:05").putString("recordmode", "2").commit();
		// A two-field value is not accepted and yields -1.
		assertEquals(-1, PrefsManager.getScanDurationMillis(context));
		assertEquals(RecordMode.OFF, PrefsManager.getRecordMode(context));
	}

	@Test
	public void cameraManagerKeepsOneCameraOpenAndFindsEachFacing() {
		// A back and a front camera are registered, with back id 0 and front id 1.
		TestDevices.setUp(true, true);
		MultipleCameraManager cameras = MultipleCameraManager.getInstance();
		assertTrue(cameras.hasBackCamera() && cameras.hasFrontCamera());
		assertEquals(0, cameras.getBackCameraId());
		assertEquals(1, cameras.getFrontCameraId());

		Camera back = cameras.getBackCamera();
		// Asking again for the same camera returns the instance that is already open.
		assertSame(back, cameras.getBackCamera());
		Camera front = cameras.getCameraFromId(1);
		assertSame(front, cameras.getFrontCamera());
		// Opening the front camera released the back one, so only one camera is open at a time.
		assertTrue(shadowOf(back).isReleased());
		// An id with no registered camera gives null.
		assertNull(cameras.getCameraFromId(7));
		cameras.releaseCameras();
		assertTrue(shadowOf(front).isReleased());

		// With only a front camera registered, it takes id 0 and there is no back camera.
		TestDevices.setUp(false, true);
		cameras = MultipleCameraManager.getInstance();
		assertFalse(cameras.hasBackCamera());
		assertEquals(0, cameras.getFrontCameraId());
		assertNull(cameras.getBackCamera());

		TestDevices.setUp(false, false);
		assertFalse(MultipleCameraManager.getInstance().hasAnyCamera());
	}

	@Test
	public void videoSaveManagerRecordsCopiesAndDeletes() throws Exception {
		// Registers a front camera as id 0 and a camcorder profile, which the recorder needs for
		// camera 0.
		TestDevices.setUp(false, true);
		File folder = new File(context.getFilesDir(), "vids");
		VideoSaveManager recorder = new VideoSaveManager(0, null, folder);
		File recording = recorder.getRecordFile();
		assertEquals(folder, recording.getParentFile());
		// The recorder creates the folder and names its file VID_, eight digits, an underscore,
		// six digits, then .mp4.
		assertTrue(folder.isDirectory() && recording.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
		recorder.stopRecorder();
		recorder.releaseRecorder();

		byte[] video = new byte[3000];
		// A fixed seed gives the same 3000 bytes on every run, so the copy comparison is
		// repeatable.
		new Random(1).nextBytes(video);
		File source = new File(context.getFilesDir(), "source.mp4");
		Files.write(source.toPath(), video);
		File copy = new File(context.getFilesDir(), "copy.mp4");
		assertTrue(VideoSaveManager.saveVideo(source.getPath(), copy.getPath()));
		assertArrayEquals(video, Files.readAllBytes(copy.toPath()));
		// A missing source makes saveVideo return false.
		assertFalse(VideoSaveManager.saveVideo(new File(context.getFilesDir(), "missing.mp4").getPath(), copy.getPath()));

		VideoSaveManager.deleteFile(source.getPath());
		assertFalse(source.exists());
	}

	@Test
	public void assetResourceManagerPicksAFileFromTheFolder() throws Exception {
		AssetResourceManager assets = new AssetResourceManager(context);
		// A picked sound asset must have content, and a picked free scare must decode to a bitmap.
		assertTrue(assets.getRandomAssetFd(Globals.scaryNoisesFolderName).getLength() > 0);
		assertNotNull(assets.getRandomAssetBitmap(Globals.scaresFolderNameFree));

		ResourceLoader loader = new ResourceLoader(assets);
		// run() is called directly, so loading finishes on this thread before the bitmap is read.
		loader.run();
		assertEquals(64, loader.getJumpScareBitmap().getWidth());
	}
}
