package com.ixvino.monsterdetector.managers;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Recording starts as soon as this is constructed, or the constructor throws IOException;
 * stopping and releasing are separate calls.
 */
public class VideoSaveManager {
	private MediaRecorder mediaRecorder;
	private File recordFile;
	
	public VideoSaveManager(int camId, Surface previewSurface, File storageDir) throws IOException {
		initRecorder(camId, previewSurface, storageDir);
	}
	
	private void initRecorder(int camId, Surface previewSurface, File storageDir) throws IOException {
		try {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			Camera camera = MultipleCameraManager.getInstance().getCameraFromId(camId);
	 
	    	// A failed mkdirs is only logged, and recording still goes ahead.
	    	if (!storageDir.exists() && !storageDir.mkdirs()) {
	    		Log.d("ESD", "failed to create directory");
	    	}
	 
	        recordFile = new File(storageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
	        // MediaRecorder can only take the camera after it is unlocked; releaseCameras locks it
	        // again.
	        camera.unlock();
	        
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setPreviewDisplay(previewSurface);
			mediaRecorder.setCamera(camera);
			// The sources must be set before setProfile, which applies the output format and
			// encoders; prepare and start come last.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setProfile(CamcorderProfile.get(camId, CamcorderProfile.QUALITY_HIGH));
			mediaRecorder.setOutputFile(recordFile.toString());
			
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IllegalStateException e) {
			// media recorder calls were made in the wrong state
			releaseRecorder();
			throw new IOException(e);
		} catch (IOException e) {
			releaseRecorder();
			throw e;
		}
	}
	
	public File getRecordFile() {
		return recordFile;
	}
	
	/**
	 * Stops without releasing; releaseRecorder must still be called to free the recorder.
	 */
	public void stopRecorder() {
		if(mediaRecorder != null) {
			mediaRecorder.stop();
		}
	}
	
	public void releaseRecorder() {
		if(mediaRecorder != null) {
			mediaRecorder.reset();
	        mediaRecorder.release();
	        mediaRecorder = null;
	        // After release, getRecordFile returns null.
	        recordFile = null;
		}
	}
	
	/**
	 * Copies the video file to another path.
	 * @param curVideoPath
	 * @param toVideoPath
	 * @return true if the copy succeeded
	 */
	public static boolean saveVideo(String curVideoPath, String toVideoPath) {
		File curVideoFile = new File(curVideoPath);
		File toVideoFile = new File(toVideoPath);
		
		// Returns false if the copy throws IOException; an existing destination file is
		// overwritten.
		boolean success = false;
		try {
			copy(curVideoFile, toVideoFile);
			success = true;
		} catch (IOException e) {
		}
		
		return success;
	}
	
	public static void deleteFile(String curVideoPath) {
		File curVideoFile = new File(curVideoPath);
		// The delete result is ignored, so a missing file is skipped without notice.
		curVideoFile.delete();
	}
	
	/**
	 * Copies the contents of one file to another file
	 * @param src
	 * @param dst
	 * @throws IOException
	 */
	public static void copy(File src, File dst) throws IOException {
	    // Both streams are closed when the copy ends, also on an error.
	    try (InputStream in = new FileInputStream(src);
	         OutputStream out = new FileOutputStream(dst)) {
		    // Transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    // Copies in 1024-byte chunks until read returns -1 at end of stream.
		    while ((len = in.read(buf)) > 0) {
		        out.write(buf, 0, len);
		    }
	    }
	}
}
