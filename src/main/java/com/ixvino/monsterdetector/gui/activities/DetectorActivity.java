/*
 * Runs a full-screen camera scanning screen and plays a timed scare sequence over it. onCreate
 * opens the back camera, or the front one if there is no back camera. It wraps that camera in a
 * plain or recording preview, depending on the saved record mode, sets up the media players and
 * creates a ScareTimeScheduler that this activity observes. Each ScareState the scheduler
 * publishes reaches update, which moves to the UI thread and switches views, sounds, vibration and
 * the torch, keeping the last state so a STOP knows what to undo. FINAL stores the recording path,
 * starts the jump-scare service and finishes; onStop silences the players and onDestroy releases
 * everything.
 */
package com.ixvino.monsterdetector.gui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvino.monsterdetector.Globals;
import com.ixvino.monsterdetector.MainActivity;
import com.ixvino.monsterdetector.R;
import com.ixvino.monsterdetector.enums.RecordMode;
import com.ixvino.monsterdetector.enums.ScareState;
import com.ixvino.monsterdetector.managers.AssetResourceManager;
import com.ixvino.monsterdetector.managers.MultipleCameraManager;
import com.ixvino.monsterdetector.prefs.PrefsManager;
import com.ixvino.monsterdetector.services.JumpScareInitiatorService;
import com.ixvino.monsterdetector.surfaceviews.camera.CameraPreview;
import com.ixvino.monsterdetector.surfaceviews.camera.RecordableCameraPreview;
import com.ixvino.monsterdetector.util.SystemUiHider;
import com.ixvino.monsterdetector.utilities.AnimationHelper;
import com.ixvino.monsterdetector.utilities.ProbabilityHelper;
import com.ixvino.monsterdetector.utilities.ScareTimeScheduler;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * Full-screen detector screen that plays the scare sequence driven by the
 * states published by {@link ScareTimeScheduler}.
 */
public class DetectorActivity extends Activity implements Observer
{

	/**
	 * Whether or not the system UI should be auto-hidden after
	 * {@link #AUTO_HIDE_DELAY_MILLIS} milliseconds.
	 */
	private static final boolean AUTO_HIDE = true;

	/**
	 * If {@link #AUTO_HIDE} is set, the number of milliseconds to wait after
	 * user interaction before hiding the system UI.
	 */
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	/**
	 * Whether or not the system UI should be toggled on click.
	 */
	private static final boolean TOGGLE_ON_CLICK = true;

	/**
	 * The flags for the {@link SystemUiHider}.
	 */
	private static final int HIDER_FLAGS = 6;

	private SystemUiHider mSystemUiHider;

