/*
 * Runs the full-screen scare and, when enabled, records the user while it plays. onCreate hides
 * the system UI, picks a front or back camera when the record mode is not OFF, and loads the scare
 * image on a separate thread. When the recording surface exists, surfaceCreated starts a
 * VideoSaveManager and stores its file as recorded path 2, which EndScreenActivity reads. onResume
 * posts the scare after 4000 ms and OnFinish 4300 ms after that. OnFinish stops the recording and
 * opens EndScreenActivity. mHideHandler carries both the UI hiding and these timed steps, so
 * clearing it in onDestroy cancels all of them.
 */
package com.ixvino.monsterdetector.gui.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvino.monsterdetector.Globals;
import com.ixvino.monsterdetector.MainActivity;
import com.ixvino.monsterdetector.R;
import com.ixvino.monsterdetector.enums.RecordMode;
import com.ixvino.monsterdetector.managers.AssetResourceManager;
import com.ixvino.monsterdetector.managers.MultipleCameraManager;
import com.ixvino.monsterdetector.managers.VideoSaveManager;
import com.ixvino.monsterdetector.prefs.PrefsManager;
import com.ixvino.monsterdetector.util.SystemUiHider;
import com.ixvino.monsterdetector.utilities.ResourceLoader;

import java.io.File;
import java.io.IOException;

public class JumpScareActivity extends Activity implements SurfaceHolder.Callback {

    private AssetResourceManager assetResourceManager;
    private ResourceLoader loadedResources;
    private ImageView jumpScareImage;
    private MediaPlayer scaryNoises;
    private Animation endScareAnim;
    private MultipleCameraManager cameraManager;
    private VideoSaveManager videoSaveManager;
    /**
     * Keeps its default of 0 when neither camera branch assigns it.
     */
    private int recordCameraId;

    @SuppressLint("InlinedApi")
    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final boolean TOGGLE_ON_CLICK = true;
    private static final int HIDER_FLAGS = 6;
    private SystemUiHider mSystemUiHider;

