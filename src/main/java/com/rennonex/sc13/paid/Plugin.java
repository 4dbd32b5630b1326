/*
 * Base of the plugins. A subclass names its Unity object and sends it text through
 * UnitySendMessage. It may override the activity-result and key hooks, which by default do nothing
 * and claim no key.
 */
package com.rennonex.sc13.paid;

import android.content.Intent;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

/**
 * Base of every plugin. Each answers its Unity object through the receiver method "OnMessage",
 * with the whole message as the argument.
 */
public abstract class Plugin
{
	public abstract String GetUnityObjectName();

	public void UnitySendMessage(String message) {
		UnityPlayer.UnitySendMessage(GetUnityObjectName(), "OnMessage", message);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