	private CameraPreview cameraSurfaceView;
	private ImageView scannerBar;
	private ScareTimeScheduler scareTimerScheduler;
	private MediaPlayer scannerBeeper;
	private MediaPlayer redNoise;
	private MediaPlayer whiteNoise;
	private AnimationDrawable staticAnimation;
	private Vibrator vibrator;
	private AssetResourceManager assetResourceManager;
	private MediaPlayer scaryNoises;
	private ImageView scaryImage;
	/**
	 * The state handled most recently. update compares it with an incoming STOP to decide which
	 * scare to wind down. It is null until the first state succeeds.
	 */
	private ScareState currentScareState;
	/**
	 * Message text for the dialog shown in the BLANK state.
	 */
	private static final String endErrorString = "#*&$#@G2424^$#&**&@$O%@@#%@T@%#^%@%%O@%@%3GS@%^%^@L@%@&&&*&$E@%)22*%^$%E#%@#%@!P$@%%%@@$%^!%#@^^&";
	private AlertDialog alertDialog;
	/**
	 * Set after the BLANK dialog is first shown, so repeated BLANK states do not stack more
	 * dialogs.
	 */
	private boolean errorShown = false;
	private MultipleCameraManager cameraManager;
	private boolean flashLightOn = false;
	/**
	 * True only when the device has both cameras; the back camera then feeds the preview and the
	 * front camera id is used for recording.
	 */
	private boolean hasFrontAndBackCamera = false;
	private Point screenSize;
	private ImageView commandsImage;
	private ImageView ghostImageView;
	private FrameLayout cameraViewLayout;
	/**
	 * One minute. A saved scan duration below this is raised to it, so 30,000 ms becomes 60,000
	 * ms.
	 */
	private final long minScanDurationMillis = 1000 * 60;
	private final float percentageOfDurationStart = 0.75f;
	/**
	 * Created with the activity, so posted runnables run on the UI thread. freeResources removes
	 * every pending callback.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_detector);
        View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		long scanDuration = PrefsManager.getScanDurationMillis(this);
		assetResourceManager = new AssetResourceManager(this);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Clamp the saved duration before it reaches the scheduler.
		if (scanDuration < minScanDurationMillis)
		{
			scanDuration = minScanDurationMillis;
		}
		RecordMode mode = PrefsManager.getRecordMode(this);
		flashLightOn = PrefsManager.getFlashlightOn(this);
		
		
		Display display = getWindowManager().getDefaultDisplay();
		screenSize = new Point();
		display.getSize(screenSize);
		ghostImageView = (ImageView) findViewById(R.id.ghostImageView);

		cameraViewLayout = (FrameLayout) findViewById(R.id.camera_preview);

		cameraManager = MultipleCameraManager.getInstance();
		// With no camera, cameraSurfaceView stays null and the sequence runs without a preview;
		// toggleFlashLight checks for that.
		if (cameraManager.hasAnyCamera())
		{
			Camera viewCameraInstance = null;
			try
			{
				// Prefer the back camera for the preview; the front one is used only when there is
				// no back camera.
				if (cameraManager.hasBackCamera())
				{
					viewCameraInstance = cameraManager.getBackCamera();
				}
				else
				{
					viewCameraInstance = cameraManager.getFrontCamera();
				}

			}
			catch (Exception ex)
			{
				// If opening failed, Continue keeps running with no preview and Force Close
				// finishes the activity. The dialog is kept in alertDialog so FINAL can dismiss
				// it.
				alertDialog = new AlertDialog.Builder(this).setTitle("Camera Error").setMessage("There was an error starting your camera. Try restarting your device to resolve the issue. Otherwise this app will run without a camera view which is not recommended!")
						.setPositiveButton("Continue", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).setNegativeButton("Force Close", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{				
								DetectorActivity.this.finish();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
			}
			// Null here when opening the camera threw, which skips all preview setup.
			if (viewCameraInstance != null)
			{
				int recordCameraId;
				Toast toast;

				// Picks the id to record from: the back camera when it is the only one, the front
				// camera when it is the only one, and the front camera when both exist.
				if (cameraManager.hasBackCamera() && !cameraManager.hasFrontCamera())
				{
					recordCameraId = cameraManager.getBackCameraId();
					toast = Toast.makeText(this, "Back Camera Initialized", Toast.LENGTH_SHORT);
				}
				else if (cameraManager.hasFrontCamera() && !cameraManager.hasBackCamera())
				{
					recordCameraId = cameraManager.getFrontCameraId();
					toast = Toast.makeText(this, "Device has a front camera only, no preview is available", Toast.LENGTH_LONG);
				}
				else
				{
					hasFrontAndBackCamera = true;
					recordCameraId = cameraManager.getFrontCameraId();
					toast = Toast.makeText(this, "Camera Initialized", Toast.LENGTH_SHORT);
				}
				toast.show();
				// Only RecordMode.ALL gets a recording preview, which is the only kind
				// launchJumpScareActivity takes a file path from.
				if (mode == RecordMode.ALL)
				{
					cameraSurfaceView = new RecordableCameraPreview(this, viewCameraInstance, recordCameraId);
				}
				else
				{
					cameraSurfaceView = new CameraPreview(this, viewCameraInstance);
				}
				if (flashLightOn)
				{
					cameraSurfaceView.toggleFlashLight(false);
				}
				cameraViewLayout.addView(cameraSurfaceView);
				// The layout is made visible here only when a back camera exists; in the
				// front-only case its visibility is left as the layout sets it.
				if (hasFrontAndBackCamera || cameraManager.hasBackCamera())
				{
					cameraViewLayout.setVisibility(View.VISIBLE);
				}
				cameraViewLayout.bringToFront();
			}
		}

		// The scheduler may notify from another thread, which is why update posts its work with
		// runOnUiThread.
		scareTimerScheduler = new ScareTimeScheduler(scanDuration, percentageOfDurationStart);
		scareTimerScheduler.addObserver(this);

		redNoise = MediaPlayer.create(this, R.raw.disturbingchord);
		// Left channel silent, right channel at half volume; the player loops until STOP after
		// REDSCREEN stops it.
		redNoise.setVolume(0.0f, .5f);
		redNoise.setLooping(true);

		scaryNoises = MediaPlayer.create(this, R.raw.mdbeepingsound);
		scaryNoises.setVolume(.9f, .9f);
		
		scannerBar = (ImageView) findViewById(R.id.scanbar);
		scaryImage = (ImageView) findViewById(R.id.scaryimage);
		scaryImage.setVisibility(View.GONE);
		 // Assigned before the delayed runnable below reads it.
		 scannerAnimation = AnimationUtils.loadAnimation(this, R.anim.scannerbardown);
		scannerBeeper = MediaPlayer.create(this, R.raw.mdbeepingsound);
		scannerBeeper.setVolume(.2f, .2f);
		scannerBeeper.setLooping(true);
		
		commandsImage = (ImageView)findViewById(R.id.commandsview);
		
	      // Half a second after creation, the scan bar animation and the quiet looping beeper
	      // start together.
	      handler.postDelayed(new Runnable() { 
	           public void run() { 
	        	   scannerBar.startAnimation(scannerAnimation);  
	        	   scannerBar.bringToFront();
	        	   scannerBeeper.start();
	        	   
	           } 
	      }, 500); 
	      
	      TextView subtitles = (TextView)findViewById(R.id.subtitles);
	      Animation subAnimation = AnimationUtils.loadAnimation(this, R.anim.dissipatetext);
	      subtitles.startAnimation(subAnimation); 
	      
	      subtitles.bringToFront();
	      
	      // The status text stays hidden until DETECTIONFOUND makes it blink.
	      systemStatusText = (TextView)findViewById(R.id.ratingText);
	      systemStatusAnimation= AnimationUtils.loadAnimation(this, R.anim.blinktext);
	      systemStatusText.setVisibility(TextView.GONE);
	}

	private Animation scannerAnimation ;
	private TextView systemStatusText;
	private Animation systemStatusAnimation;
	
	/**
	 * This does nothing while the player is already playing, so a state that repeats does not cut
	 * off the current sound. reset() returns the player to idle, which setDataSource needs. On an
	 * error the trace is printed and nothing plays.
	 */
	private static void playSoundFromAssets(MediaPlayer soundPlayer, AssetFileDescriptor fd)
	{
		if (!soundPlayer.isPlaying())
		{
			
			soundPlayer.reset();
			try
			{
				soundPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				soundPlayer.prepare();
				soundPlayer.start();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void vibrateDevice(long duration)
	{
		// Skipped on devices that report no vibrator.
		if (vibrator != null && vibrator.hasVibrator())
		{
			vibrator.vibrate(duration);
		}
	}

	private void stopVibrate()
	{
		if (vibrator != null && vibrator.hasVibrator())
		{
			vibrator.cancel();
		}
	}
	
	/**
	 * There is no preview when the device has no camera or it failed to open.
	 */
	private void toggleFlashLight()
	{
		if (cameraSurfaceView != null)
		{
			cameraSurfaceView.toggleFlashLight();
		}
	}

	/**
	 * Replaces the detection player with a full-volume failure sound and swaps the sweep animation
	 * for the destroy animation. It runs from the completion of the DETECTIONFOUND sound, so the
	 * two sounds play in sequence. When the failure sound ends, the blinking status text is
	 * stopped and hidden.
	 */
	private void destroyBarScanner(){
		
		// The old player is released before the field is reassigned, so its native resources are
		// not left behind.
		scannerBeeper.release();
		scannerBeeper  = MediaPlayer.create(this, R.raw.detectionfailure);
		scannerBeeper.setVolume(1.0f, 1.0f);
		scannerBeeper.start();
	  
		scannerAnimation.cancel();
		scannerAnimation = AnimationUtils.loadAnimation(this, R.anim.scannerbardestroy);
		scannerBar.bringToFront();
		scannerBar.startAnimation(scannerAnimation);
		
		scannerBeeper.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				systemStatusAnimation.cancel();
				systemStatusText.clearAnimation();
				systemStatusText.setVisibility(TextView.GONE);				
			}
		});
		
	}

