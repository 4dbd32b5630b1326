// Stand-in for the AdMob SDK (an ad service, not rebuilt): an empty banner of the AdSize's size
// that shows no ad.
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private final String mAdUnitId;
	private AdListener mAdListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		mAdUnitId = adUnitId;
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth(Math.round(adSize.mWidthDp * density));
		setMinimumHeight(Math.round(adSize.mHeightDp * density));
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/**
	 * Only logs, unlike the SDK, which fetches an ad and then calls the listener.
	 */
	public void loadAd(AdRequest request) {
		Log.i("AdView", "loadAd(" + mAdUnitId + ")");
	}

	public void destroy() {
		mAdListener = null;
	}
}
