/*
 * Bridges Unity to the Play licensing service. Init records the package's version code and reports
 * it to Unity. CheckLicense binds to the service once and asks it to check the license with a
 * nonce supplied by Unity. Results come back through a per-check ResultListener, move onto a
 * private background handler thread and reach Unity as semicolon-separated messages. Init must run
 * first, because CheckLicense and the service callbacks use mContext and mPackageName.
 */
package com.rennonex.sc13.paid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.android.vending.licensing.LicenseCheckerCallback;

import java.security.SecureRandom;

public class LicenseForwarder extends Plugin implements ServiceConnection, LicenseCheckerCallback {
	private static final String TAG = "LicenseForwarder";

	private static final String KEY_FACTORY_ALGORITHM = "RSA";

	private static final SecureRandom RANDOM = new SecureRandom();	

	// A handler on a background thread.	
	private Handler mHandler;

	// The bound licensing service.
	private ILicensingService mService;
	
	// default nonce value. overwritten by CheckLicense.
	private int mNonce = 0;

	private Context mContext = null;
	private String mPackageName = "";
	private String mVersionCode = "";	

	// timeout in ms for service connections.
	private static final int TIMEOUT_MS = 1000 * 20;

	/**
	 * Receives license responses from the licensing service and forwards them to Unity.
	 */
	private class ResultListener extends ILicenseResultListener.Stub {
		/**
		 * Posted with a 20 second delay when the listener is created and removed when a response
		 * arrives, so only a check that gets no answer within that time reports a timeout.
		 */
		private Runnable mOnTimeout;

		public ResultListener() {
			mOnTimeout = new Runnable() {
				public void run() {
					Log.i(TAG, "Check timed out.");
					handleTimeoutError();
				}
			};

			startTimeout();
		}
		
		public void verifyLicense(final int responseCode, final String signedData,
				final String signature) {
			// The service calls back on a binder thread. Posting to mHandler puts the response on
			// the same looper thread as the timeout runnable, so clearing the timeout and firing
			// it run one after the other, never at once.
			mHandler.post(new Runnable() {
				public void run() {
					clearTimeout();

					// For example, code 0 with data "abc" and signature "xyz" gives
					// "data;0;abc;xyz".
					UnitySendMessage("data;" + responseCode + ";" + signedData + ";" + signature);
				}
			});
		}
		
		private void startTimeout() {
			Log.i(TAG, "Start monitoring timeout.");
			mHandler.postDelayed(mOnTimeout, TIMEOUT_MS);
		}

		private void clearTimeout() {
			Log.i(TAG, "Clearing timeout.");
			mHandler.removeCallbacks(mOnTimeout);
		}
	}	
	
	public LicenseForwarder() {
		HandlerThread handlerThread = new HandlerThread("background thread");
		handlerThread.start();
		// Each instance owns one HandlerThread for its whole life, and onDestroy quits its looper.
		mHandler = new Handler(handlerThread.getLooper());
	}
	
	@Override
	public String GetUnityObjectName() {
		return "LicensePluginManager";
	}	
	
	public void Init(String packageName) {
		mContext = AndroidPlugin.CurrentActivity.getApplicationContext();
		mPackageName = packageName;		
		
		// The argument is overwritten here, so the package name always comes from the application
		// context.
		mPackageName = mContext.getPackageName();
		mVersionCode = getVersionCode(mContext, mPackageName);
		
		UnitySendMessage("init;" + mVersionCode);
	}
	
	public synchronized void CheckLicense(String nonce) {
		// Stored rather than passed because a first check finishes later in onServiceConnected,
		// which reads the latest stored value. A non-numeric string throws here, before any
		// binding.
		mNonce = Integer.parseInt(nonce);
		
		if (mService == null) {
			Log.i(TAG, "Binding to licensing service.");
			try {
				boolean bindResult = mContext
						.bindService(
								new Intent(
										ILicensingService.class.getName()).setPackage("com.android.vending"),
								this /* ServiceConnection */,
								 Context.BIND_AUTO_CREATE);

				if (!bindResult) {
					Log.e(TAG, "Could not bind to service.");
					handleServiceInternalError();
				}
			} catch (SecurityException e) {
			}
		} else {
			// The service is already bound, so the check runs at once on the caller's thread.
			runChecks();
		}
	}	
	
	@Override
	public void licenseUpdate(boolean update) {
	}
	
	@Override
	public void applicationError(ApplicationErrorCode errorCode) {
	}	

	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		// Once mService is set, later CheckLicense calls skip binding until a disconnect or
		// cleanup clears it.
		mService = ILicensingService.Stub.asInterface(service);
		runChecks();
	}
	
	private void runChecks() {
		try {
			Log.i(TAG, "Calling checkLicense ");
			// A new listener per call starts its own timeout, so two overlapping checks each
			// report separately.
			mService.checkLicense(mNonce, mPackageName, new ResultListener());
		} catch (RemoteException e) {
			Log.w(TAG, "RemoteException in checkLicense call.", e);
			handleServiceInternalError();
		}
	}

	private synchronized void finishCheck() {
		cleanupService();
	}

	public synchronized void onServiceDisconnected(ComponentName name) {
		Log.w(TAG, "Service unexpectedly disconnected.");
		mService = null;
	}

	private synchronized void handleServiceInternalError() {
		cleanupService();
		UnitySendMessage("error;internal");
	}

	private synchronized void handleTimeoutError() {
		UnitySendMessage("error;timeout");	
	}
	
	private void cleanupService() {
		// Unbinds only while a service is held. Nulling mService afterwards makes the next
		// CheckLicense bind again.
		if (mService != null) {
			try {
				mContext.unbindService(this);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Unable to unbind from licensing service (already unbound)");
			}

			mService = null;
		}
	}
	
	public synchronized void onDestroy() {
		cleanupService();
		mHandler.getLooper().quit();
	}	
	
	private int generateNonce() {
		return RANDOM.nextInt();
	}	
	
	/**
	 * Get the version code for the application. By default queries the package manager for the
	 * version code.
	 * @return the version code for the application
	 */
	private static String getVersionCode(Context context, String packageName) {
		String versionCode = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			versionCode = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Package not found. could not get version code.");
		}
		return versionCode;
	}
}