	@Override
	public void update(Observable observable, Object data)
	{

		if (data instanceof ScareState)
		{
			final ScareState scareState = (ScareState) data;
			Log.i("ESD", scareState.toString());

			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{

						// What STOP does depends on the state before it. After WHITENOISE it
						// removes the static and ghost and stops the noise. After REDSCREEN it
						// waits for the command animation. After any other state it only records
						// STOP.
						if (currentScareState == ScareState.WHITENOISE && scareState == ScareState.STOP)
						{
							scaryImage.setVisibility(View.GONE);
							if (staticAnimation != null)
							{
								staticAnimation.stop();
							}
							// whiteNoise is non-null here because the WHITENOISE branch always
							// creates it before currentScareState can be WHITENOISE.
							whiteNoise.stop();

							whiteNoise.reset();
							ghostImageView.setVisibility(View.INVISIBLE);
							stopVibrate();
						}
						else if (currentScareState == ScareState.REDSCREEN && scareState == ScareState.STOP)
						{
							// This second toggle reverses the torch toggle made when REDSCREEN
							// began.
							toggleFlashLight();
							AnimationDrawable commandsAnimation = (AnimationDrawable) commandsImage.getDrawable();
							// The overlay, commands, red noise and vibration are cleared only
							// after AnimationHelper's remaining time for the command animation, so
							// the animation is not cut off.
							long animDuration = AnimationHelper.calculateTimeLeftMillis(commandsAnimation);
						      handler.postDelayed(new Runnable() { 
						           public void run() { 
						        	   scaryImage.setVisibility(View.GONE);
						        	   commandsImage.setVisibility(View.GONE);
										redNoise.stop();
										stopVibrate();
						           } 
						      }, animDuration);  
							
						}
						else if (scareState == ScareState.DETECTIONFOUND)
						{
							
							// The scan bar turns red and the status text starts blinking. A fresh
							// player plays the detection sound once, and its completion sets
							// SYSTEM FAILURE in red and calls destroyBarScanner.
							scannerBar.setImageResource(R.drawable.scanbarred);
							scannerBar.bringToFront();
							systemStatusText.setVisibility(TextView.VISIBLE);
							systemStatusText.startAnimation(systemStatusAnimation);
							systemStatusText.bringToFront();
							scannerBeeper.release();
							scannerBeeper = MediaPlayer.create(DetectorActivity.this, R.raw.detectionfound);
							scannerBeeper.setVolume(4.0f, 4.0f);
							scannerBeeper.setLooping(false);
							
							scannerBeeper.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									
									systemStatusText.setText("SYSTEM FAILURE");
									systemStatusText.setTextColor(Color.parseColor("#FF0000"));
									 destroyBarScanner();
								}
							});
							
							scannerBeeper.start();
							
						}
						else if (scareState == ScareState.REDSCREEN)
						{
							// A 95% opaque red block covers the screen while the red noise loops
							// and the torch toggles. 2500 ms later the command frame animation
							// appears at 30% alpha, and the device vibrates for 6.5 s.
							scaryImage.setImageResource(R.drawable.redblock);
							scaryImage.setAlpha(.95f);
							scaryImage.setVisibility(View.VISIBLE);
							scaryImage.bringToFront();
							
							redNoise.start();
							toggleFlashLight();
							// show the command animation after a delay
							
							
						      handler.postDelayed(new Runnable() { 
						           public void run() { 
						        	   commandsImage.setVisibility(View.VISIBLE);
									   commandsImage.setImageResource(R.anim.runanimation);
									   
									    AnimationDrawable runAnimation=  (AnimationDrawable) commandsImage.getDrawable();
									    runAnimation.start();
									    
									   
									   vibrateDevice(6500);
									   
									   commandsImage.setAlpha(.3f);
									   commandsImage.bringToFront();
						           } 
						      }, 2500); 
							  
							
						}
						else if (scareState == ScareState.SCARYSOUND)
						{
							// Both sound states share the scaryNoises player, and
							// playSoundFromAssets ignores a new sound while one is playing.
							playSoundFromAssets(scaryNoises, assetResourceManager.getRandomAssetFd(Globals.scaryNoisesFolderName));
						}
						else if(scareState == ScareState.SUPERNATURALSOUND){
							
							playSoundFromAssets(scaryNoises, assetResourceManager.getRandomAssetFd(Globals.supernaturalFolderName));
						}
					
