/*
 * Shows one AdMob banner inside a full-screen vertical LinearLayout laid over the Unity activity,
 * and reports its height through UnitySendMessage. Init must run first: it stores the ad unit id
 * and builds the layout and the single AdRequest that every load reuses. RequestNewAd creates the
 * banner on first use and loads an ad. SetVisible and SetPosition store visibility and gravity in
 * fields that RequestNewAd applies to a new banner and that they also push to an existing one;
 * DestroyAd removes the banner. View work is posted with runOnUiThread, while the fields are
 * written on the calling thread.
 */
package com.rennonex.sc13.paid;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.unity3d.player.UnityPlayer;

public class AdMobPlugin extends Plugin implements AdListener 
{
	AdView mAdView;
	/**
	 * Set to this in Init and passed as the banner's AdListener in RequestNewAd.
	 */
	AdMobPlugin mAdMobPlugin;
	
	LinearLayout mLayout;
	
	String mAdId;
	AdRequest mRequest;
	
	boolean mTesting;
	/**
	 * Last height sent as "height;<n>". It starts at 0, so a banner that measures 0 sends nothing,
	 * and DestroyAd leaves it as is, so a new banner of the same height also sends nothing.
	 */
	int mHeight;
	ViewTreeObserver.OnPreDrawListener mPreDrawListener;
	
	/**
	 * A new banner starts hidden until SetVisible is called with a value containing "true".
	 */
	int mVisible = View.GONE;
	int mVerticalGravity = Gravity.BOTTOM;
	/**
	 * Stays 0, which is Gravity.NO_GRAVITY, until SetPosition picks left, right or center.
	 */
	int mHorizontalGravity;
	
	public AdMobPlugin() { mHeight = 0; }
	
	@Override
	public String GetUnityObjectName() { return "AdMobPluginManager"; }
	
