package com.ixvino.monsterdetector.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connection to the Play billing service that the activities bind to.
 */
public class IapHandler implements ServiceConnection {
	private static final int billingApiVersion = 3;
	private final Context context;
	private IInAppBillingService mService;

	public IapHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IInAppBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	/**
	 * Consumes a bought item, so that it can be bought again. Without a billing service nothing is
	 * consumed.
	 */
	public void consumeItem(String sku, String purchaseToken) {
		if (mService == null) {
			Log.d("IapHandler", "No billing service, " + sku + " not consumed");
			return;
		}
		try {
			int response = mService.consumePurchase(billingApiVersion, context.getPackageName(), purchaseToken);
			Log.d("IapHandler", "Consumed " + sku + ", response " + response);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
