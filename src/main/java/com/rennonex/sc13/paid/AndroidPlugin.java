/*
 * Serves as the Unity host activity. onCreate publishes the activity and its private
 * SharedPreferences in static fields and creates one instance of each plugin, kept both in a
 * static field and in a list in creation order. Activity results and key presses are passed to
 * every plugin in that list order.
 */
package com.rennonex.sc13.paid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class AndroidPlugin extends UnityPlayerActivity
{	
	public static Activity CurrentActivity;
	public static SharedPreferences Prefs;

	public static Plugin FacebookPlugin;
	public static Plugin WebViewPlugin;
	public static Plugin LicenseForwarder;
	public static Plugin NativeToolsPlugin;
    public static Plugin AudioPlugin;
    public static Plugin AdMobPlugin;
    public static Plugin FlurryPlugin;

    private ArrayList<Plugin> mPlugins;            
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CurrentActivity = this;
        // Per-activity preferences; FacebookPlugin stores its access token and expiry here and
        // reads them back in init.
        Prefs = getPreferences(Context.MODE_PRIVATE);
        
        mPlugins = new ArrayList<Plugin>();

        mPlugins.add(FacebookPlugin = new FacebookPlugin());
        mPlugins.add(WebViewPlugin = new WebViewPlugin());       
        mPlugins.add(LicenseForwarder = new LicenseForwarder());
        mPlugins.add(NativeToolsPlugin = new NativeToolsPlugin());
        mPlugins.add(AudioPlugin = new AudioPlugin());
        mPlugins.add(AdMobPlugin = new AdMobPlugin());
        mPlugins.add(FlurryPlugin = new FlurryPlugin());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        for(Plugin p : mPlugins) {
            // FacebookPlugin uses this to hand the result of its authorize flow to the SDK.
            p.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	
    	boolean result = false;
    	
    	for(Plugin p : mPlugins) {
    		// Every plugin sees the key, even after an earlier one has handled it.
    		if(p.onKeyDown(keyCode, event)) result = true;
    	}
    	
        // Because of the ||, super.onKeyDown is skipped as soon as any plugin returned true.
        return result || super.onKeyDown(keyCode, event);
    }
}
