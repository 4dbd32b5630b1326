/*
 * Shows a full-screen WebView over the Unity activity, with a thin progress bar along its top, and
 * removes it when Back is pressed. Open builds the views on the UI thread inside a new FrameLayout
 * added as content. onKeyDown tears that layout down and sends Unity "close". The view, the bar
 * and the URL are static, so every instance shares one page at a time.
 */
package com.rennonex.sc13.paid;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class WebViewPlugin extends Plugin {
	private static WebView mWebView;
	private static ProgressBar mProgressBar;
	private static String mUrl;

	@Override
	public String GetUnityObjectName()
	{
		return "WebViewPluginManager";
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		
		// Back is consumed only while a page is open; otherwise the method returns false and the
		// key passes on.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null)	{
			mWebView.clearView();
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			// Both views come from the FrameLayout that Open added, which is removed with them.
			parent.removeView(mWebView);
			parent.removeView(mProgressBar);
			((ViewGroup) parent.getParent()).removeView(parent);
			mWebView.destroy();
			// Nulling both fields lets the progress callback and the next Open see that no page is
			// open.
			mWebView = null;
			mProgressBar = null;
			consumed = true;
			UnitySendMessage("close");
		}

		return consumed;
	}

	public void Open(String url) {
		mUrl = url;
		AndroidPlugin.CurrentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// A page that is already open is removed with its layout and destroyed before the
				// new one is built.
				if (mWebView != null) {
					ViewGroup parent = (ViewGroup)mWebView.getParent();
					parent.removeView(mWebView);
					parent.removeView(mProgressBar);
					((ViewGroup) parent.getParent()).removeView(parent);
					mWebView.destroy();
				}

				mWebView = new WebView(AndroidPlugin.CurrentActivity);
				FrameLayout layout = new FrameLayout(AndroidPlugin.CurrentActivity);
				AndroidPlugin.CurrentActivity.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				layout.addView(mWebView, new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
						Gravity.NO_GRAVITY));
				WebSettings webSettings = mWebView.getSettings();
				webSettings.setSupportZoom(false);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setPluginsEnabled(true);
				mWebView.setWebViewClient(new WebViewClient());
				// Progress bar
				mProgressBar = new ProgressBar(AndroidPlugin.CurrentActivity, null,
						android.R.attr.progressBarStyleHorizontal);
				// The bar spans the full width and is 5 pixels high. It is added after the
				// WebView, so the FrameLayout draws it on top, at the top-left.
				layout.addView(mProgressBar, new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 5));
				mProgressBar.setMax(100);
				mWebView.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int progress) {
						// The bar is null once Back has closed the page, so this check keeps the
						// callback from touching it.
						if (mProgressBar != null) {
							// Below 100 the bar shows the percentage. At 100 it is hidden and
							// takes no space.
							if (progress < 100) {
								mProgressBar.setVisibility(ProgressBar.VISIBLE);
								mProgressBar.setProgress(progress);
							} else {
								mProgressBar.setVisibility(ProgressBar.GONE);
							}
						}
					}
				});
				mWebView.loadUrl(mUrl);
			}
		});
	}
}