    /**
     * Touch listener that postpones the system UI hide while the user interacts.
     */
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
            return false;
        }
    };


    @SuppressLint({ "InlinedApi" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_jumpscare);
        // Set up an instance of SystemUiHider to control the system UI for
        // this activity.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View controlsView = findViewById(R.id.fullscreen_content_controls);
        final View contentView = findViewById(R.id.fullscreen_content);

        mSystemUiHider = SystemUiHider.getInstance(this, contentView, HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider
                .setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
                    // Cached values.
                    int mControlsHeight;
                    int mShortAnimTime;

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                    public void onVisibilityChange(boolean visible) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            // If the ViewPropertyAnimator API is available
                            // (Honeycomb MR2 and later), use it to animate the
                            // in-layout UI controls at the bottom of the
                            // screen.
                            if (mControlsHeight == 0) {
                                mControlsHeight = controlsView.getHeight();
                            }
                            if (mShortAnimTime == 0) {
                                mShortAnimTime = getResources().getInteger(
                                        android.R.integer.config_shortAnimTime);
                            }
                            // When hidden, the controls slide down by their own height; when
                            // visible, they slide back to 0.
                            controlsView
                                    .animate()
                                    .translationY(visible ? 0 : mControlsHeight)
                                    .setDuration(mShortAnimTime);
                        } else {
                            // If the ViewPropertyAnimator APIs aren't
                            // available, simply show or hide the in-layout UI
                            // controls.
                            controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }

                        if (visible) {
                            // Schedule a hide().
                            delayedHide(AUTO_HIDE_DELAY_MILLIS);
                        }
                    }
                });


        // Set up the user interaction to manually show or hide the system UI.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the scare image shows or hides the system UI; showing it schedules an
                // automatic hide.
                mSystemUiHider.toggle();
            }
        });

        RecordMode recordMode = PrefsManager.getRecordMode(this);
        cameraManager = MultipleCameraManager.getInstance();
        // The front camera is preferred, and only then is the recordable layout made visible. When
        // only a back camera exists, it records but the layout is left as it is.
        if (recordMode != RecordMode.OFF && (cameraManager.hasAnyCamera())) {
            try {
                if (cameraManager.hasFrontCamera()) {
                    LinearLayout recordableLayout = (LinearLayout) findViewById(R.id.recordableLayout);
                    recordableLayout.setVisibility(View.VISIBLE);
                    recordCameraId = cameraManager.getFrontCameraId();
                } else if (cameraManager.hasBackCamera()){
                    recordCameraId = cameraManager.getBackCameraId();
                }
                SurfaceView cameraView = (SurfaceView) findViewById(R.id.recordableSurfaceView);
                SurfaceHolder recordSurfaceHolder = cameraView.getHolder();
                // Registering this activity as the callback is what makes surfaceCreated start the
                // recorder. Without a camera branch, the recorder is never created and
                // videoSaveManager stays null.
                recordSurfaceHolder.addCallback(this);
                recordSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            } catch (Exception e) {
                Log.d("MyTag","Can't record user, no front camera!");
            }
        }

        // The full-screen content view is the scare ImageView itself, so it is both the tap target
        // and the image that is shown.
        jumpScareImage = (ImageView) contentView;
        assetResourceManager = new AssetResourceManager(this);

        endScareAnim = AnimationUtils.loadAnimation(this, R.anim.transitionup);
        loadedResources = new ResourceLoader(assetResourceManager);
        // The image loads while onResume waits 4000 ms. If it is not ready by then, the bundled
        // fallback drawable is used instead.
        new Thread(loadedResources).start();

        // MediaPlayer.create returns null when it fails, which is why freeResources checks for
        // null.
        scaryNoises = MediaPlayer.create(this, R.raw.mdscream2);

        ImageView scaryTextView = (ImageView) findViewById(R.id.textView);
        scaryTextView.bringToFront();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Created during construction on the main thread, so everything posted to it runs on the UI
     * thread.
     */
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };

    /**
     * Schedules a call to hide() in [delay] milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Recordings go to the app's private Pictures folder. EndScreenActivity copies them
            // out and deletes them later.
            File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), Globals.recordedVideoFolderNamePrivate);
            videoSaveManager = new VideoSaveManager(recordCameraId, holder.getSurface(), mediaStorageDir);
            // The stored path 2 is updated only when a record file was actually created.
            if (videoSaveManager.getRecordFile() != null) {
                PrefsManager.setRecordedVideoPath2(this, videoSaveManager.getRecordFile().toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    // Here's where the scary picture happens.
    @Override
    public void onResume()
    {
        super.onResume();

        // For example, resuming at t = 0 shows the scare at 4000 ms and runs OnFinish at 8300 ms.
        mHideHandler.postDelayed(new Runnable() {
            public void run() {
                Bitmap jumpScareBitmap = loadedResources.getJumpScareBitmap();
                if (jumpScareBitmap != null) {
                    jumpScareImage.setImageBitmap(jumpScareBitmap);
                } else {
                    jumpScareImage.setImageResource(R.drawable.scaryimage1);
                }

                jumpScareImage.setVisibility(View.VISIBLE);
                jumpScareImage.startAnimation(endScareAnim);

                jumpScareImage.bringToFront();
                scaryNoises.setLooping(false);
                scaryNoises.start();
                mHideHandler.postDelayed(new OnFinish(), 4300);
            }
        }, 4000);
    }

    private class OnFinish implements Runnable {

        @Override
        public void run() {
            // Stop, then release, then null, so that freeResources in onDestroy does not release
            // the recorder a second time.
            if (videoSaveManager != null) {
                videoSaveManager.stopRecorder();
                videoSaveManager.releaseRecorder();
                videoSaveManager = null;
            }
            final Intent intent = new Intent(getBaseContext(), EndScreenActivity.class);
            startActivity(intent);
            // Finishing this screen runs onDestroy, which releases the cameras and the scream
            // player.
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The recorder is only stopped here; it is released later in onDestroy through
        // freeResources.
        if (videoSaveManager != null) {
            videoSaveManager.stopRecorder();
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void onDestroy() {
        super.onDestroy();
        // The scare and the end screen are not shown once the user has left.
        mHideHandler.removeCallbacksAndMessages(null);
        freeResources();
    }

    /**
     * Releases the recorder if one exists, then the shared camera manager's cameras, then the
     * scream player, which is set to null after release.
     */
    private void freeResources() {
        if (videoSaveManager != null) {
            videoSaveManager.releaseRecorder();
        }
        cameraManager.releaseCameras();
        if (scaryNoises != null) {
            scaryNoises.release();
            scaryNoises = null;
        }
    }
}