						else if (scareState == ScareState.WHITENOISE)
						{
							// The ghost appears only when ProbabilityHelper.isSuccess(30f) passes.
							// STOP hides it again either way.
							if (ProbabilityHelper.isSuccess(30f))
							{
								
								ghostImageView.setVisibility(View.VISIBLE);
								ghostImageView.bringToFront();
							}

							scaryImage.setVisibility(View.VISIBLE);
							scaryImage.bringToFront();
							scaryImage.setAlpha(.95f);
							scaryImage.setImageResource(R.anim.staticanimation);
							staticAnimation = (AnimationDrawable) scaryImage.getDrawable();
							staticAnimation.start();
							// A new white noise player is created each time, and the one before it
							// is released. The STOP branch stops and resets it.
							if (whiteNoise != null)
								whiteNoise.release();
							// The old player is released first, so repeated WHITENOISE states hold
							// only one white-noise player.
							whiteNoise = MediaPlayer.create(DetectorActivity.this, R.raw.whitenoise);
							whiteNoise.setLooping(true);
							whiteNoise.start();
							// Two independent draws each toggle the torch. If both pass, the torch
							// ends as it started; if exactly one passes, it ends switched.
							if (ProbabilityHelper.isSuccess(50f))
							{
								toggleFlashLight();
								vibrateDevice(5000);
							}
							if (ProbabilityHelper.isSuccess(50f))
							{
								toggleFlashLight();
							}
						}
						else if (scareState == ScareState.BLANK)
						{
							// The torch is toggled only when the saved preference turned it on at
							// start. Then the preview, scan bar and overlay are hidden.
							if (flashLightOn)
								toggleFlashLight();
							
							cameraViewLayout.setVisibility(View.GONE);
							scannerBar.setVisibility(View.GONE);
							scaryImage.setVisibility(View.GONE);
							if (!errorShown)
							{
								alertDialog = new AlertDialog.Builder(DetectorActivity.this).setTitle("FDSAQ666@#%$^^&&^*%**&%$^$%^#%@@").setMessage(endErrorString).setNegativeButton("$@2@#$$@@@#$%$S@#%$^&#$L#89)(^@$E@@!#E#$!@!@!!!!242114!(8P245", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
									}
								}).setIcon(android.R.drawable.ic_dialog_alert).show();
								errorShown = true;
							}
						}
						else if (scareState == ScareState.FINAL)
						{
							// Dismisses whichever dialog was assigned last, the camera error or
							// the BLANK one, before the activity finishes.
							if (alertDialog != null)
								alertDialog.dismiss();
							launchJumpScareActivity();
						}
						// Set only after the branch completes, so a failed state leaves the
						// previous one for the next STOP to compare against.
						currentScareState = scareState;
					}
					catch (Exception ex)
					{
						// Logging instead of rethrowing keeps one failed state from ending the
						// activity; later states are still handled.
						Log.e("ESD", "Scare state " + scareState + " failed", ex);
					}
				}

			});
		}
	}

	/**
	 * Paths are cleared first, so no earlier path is left when this run did not record. The record
	 * file path is only stored for a recordable preview whose recorder started.
	 */
	private void launchJumpScareActivity()
	{
		PrefsManager.clearRecordedVideoPaths(DetectorActivity.this);
		if (cameraSurfaceView instanceof RecordableCameraPreview)
		{
			RecordableCameraPreview recordPrev = (RecordableCameraPreview) cameraSurfaceView;
			if (recordPrev.getRecordFile() != null)
				PrefsManager.setRecordedVideoPath1(DetectorActivity.this, recordPrev.getRecordFile().toString());

		}
		// The service is started before finish(), whose onDestroy then shuts down the scheduler
		// and releases cameras and players.
		Intent i = new Intent(DetectorActivity.this, JumpScareInitiatorService.class);
		startService(i);

		this.finish();
		
	}

	/**
	 * Stopping and then preparing returns each playing player to the prepared state, so it can be
	 * started again if the activity comes back. Idle or null players are left alone.
	 */
	private void silenceMedia()
	{
		try
		{

			if (scaryNoises != null && scaryNoises.isPlaying())
			{
				scaryNoises.stop();
				scaryNoises.prepare();
			}

			if (whiteNoise != null && whiteNoise.isPlaying())
			{
				whiteNoise.stop();
				whiteNoise.prepare();
			}

			if (scannerBeeper != null && scannerBeeper.isPlaying())
			{
				scannerBeeper.stop();
				scannerBeeper.prepare();
			}

			if (redNoise != null && redNoise.isPlaying())
			{
				redNoise.stop();
				redNoise.prepare();
			}
		}
		catch (IOException e)
		{
			Log.d("SilenceMedia", "Silence media failed" + e.getLocalizedMessage());
		}
	}

	
	@Override
	public void onBackPressed()
	{
		// The default back handling finishes this activity, and MainActivity is then started in
		// its place.
		super.onBackPressed();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
	private void freeResources()
	{

		// The scheduler is shut down first so no more states arrive. Pending handler runnables are
		// then dropped so none touch released players or views.
		scareTimerScheduler.shutDown();
		handler.removeCallbacksAndMessages(null);

		cameraManager.releaseCameras();

		// Each player is nulled after release, so silenceMedia's null checks skip it if it runs
		// later.
		if (scaryNoises != null)
		{
			scaryNoises.release();
			scaryNoises = null;
		}
		if (whiteNoise != null)
		{
			whiteNoise.release();
			whiteNoise = null;
		}
		if (scannerBeeper != null)
		{
			scannerBeeper.release();
			scannerBeeper = null;
		}
		if (redNoise != null)
		{
			redNoise.release();
			redNoise = null;
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Players are only silenced here; releasing them waits for onDestroy.
		silenceMedia();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		freeResources();
	}
}
