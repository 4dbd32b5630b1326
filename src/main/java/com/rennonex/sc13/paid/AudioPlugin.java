/*
 * Watches the music stream volume and sends "sound;muted" or "sound;unmuted", with volume 0
 * counting as muted. Init reports the current state once and starts a Timer whose UpdateTask
 * rechecks it. Init and the task share mIsMuted, so the task sends only changes.
 */
package com.rennonex.sc13.paid;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlugin extends Plugin
{
	private static final String TAG = "AndroidPlugin";

	private boolean mIsMuted = false;
	
	private Timer mUpdateTimer;
	
	@Override
	public String GetUnityObjectName() {
		return "AudioPluginManager";
	}
	
	public void Init(String soundCheckInterval)
	{
		// Non-numeric text throws NumberFormatException, and scheduleAtFixedRate rejects a period
		// of 0 or less.
		int soundCheckIntervalMs = Integer.parseInt(soundCheckInterval);
		
		AndroidPlugin.CurrentActivity.getVolumeControlStream();
		AudioManager audioManager = (AudioManager)AndroidPlugin.CurrentActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		boolean isMuted = (volume == 0);
				
        mIsMuted = isMuted;

        Log.i(TAG, "sound muted = " + isMuted);
        
        if(isMuted) {
        	UnitySendMessage("sound;muted");
        } else {        	
        	UnitySendMessage("sound;unmuted");
        }
        
		mUpdateTimer = new Timer();
		// The first check runs immediately, then every soundCheckIntervalMs ms on the timer thread.
		mUpdateTimer.scheduleAtFixedRate(new UpdateTask(), 0 , soundCheckIntervalMs);
	}
	
	class UpdateTask extends TimerTask {

		@Override
		public void run() {
			AudioManager audioManager = (AudioManager)AndroidPlugin.CurrentActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			boolean isMuted = (volume == 0);
			
			// For example, volume going from 5 to 0 sends "sound;muted" once; later ticks at 0
			// send nothing until it rises again.
			if(isMuted != mIsMuted) {
				mIsMuted = isMuted;
				
				if(isMuted) {
					UnitySendMessage("sound;muted");
				} else {
					UnitySendMessage("sound;unmuted");
				}
			}
		}
	
	}
}
