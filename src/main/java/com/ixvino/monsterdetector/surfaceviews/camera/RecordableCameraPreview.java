/*
 * Camera preview that also records video on its own surface. When the surface appears, it builds a
 * VideoSaveManager for the given camera id, writing into a private folder under the app's external
 * pictures directory. When the surface goes, it releases the recorder. getRecordFile exposes the
 * output file.
 */
package com.ixvino.monsterdetector.surfaceviews.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;

import com.ixvino.monsterdetector.Globals;
import com.ixvino.monsterdetector.managers.MultipleCameraManager;
import com.ixvino.monsterdetector.managers.VideoSaveManager;

import java.io.File;
import java.io.IOException;

public class RecordableCameraPreview extends CameraPreview {
    private VideoSaveManager videoSaveManager;
    private MultipleCameraManager cameraManager = MultipleCameraManager.getInstance();
    
    /**
     * Camera the recorder uses; passed unchanged to VideoSaveManager.
     */
    private int cameraId;
    
    @SuppressWarnings("deprecation")
	public RecordableCameraPreview(Context context, Camera camera, int cameraId) {
        super(context, camera);
        this.cameraId = cameraId;
    }
    
    private static final String TAG = "Error";

    @Override
    public void surfaceCreated(SurfaceHolder holder){
    	// The base preview is set up on the surface before the recorder is created on the same
    	// surface.
    	super.surfaceCreated(holder);
        try {
        	File mediaStorageDir = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), Globals.recordedVideoFolderNamePrivate);
			videoSaveManager = new VideoSaveManager(cameraId, holder.getSurface(), mediaStorageDir);
		} catch (IOException e) {			
			// On failure the field keeps its earlier value, which is null the first time, so
			// surfaceDestroyed and getRecordFile still take their null branches.
			e.printStackTrace();
		}
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder){
    	super.surfaceDestroyed(holder);
    	// There is no recorder when surfaceCreated could not start one; getRecordFile is then null.
    	if (videoSaveManager != null) {
    		videoSaveManager.releaseRecorder();
    	}
    }

	/**
	 * Empty on purpose: this preview ignores flash toggling.
	 */
	@Override
	public void toggleFlashLight() {
		
	}
	
	public File getRecordFile(){
		return videoSaveManager == null ? null : videoSaveManager.getRecordFile();
	}
}