	public void DestroyAd()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
        	public void run() 
        	{
        		// The null checks make this a no-op before Init or on a second call. Clearing
        		// mAdView makes the next RequestNewAd build a fresh banner in the same layout.
        		if(mAdView != null && mLayout != null) 
        		{
	        		// The pre-draw listener is removed first, so it stops reading the height of a
	        		// view that is being destroyed.
	        		mAdView.getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
	        		mLayout.removeAllViews();
	        		mAdView.destroy();
	        		mAdView = null;
        		}
        	}
		});		
	}	
	
	public void RequestNewAd() 
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{	
				// Needs mLayout and mRequest from Init's runnable, so Init has to be called first.
				if(mAdView == null) 
				{
					mAdView = new AdView(UnityPlayer.currentActivity, AdSize.BANNER, mAdId);					
					
					// Hooked before the view is added, so the height from its first layout is
					// already reported.
					runJustBeforeBeingDrawn(mAdView);
					
					mAdView.setAdListener(mAdMobPlugin);
					mAdView.setVisibility(mVisible);
					mLayout.addView(mAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						
					mLayout.setGravity(mVerticalGravity);
					mAdView.setGravity(mHorizontalGravity);
				}
				// An existing banner is kept and simply reloaded with the same request.
				mAdView.loadAd(mRequest);
			}
		});
	}
	
	public void SetVisible(String boolOn)
	{
		// Any string containing "true" turns the banner on; anything else, such as "false" or "",
		// turns it off.
		boolean on = boolOn.contains("true");
	    
		// Turning on with no banner creates and loads one; turning off never creates it.
		if(on && mAdView == null) 
		{
			RequestNewAd();
		}
	
        if(on) { mVisible = View.VISIBLE; } else { mVisible = View.GONE; }
        
		// Only an existing banner gets the posted update; one created later picks up mVisible in
		// RequestNewAd.
		if(mAdView != null) 
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					mAdView.setVisibility(mVisible);
				}
				});			
		}
	}
	
	public void SetPosition(String boolTop, String horizontalGravity)
	{
       // Checked in order, so "true" wins if both words appear. An unmatched value is logged and
       // the previous gravity is kept; the same holds for the horizontal checks below.
       if(boolTop.contains("true")) { mVerticalGravity = Gravity.TOP; }
       else if(boolTop.contains("false")) { mVerticalGravity = Gravity.BOTTOM; }
       else { Log.d("AdMobPlugin", "SetPosition: Error: boolTop is not correct: " + boolTop); }
       
       if(horizontalGravity.contains("left")) { mHorizontalGravity = Gravity.LEFT; }
       else if(horizontalGravity.contains("right")) { mHorizontalGravity = Gravity.RIGHT; }
       else if(horizontalGravity.contains("center")) { mHorizontalGravity = Gravity.CENTER; } 
       else { Log.d("AdMobPlugin", "SetPosition: Error: horizontalGravity is not correct: " + horizontalGravity); }
       
       // With no banner yet, the values are only stored, and RequestNewAd applies them when it
       // creates one.
       if(mLayout != null && mAdView != null)
       {
    	   UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
    	   {
    		   public void run() 
    		   {
    			   mLayout.setGravity(mVerticalGravity);
    			   mAdView.setGravity(mHorizontalGravity);  
    		   }
    		});
       }
	}
	
	public void Init(String adId, String boolTesting)
	{
		mAdMobPlugin = this;
		mAdId = adId;		
		mTesting = boolTesting.contains("true");		
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
        	public void run() 
        	{
        		Log.d("AdMobPlugin", "init");
		    	
		    	mLayout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
		    	mLayout.setOrientation(LinearLayout.VERTICAL);
		    	// RequestNewAd later applies mVerticalGravity, which starts as this Gravity.BOTTOM
		    	// until SetPosition sets it.
		    	mLayout.setGravity(Gravity.BOTTOM);
		    	
		    	// The layout fills the whole content area on top of the Unity view, so its
		    	// vertical gravity pins the banner to the top or bottom edge.
		    	UnityPlayer.currentActivity.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		    	
		    	// One request object is built here and reused by every loadAd call.
		    	mRequest = new AdRequest();
		    	
		    	if (mTesting)
		    	{
		    		// Emulator
		    		mRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		    		
		    		mRequest.addTestDevice("D9F9313A1A9D0140ECC3601F1266C2A3");
		    		
	    			mRequest.addTestDevice("15ED1F419221C69670EDDBE84D39AAD7");
	    			
	    			mRequest.addTestDevice("580632B90BB335B22BE77D30D111809D");
	    			mRequest.addTestDevice("C556092B649F6789FB3CA339917E0538");
	    		}
        	}
		});	
	}
	
	/**
	 * The AdListener callbacks do nothing; after a load, only the height listener sends anything.
	 */
	@Override
	public void onDismissScreen(Ad ad) { }

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {  }

	@Override
	public void onLeaveApplication(Ad ad) { }

	@Override
	public void onPresentScreen(Ad ad) {    }

	@Override
	public void onReceiveAd(Ad ad) {  }
	
	// Reports the banner height to Unity whenever it changes before a draw
	private void runJustBeforeBeingDrawn(final View view) 
	{
	    final ViewTreeObserver vto = view.getViewTreeObserver();
	    ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() 
	    {
	        @Override
	        public boolean onPreDraw() 
	        {
	            int height = view.getHeight();
	            
	            // For example, a first draw at 50 px sends "height;50", later draws at 50 send
	            // nothing, and a change to 75 sends "height;75".
	            if(height != mHeight) 
	            {
	            	mHeight = height;
	            	UnitySendMessage("height;" + mHeight);
	            }
	            // Returning true lets the draw go ahead.
	            return true;
	        }
	    };
	    vto.addOnPreDrawListener(preDrawListener);
	    // Kept so that DestroyAd can remove it from the window's observer.
	    mPreDrawListener = preDrawListener;
	}
	
	
}
