/*
 * Runs the start screen: a loading overlay covers the layout until either a ten-second scheduled
 * task or the first interstitial ad shown removes it and enables the button. Ad events arrive as
 * messages from the shared mediator, and receive, onResume and handleInterstitialReadyEvent share
 * the showInterstitial and isActivityActive flags so an ad shows only while the activity is in the
 * foreground and more than 25 seconds after the last ad was closed. onCreate also counts launches
 * to offer a rating dialog, sends an analytics view hit and binds the in-app billing service,
 * which onDestroy unbinds.
 */
package com.ixvino.monsterdetector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.ixvino.monsterdetector.ads.admob.activityhelper.ActivityWithAdsHelper;
import com.ixvino.monsterdetector.ads.admob.activityhelper.enums.AdMobMessageTypeEnum;
import com.ixvino.monsterdetector.analytics.AnalyticsTrackerManager;
import com.ixvino.monsterdetector.billing.IapHandler;
import com.ixvino.monsterdetector.gui.RatingDialog;
import com.ixvino.monsterdetector.gui.activities.DetectorActivity;
import com.ixvino.monsterdetector.gui.activities.SettingsActivity;
import com.ixvino.monsterdetector.patterns.mediator.MediatorManager;
import com.ixvino.monsterdetector.patterns.mediator.MediatorManagerInstance;
import com.ixvino.monsterdetector.patterns.mediator.MediatorSubscriber;
import com.ixvino.monsterdetector.prefs.PrefsManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends ActionBarActivity implements MediatorSubscriber {
	
	/**
	 * The duration in milliseconds before hiding the loading layout.
	 */
	private long loadingTimeOutDurationMillis=10000L;
	
	private RelativeLayout loadingLayout;
	private ImageButton setImageButton;
	private MediatorManager mediatorManager;
	private ActivityWithAdsHelper adsHelper;
	/**
	 * Single background thread for the delayed load-screen timeout; onDestroy shuts it down so the
	 * pending task is dropped.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Minimum gap after an ad is closed before onResume requests another: 25 × 1000 = 25000 ms.
	 */
	private static final long timeBetweenAdsMillis=25*1000;
	/**
	 * Starting at 0 makes the first resume always qualify, since the current epoch time minus 0 is
	 * far above 25000.
	 */
	private long lastAdClosedMillis=0;
	private boolean firstAdLaunched=false;
	private boolean isActivityActive=false;
	/**
	 * Pending request to show an interstitial; it is cleared only when showAd succeeds, so a
	 * failed attempt is retried when the next INTERSTITIAL_READY arrives.
	 */
	private boolean showInterstitial;
	private Tracker tracker;
	/**
	 * True while this launch's rating dialog is pending; it blocks the ad request in onResume and
	 * is cleared on the next pause.
	 */
	private boolean showRatingRequest=false;
	/**
	 * The dialog is offered only on exactly the third launch, not on later ones.
	 */
	private static final long numAppLaunchesToAskForRating=3;
	
	
	//in app billing
	private IapHandler mServiceConn;
	/**
	 * Result of bindService, which onDestroy uses to decide whether to unbind.
	 */
	private boolean billingBound;


	/**
	 * Registering at construction means a ready message can arrive before onResume, but it is
	 * ignored then because isActivityActive is still false.
	 */
	public MainActivity()
	{
		mediatorManager=MediatorManagerInstance.getInstance();
		mediatorManager.registerForMessages(this, AdMobMessageTypeEnum.INTERSTITIAL_READY);
		mediatorManager.registerForMessages(this, AdMobMessageTypeEnum.INTERSTITIAL_CLOSED_BY_USER);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
				
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_SHOW_TITLE );
		getSupportActionBar().setIcon(R.drawable.ic_launcher);

		setImageButton=(ImageButton)findViewById(R.id.setbutton);
		// Stays disabled until hideLoadScreen removes the loading overlay.
		setImageButton.setEnabled(false);
			
		// Fallback that removes the overlay after the timeout if no ad has done so; it runs on the
		// scheduler thread.
		scheduler.schedule(new Runnable() {
			  @Override
			  public void run()
			  {
			    hideLoadScreen();
			  }
			}, loadingTimeOutDurationMillis, TimeUnit.MILLISECONDS);
		
		//increase number of app launches
		int appLaunchCount=PrefsManager.incNumberOfAppLaunches(this);
		
		Log.d("Tag", "Num app launches: "+appLaunchCount);
		//after enough launches ask for rating if not already rated
		if(appLaunchCount==numAppLaunchesToAskForRating && !PrefsManager.getHasRatedApp(this))
		{
			showRatingRequest=true;
			RatingDialog dialog=new RatingDialog();
			dialog.show(getFragmentManager(), "Rate Us");
		}
		
		mediatorManager.registerForMessages(this, AdMobMessageTypeEnum.INTERSTITIAL_READY);
		mediatorManager.registerForMessages(this, AdMobMessageTypeEnum.INTERSTITIAL_CLOSED_BY_USER);

		adsHelper=new ActivityWithAdsHelper(this);
		loadingLayout=(RelativeLayout) findViewById(R.id.loadingLayout);
		loadingLayout.setVisibility(View.VISIBLE);
		// Keeps the overlay drawn above the other views of the layout.
		loadingLayout.bringToFront();
		
		
		//analytics tracker for this activity
		tracker = AnalyticsTrackerManager.getInstance().getTracker(AnalyticsTrackerManager.TrackerName.APP_TRACKER, this);
		// The tracker may be null, so each hit is sent only when one was obtained.
		if(tracker!=null)
		{
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
		
		
		// in app billing
		mServiceConn=new IapHandler(this);
		
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        billingBound = bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

	}
	
	
	//method to handle ending load screen
		private synchronized void hideLoadScreen()
		{
			// The scheduler calls this off the main thread, so the view changes are posted to the
			// UI thread.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.GONE);
					setImageButton.setEnabled(true);
					}
			});
		}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		boolean retVal;
		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			retVal=true;
		}
		else
		{
			
			if (id == R.id.action_credits) {
				

				View dialoglayout=getLayoutInflater().inflate(R.layout.credits, null);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				alertDialog.setView(dialoglayout);
				alertDialog.show();
			}
			// Credits falls through here too, so its result comes from the superclass rather than
			// being forced to true.
			retVal= super.onOptionsItemSelected(item);
		}
		
		return retVal;
	}
	
	
	@Override
	public void receive(Enum msgType, Object msg) {
		if (msgType instanceof AdMobMessageTypeEnum)
		{
			AdMobMessageTypeEnum adMobMsgType=(AdMobMessageTypeEnum)msgType;
			if(adMobMsgType==AdMobMessageTypeEnum.INTERSTITIAL_READY)
			{
				handleInterstitialReadyEvent();
				}
			else if(adMobMsgType==AdMobMessageTypeEnum.INTERSTITIAL_CLOSED_BY_USER)
			{
				// Starts the 25-second gap that onResume checks.
				lastAdClosedMillis=System.currentTimeMillis();
			}
		}
		
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		adsHelper.destroy();
		mediatorManager.unregisterForMessages(this, AdMobMessageTypeEnum.INTERSTITIAL_CLOSED_BY_USER);
		// Cancels the pending timeout task so it no longer runs after destruction.
		scheduler.shutdownNow();
		
		//in app billing
		if (billingBound) {
			// Unbinds only when bindService succeeded, also before the connection arrives, because
			// unbindService on a connection that is not bound throws IllegalArgumentException.
			unbindService(mServiceConn);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		isActivityActive=false;
		if(showRatingRequest)
		{
			// Leaving the screen ends the rating dialog's hold, so the next resume may request an
			// ad again.
			showRatingRequest=false;
		}
		// Ready messages are dropped while paused; onResume registers again after its own attempt.
		mediatorManager.unregisterForMessages(this, AdMobMessageTypeEnum.INTERSTITIAL_READY);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
		isActivityActive=true;
		// Example: an ad closed at t and a resume at t+10 s gives 10000 ms, not more than 25000,
		// so no new request is made; a resume at t+30 s sets the flag. A flag left set by an
		// earlier failed attempt still triggers the attempt below.
		if(!showRatingRequest && System.currentTimeMillis()-lastAdClosedMillis> timeBetweenAdsMillis)
		{
			showInterstitial=true;
		}
		if(showInterstitial)
		{
			handleInterstitialReadyEvent();
		}
		mediatorManager.registerForMessages(this, AdMobMessageTypeEnum.INTERSTITIAL_READY);

	}
	
	public void handleInterstitialReadyEvent()
	{
		// An ad is tried only in the foreground with a pending request; when showAd returns false,
		// the helper starts a reload and the flag stays set for the next ready message.
		if(isActivityActive && showInterstitial)
		{
			if(adsHelper.showAd())
			{
				showInterstitial=false;
				// Only the first ad shown hides the loading overlay early; later ads leave it
				// alone.
				if(!firstAdLaunched)
				{
					firstAdLaunched=true;
					hideLoadScreen();
				}
			}
		}
	}

	
	public void OnClickScan(View view) {


		Intent i = new Intent(this, DetectorActivity.class);
		// Cleared before leaving so that a ready message arriving before onPause shows no ad here,
		// and finish() removes this screen from the back stack.
		isActivityActive=false;
		startActivity(i);
		finish();
	}
	
	public void OnClickSettings(View view) {


		Intent i = new Intent(this, SettingsActivity.class);
		if(tracker!=null)
		{
			// Build and send an Event.
			tracker.send(new HitBuilders.EventBuilder()
			    .setCategory("Settings")
			    .setAction("click")
			    .setLabel("Settings Clicked")
			    .build());
		}
		startActivity(i);
	}


}
