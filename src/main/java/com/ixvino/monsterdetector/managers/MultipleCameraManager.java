/*
 * Keeps one process-wide manager for the device's front and back cameras, looking up each facing's
 * camera index once at construction and storing -1 when none is found. At most one Camera is held
 * open at a time: asking for one facing releases the other before opening it, and repeat requests
 * return the cached instance. getCameraFromId maps an index back to one of these getters, and
 * releaseCameras closes whatever is open.
 */
package com.ixvino.monsterdetector.managers;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

public class MultipleCameraManager {
	private static MultipleCameraManager thisInstance;
	private final int cameraIdFront;
	private final int cameraIdBack;
	private Camera mCameraFrontFacing;
	private Camera mCameraBackFacing;
	
	private MultipleCameraManager() {
		cameraIdFront = getCameraId(CameraInfo.CAMERA_FACING_FRONT);
		cameraIdBack = getCameraId(CameraInfo.CAMERA_FACING_BACK);
	}
	
	public boolean hasAnyCamera() {
		return cameraIdFront != -1 || cameraIdBack != -1;
	}
	
	public boolean hasBackCamera() {
		return cameraIdBack != -1;
	}
	
	public boolean hasFrontCamera() {
		return cameraIdFront != -1;
	}
	
	public Camera getFrontCamera() {
		if(mCameraFrontFacing == null) {
			if(mCameraBackFacing != null) {
				mCameraBackFacing.release();
				mCameraBackFacing = null;
			}
			
			mCameraFrontFacing = getCameraInstance(CameraInfo.CAMERA_FACING_FRONT);
		}
		
		return mCameraFrontFacing;
	}
	
	public Camera getBackCamera() {
		if(mCameraBackFacing == null) {
			if(mCameraFrontFacing != null) {
				mCameraFrontFacing.release();
				mCameraFrontFacing = null;
			}
			
			mCameraBackFacing = getCameraInstance(CameraInfo.CAMERA_FACING_BACK); 
		}
		
		return mCameraBackFacing;
	}
	
	public int getFrontCameraId() {
		return cameraIdFront;
	}
	
	public int getBackCameraId() {
		return cameraIdBack;
	}
	
	/**
	 * An index that matches neither facing yields null.
	 */
	public Camera getCameraFromId(int cameraId) {
		Camera camera = null;
		
		if(cameraId == getFrontCameraId()) {
			camera = getFrontCamera();
		} else if (cameraId == getBackCameraId()) {
			camera = getBackCamera();
		}
		
		return camera;
	}
	
	private Camera getCameraInstance(int facing) {
	    Camera c = null;
	    
	    int cameraId = getCameraId(facing);
	    if(cameraId != -1) {
	    	c = Camera.open(cameraId);
	    }
	    
	    return c; // returns null if camera is unavailable
	}
	
	private int getCameraId(int facing) {
		int cameraId = -1;
		try {
		    int numberOfCameras = Camera.getNumberOfCameras();
		    CameraInfo cameraInfo = new CameraInfo();
		    boolean found = false;
		    // The loop stops at the first camera with the requested facing, so the lowest matching
		    // index wins; any exception leaves the result at -1.
		    for (int i = 0; i < numberOfCameras && !found; i++) {
		        Camera.getCameraInfo(i, cameraInfo);
		        if (cameraInfo.facing == facing) {
		            cameraId = i;
		            found = true;
		        }
		    }
		}
		catch (Exception e) {
		}
		
		return cameraId;
	}
	
	public void releaseCameras() {
		if(mCameraBackFacing != null) {
			// The camera is locked before preview stops, which reclaims it from a MediaRecorder
			// that may have unlocked it.
			mCameraBackFacing.lock();
			mCameraBackFacing.stopPreview();
	        mCameraBackFacing.release();
	        mCameraBackFacing = null;
		}
		
		if(mCameraFrontFacing != null && (mCameraBackFacing != mCameraFrontFacing)) {
			mCameraFrontFacing.lock();
			mCameraFrontFacing.stopPreview();
			mCameraFrontFacing.release();
			mCameraFrontFacing = null;
		}
	}
	
	/**
	 * The instance is created on the first call, so the camera index lookup happens then.
	 */
	public static MultipleCameraManager getInstance() {
		if(thisInstance == null) {
			thisInstance = new MultipleCameraManager();
		}
		
		return thisInstance;
	}
}
