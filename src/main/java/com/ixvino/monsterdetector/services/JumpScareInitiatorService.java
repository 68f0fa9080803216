/*
 * Plays a timed jump scare over whatever is on screen. onStartCommand takes a bright wake lock
 * and, two seconds later, adds a translucent red full-screen overlay, starts a laugh clip and
 * vibrates for the clip's length. Two later tasks are timed from that length. The first turns the
 * overlay opaque black, releases the lock and, if the setting allows, opens JumpScareActivity. The
 * second removes the overlay, stops the sound and vibration, and stops the service. onDestroy
 * removes the overlay only if the field is still set, and releases the lock only if it is still
 * held.
 */
package com.ixvino.monsterdetector.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvino.monsterdetector.R;
import com.ixvino.monsterdetector.gui.activities.JumpScareActivity;
import com.ixvino.monsterdetector.prefs.PrefsManager;

public class JumpScareInitiatorService extends Service {

    private HUDView mainView;
    private HUDView redView;

    private PowerManager.WakeLock wakeLock;

    private MediaPlayer creepyNoises;
    private Vibrator vibrator;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read once and captured by the delayed task, so changing the setting during the sequence
        // has no effect on this run.
        final boolean endSequenceEnabled = PrefsManager.getEndSequenceEnabled(this);
        PowerManager powerManager = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        redView = new HUDView(this);

        final WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Acquired with no timeout, so it is held until the first delayed task or onDestroy
        // releases it.
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "GhostScanner"
        );
        wakeLock.acquire();

        creepyNoises = MediaPlayer.create(this, R.raw.creepylaughhorror);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {


                int duration = creepyNoises.getDuration();
                // A translucent pixel format lets the red paint's alpha of 210 show the screen
                // underneath.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 0, PixelFormat.TRANSLUCENT);
                windowManager.addView(redView, params);
                duration = duration < 0 ? 13000 : duration;
                creepyNoises.start();
                if (vibrator != null && vibrator.hasVibrator()) {
                    // Vibrates for the same span after which the second task cancels vibration and
                    // removes the overlay.
                    vibrator.vibrate(duration);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Service", "1 Releasing Wake Lock");
                        // Full alpha black hides the screen for the last two seconds before the
                        // overlay is removed.
                        redView.setColor(255, Color.BLACK);
                        wakeLock.release();
                        if (endSequenceEnabled) {
                            Log.d("Service", "Scare Intent Initiated");

                            Intent scareIntent = new Intent(getBaseContext(), JumpScareActivity.class);
                            // Starting an activity from a Service context needs NEW_TASK.
                            scareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(scareIntent);
                            Log.d("Service", "Scare Intent Started");
                        }
                    }
                }, duration - 2000);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Service", "1 Removing red view");
                        windowManager.removeView(redView);
                        // Cleared so that onDestroy, which follows stopSelf, does not remove the
                        // view a second time.
                        redView = null;
                        creepyNoises.stop();

                        if (vibrator != null) {
                            vibrator.cancel();
                        }
                        stopSelf();
                    }
                }, duration);


            }
        }, 2000);

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (redView != null) {
            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(redView);
            redView = null;
        }
        creepyNoises.release();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }


    /**
     * Full-size view group with no children that fills its whole canvas with one rectangle in the
     * current paint. It starts red at alpha 210.
     */
    class HUDView extends ViewGroup {
        private Paint mLoadPaint;

        public HUDView(Context context) {
            super(context);
            mLoadPaint = new Paint();
            mLoadPaint.setAntiAlias(true);
            mLoadPaint.setTextSize(10);
            mLoadPaint.setARGB(210, 255, 0, 0);
            // A ViewGroup skips onDraw unless told otherwise.
            setWillNotDraw(false);

        }

        public void setColor(int alpha, int color) {
            mLoadPaint.setColor(color);
            // Set after setColor, which replaces the alpha with the colour's own, so the given
            // alpha is the one that takes effect.
            mLoadPaint.setAlpha(alpha);
            // Requests a redraw so onDraw repaints the rectangle in the new paint.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mLoadPaint);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Toast.makeText(getContext(), "onTouchEvent", Toast.LENGTH_LONG).show();
            // Consumes every touch it receives, after showing a toast.
            return true;
        }
    }
}
