package com.ixvino.monsterdetector;

import android.hardware.Camera.CameraInfo;
import android.media.CamcorderProfile;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvino.monsterdetector.managers.MultipleCameraManager;

import java.util.ArrayList;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives a test the device parts that Robolectric has none of until told: media that players can
 * play, and cameras. The camera manager is a singleton that probes the cameras once, so it is made
 * anew for each test's cameras. A back camera gets id 0, then the front camera the next id.
 */
final class TestDevices {

	static void setUp(boolean back, boolean front) {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		ShadowCamera.clearCameraInfo();
		int id = 0;
		if (back) {
			addCamera(id++, CameraInfo.CAMERA_FACING_BACK);
		}
		if (front) {
			addCamera(id, CameraInfo.CAMERA_FACING_FRONT);
		}
		ReflectionHelpers.setStaticField(MultipleCameraManager.class, "thisInstance", null);
	}

	/** Does what the system does when the view's surface is made. */
	static void createSurface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	private static void addCamera(int id, int facing) {
		CameraInfo info = new CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
	}
}
