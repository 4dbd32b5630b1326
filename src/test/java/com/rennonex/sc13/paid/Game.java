/*
 * Reads Unity messages back from log lines of the form object.OnMessage(message) under the tag
 * "Unity", and finds views by type, so tests can check what the plugins did.
 */
package com.rennonex.sc13.paid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The Unity game's side in the tests: it starts the activity and reads what its objects received. */
final class Game {
	static AndroidPlugin start() {
		// setup takes a new activity through create, start and resume, so each call yields a fresh
		// one.
		return Robolectric.buildActivity(AndroidPlugin.class).setup().get();
	}

	/** The messages that the Unity object received, in order, from the Unity stand-in's log. */
	static List<String> received(String unityObject) {
		// The dot and parenthesis keep names apart, so "AdMob" would not match lines of
		// "AdMobPluginManager".
		String prefix = unityObject + ".OnMessage(";
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Drops the prefix and only the last character, the closing parenthesis, so a message
			// containing ")" stays whole.
			if (item.msg.startsWith(prefix)) messages.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
		}
		return messages;
	}

	/** Runs the main looper until the Unity object has received the message, for 5 s at most. */
	static void await(String unityObject, String message) throws InterruptedException {
		// Up to 500 rounds of a looper pass and a 10 ms sleep, about 5 s; the sleep gives worker
		// threads time to post.
		for (int i = 0; i < 500 && !received(unityObject).contains(message); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(received(unityObject).toString(), received(unityObject).contains(message));
	}

	static <T> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
