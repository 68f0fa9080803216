package com.ixvino.monsterdetector.ads.admob.activityhelper;

import android.app.Activity;

import com.ixvino.monsterdetector.ads.admob.activityhelper.singleton.AdSingleton;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Helper class to help Activities get the ad by using the AdSingleton class.
 *
 */
public class ActivityWithAdsHelper {
	
	private Activity context;
	private AdSingleton adManager;
	
	public ActivityWithAdsHelper(Activity context)
	{
		this.context=context;
		adManager=AdSingleton.getInstance(this.context);
	}
	
	/**
	 * 
	 * @return True if the ad was shown successfully, false otherwise.
	 */
	public boolean showAd()
	{
		boolean retVal=false;
		
		// Null or not loaded means there is nothing to show. A reload is started and false is
		// returned, so the caller's request stays pending.
		final InterstitialAd ad=adManager.getLoadedInterstitialAd();
		if(ad!=null && ad.isLoaded())
		{
			// Posted to the UI thread. True is returned once the show is posted, before the ad is
			// on screen.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ad.show();			
				}
			});
			retVal=true;
		}
		else
		{
			//attempt to reload the ad
			adManager.loadInterstitialAd();
			}
		

		return retVal;
	}
	
	/**
	 * Performs any cleanup to ensure that there will be no mem-leaks.
	 */
	public void destroy()
	{
		adManager.destroy();
	}
	
}
