/*
 * Shows the last recording made during the scare and lets the user copy the recordings into a
 * public Pictures folder. It also handles the result of an in-app purchase. onCreate binds the
 * billing service, reads up to two recorded paths from preferences and plays the last one.
 * saveVideo shows the file list and a blocking progress dialog, then starts a RunDataCopy worker
 * that copies each file and posts a result dialog back to the UI thread. The UI thread and the
 * worker share videoPaths, progressDialog, messageToUser and destroyed. onDestroy waits for that
 * worker before it deletes the private recordings.
 */
package com.ixvino.monsterdetector.gui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixvino.monsterdetector.Globals;
import com.ixvino.monsterdetector.MainActivity;
import com.ixvino.monsterdetector.R;
import com.ixvino.monsterdetector.ads.admob.activityhelper.activities.ActivityWithAds;
import com.ixvino.monsterdetector.analytics.AnalyticsTrackerManager;
import com.ixvino.monsterdetector.billing.IapHandler;
import com.ixvino.monsterdetector.managers.VideoSaveManager;
import com.ixvino.monsterdetector.prefs.PrefsManager;
import com.ixvino.monsterdetector.util.SystemUiHider;
import com.ixvino.monsterdetector.utilities.UserAlertHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EndScreenActivity extends ActivityWithAds {

    private MediaController media_Controller;
    private VideoView video_player_view;
    /**
     * Holds zero, one or two recording paths, in the order path 1 then path 2; the last entry is
     * the one played.
     */
    private ArrayList<String> videoPaths;
    private DisplayMetrics displayMetrics;
    private SurfaceView sur_View;
    private IapHandler mServiceConn;
    /**
     * Keeps the result of bindService so that onDestroy unbinds only a connection that was
     * actually made.
     */
    private boolean billingBound;
    private Tracker tracker;

    private final String saveErrorMessage = "Contact support@studio.example to resolve the issue.";
    private final String saveSplitFileMessage = "Your video has been split into multiple files as follows:";
    private final String viewInstructions = "Check your gallery to view them in Pictures/scarevids.";

    private boolean justPurchased = false;
    private ProgressDialog progressDialog;
    /**
     * Built on the copy thread and read on the UI thread once the copy has finished.
     */
    private String messageToUser = "";
    private Thread copyThread;
    /**
     * Set in onDestroy and checked by the result runnable that the copy thread posts to the UI
     * thread.
     */
    private boolean destroyed = false;

    @SuppressLint("InlinedApi")
    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final boolean TOGGLE_ON_CLICK = true;
    private static final int HIDER_FLAGS = 6;
    private SystemUiHider mSystemUiHider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_end_screen);
        videoPaths = new ArrayList<>();
        mServiceConn = new IapHandler(this);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package limits the bind intent to the Play Store's billing service.
        serviceIntent.setPackage("com.android.vending");
        billingBound = bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        progressDialog = new ProgressDialog(this);
        video_player_view = (VideoView) findViewById(R.id.video_player_view);

        // Path 1 is added before path 2, so when both are set, path 2 is played; when only path 1
        // is set, path 1 is played.
        String tempVideoPath = PrefsManager.getRecordedVideoPath1(this);
        if (tempVideoPath != null && !tempVideoPath.isEmpty()) {
            videoPaths.add(tempVideoPath);
        }

        tempVideoPath = PrefsManager.getRecordedVideoPath2(this);
        if (tempVideoPath != null && !tempVideoPath.isEmpty()) {
            videoPaths.add(tempVideoPath);
        }

        if (!videoPaths.isEmpty()) {
            initVideo(videoPaths.get(videoPaths.size()-1));
        } else {
            // With no recordings, the player and the save button are hidden, so the save flow
            // cannot start from that button.
            video_player_view.setVisibility(View.GONE);
            ImageButton saveButton = (ImageButton) findViewById(R.id.storevideobutton);
            saveButton.setVisibility(View.GONE);
        }

        tracker = AnalyticsTrackerManager.getInstance().getTracker(AnalyticsTrackerManager.TrackerName.APP_TRACKER, this);
        if (tracker != null) {
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The view is sized to the full display in pixels. Playback does not start here; it starts in
     * the prepared listener once the file has loaded.
     */
    public void initVideo(String videoPath) {
        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        video_player_view.setVisibility(View.VISIBLE);
        media_Controller = new MediaController(this);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        video_player_view.setMinimumWidth(width);
        video_player_view.setMinimumHeight(height);
        video_player_view.setVideoPath(videoPath);
        video_player_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {
                // Returning false marks the error as unhandled, so VideoView falls back to its
                // default error handling.
                return false;
            }
        });

        video_player_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // For example, a 25000 ms recording seeks to 15000 ms, while an 8000 ms recording
                // plays from the start.
                long duration = video_player_view.getDuration();
                // Play only the last ten seconds of the recording.
                if (duration > 10000) {
                    video_player_view.seekTo((int)(duration-10000));
                }
                video_player_view.start();
            }
        });
    }

    public void OnClickRestart(View v) {
        // Does the same as the back key: it leaves this screen and returns to MainActivity.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and then a fresh MainActivity is started.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void saveVideo() {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Save")
                    .setAction("save")
                    .setLabel("Saved Video")
                    .build());
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        if (!videoPaths.isEmpty()) {
            // Lists each file by the part after its last slash. For example, "/x/y/vid1.mp4" gives
            // "- vid1.mp4", one line per file.
            String filesListString = "";
            for (String videoPath : videoPaths) {
                filesListString += "- " + videoPath.substring(videoPath.lastIndexOf("/")+1) + "\n";
            }

            if (videoPaths.size() > 1) {
                // The split-file header appears only when there are two recordings.
                filesListString = saveSplitFileMessage + "\n" + filesListString;
            }
            AlertDialog saveAlertDialog = UserAlertHelper.buildAlertDialog(this, "Save Video",filesListString);
            saveAlertDialog.show();
            // Replaces the dialog made in onCreate. It cannot be cancelled, so it stays up until
            // the copy thread's result runnable dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Kept in a field so that onDestroy can wait for the copy before it deletes the source
            // files.
            copyThread = new Thread(new RunDataCopy(videoPaths));
            copyThread.start();
        }
    }

    /**
     * Runs off the UI thread. It stores a reference to the activity's own path list, not a copy of
     * it.
     */
    private class RunDataCopy implements Runnable {
        private final ArrayList<String> vidPaths;

        public RunDataCopy(ArrayList<String> videoPaths) {
            vidPaths = videoPaths;
        }

        @Override
        public void run() {
            final File destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Globals.recordedVideoFolderNamePublic);
            // Cleared on each run so that a second save does not append to the messages from the
            // first.
            messageToUser = "";
            // mkdirs is called only when the folder is missing. If it cannot be created, no file
            // is copied.
            if(!destFolder.exists() && !destFolder.mkdirs()){
                progressDialog.dismiss();
                UserAlertHelper.alert(EndScreenActivity.this, saveErrorMessage);
            } else {
                for (String videoPath : vidPaths) {
                    File curFile = new File(videoPath);
                    String destFilePath = destFolder.getAbsolutePath() + "/" + curFile.getName();
                    // Each file gets its own success or failure line; a failure does not stop the
                    // remaining copies.
                    boolean didSave = VideoSaveManager.saveVideo(videoPath, destFilePath);
                    if (didSave) {
                        messageToUser += "- " + curFile.getName() + " successfully saved.\n";
                    } else {
                        messageToUser += "- " + curFile.getName() + " could not be saved.\n" + saveErrorMessage + "\n";
                    }
                }

                // The dialogs are shown on the UI thread, because this runnable otherwise runs on
                // the worker.
                EndScreenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen's windows are gone once it is destroyed.
                        if (destroyed) {
                            return;
                        }
                        AlertDialog alertDialog;
                        // The message is empty only when no file was processed, and in that case a
                        // plain error dialog is shown instead.
                        if (!messageToUser.isEmpty()) {
                            alertDialog = buildSaveAlertDialog("Save Video Status", messageToUser + "\n" + viewInstructions, destFolder);
                        } else {
                            alertDialog = UserAlertHelper.buildAlertDialog(EndScreenActivity.this, "Save Error", saveErrorMessage);
                        }
                        // The progress dialog is dismissed before the result dialog is shown, so
                        // the result is not left underneath it.
                        progressDialog.dismiss();
                        alertDialog.show();
                    }
                });
            }
        }
    }

    public void OnClickSave(View v) {
        saveVideo();
    }

    /**
     * Acts only on request code 1001; any other request code is ignored. The purchase data is JSON
     * that carries productId and purchaseToken.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A missing field throws JSONException, which leads to the parse-failure
                    // alert, so no consume or save happens.
                    JSONObject jsonObj = new JSONObject(purchaseData);
                    String productId = jsonObj.getString("productId");
                    String purchaseToken = jsonObj.getString("purchaseToken");
                    if (tracker != null) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Save")
                                .setAction(productId + " ClickedPurchased")
                                .setLabel(productId + " Clicked Purchased")
                                .build());
                        tracker.send(new HitBuilders.AppViewBuilder().build());
                    }

                    UserAlertHelper.alert(this, "Thank you for your purchase!");
                    processJustPurchased(productId, purchaseToken);
                } catch (JSONException e) {
                    UserAlertHelper.alert(this, "Failed to parse purchase data.");
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    // A cancelled purchase may come with no data; the product is then logged as
                    // "UNKNOWN".
                    String productId = "UNKNOWN";
                    if (purchaseData != null) {
                        JSONObject jsonObj = new JSONObject(purchaseData);
                        productId = jsonObj.getString("productId");
                    }

                    if (tracker != null) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Save")
                                .setAction(productId + " ClickedNoPurchase")
                                .setLabel(productId + " Clicked No Purchase")
                                .build());
                        tracker.send(new HitBuilders.AppViewBuilder().build());
                    }
                    UserAlertHelper.alert(this, "Sorry that didn't work for you, try again later maybe?");
                    showAd();
                } catch (JSONException e) {
                    UserAlertHelper.alert(this, "Failed to parse purchase data.");
                    e.printStackTrace();
                }
            } else {
                // Any result code other than OK or CANCELED gets the same apology and ad as a
                // cancellation, but without analytics.
                UserAlertHelper.alert(this, "Sorry that didn't work for you, try again later maybe?");
                showAd();
                //handle any other error codes.
            }
        }
    }

    /**
     * The item is consumed first. "onesave" then saves once, and "unlimitedsaves" also records
     * ownership in preferences before saving. Any other sku is consumed without a save.
     */
    private void processJustPurchased(String sku, String purchasetoken) {
        mServiceConn.consumeItem(sku, purchasetoken);
        justPurchased = true;
        if (sku.equals("onesave")) {
            saveVideo();
        } else if (sku.equals("unlimitedsaves")) {
            PrefsManager.setOwnsUnlimitedSaves(this, true);
            saveVideo();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Set before anything else, so that a result runnable still queued on the UI thread
        // returns without touching dialogs.
        destroyed = true;
        if (billingBound) {
            unbindService(mServiceConn);
        }
        if (copyThread != null) {
            try {
                // The recordings are deleted below, so a save still copying them ends first.
                copyThread.join();
            } catch (InterruptedException e) {
            }
        }
        // Deletes the source recordings after the join, so that a save still in progress does not
        // lose its input.
        if (!videoPaths.isEmpty()) {
            for (String videoPath : videoPaths) {
                VideoSaveManager.deleteFile(videoPath);
            }
        }
    }

    /**
     * Close dismisses the dialog, and "Show In Folder" sends ACTION_VIEW for the folder's file Uri
     * with a wildcard type. saveFolder is final so the click listener can capture it.
     */
    private AlertDialog buildSaveAlertDialog(String title, String message, final File saveFolder){
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setNegativeButton(R.string.close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Show In Folder", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(saveFolder);
                        intent.setDataAndType(uri, "*/*");
                        startActivity(intent);
                    }
                })
                .setTitle(title)
                .setMessage(message);

        // Get the AlertDialog from create()
        return builder.create();
    }
}
