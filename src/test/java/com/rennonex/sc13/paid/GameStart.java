/*
 * Starts the activity with licence binds answered by RefusingLicensingService, then prints the
 * memory listing. It runs the audio, web view and back key calls, then checks a licence. Only the
 * licence reply is waited for, after which every logged Unity message is printed.
 */
package com.rennonex.sc13.paid;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import com.android.vending.licensing.ILicensingService;
import com.android.vending.licensing.RefusingLicensingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric stands for the device, and this does the Unity game's part. It makes a
 * few of the calls that the game's scripts make and prints what the Unity objects received.
 * Run it with: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws Exception {
		// The store app serves the licensing service on a device; here the refusing server does.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ILicensingService.class.getName()).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "LicensingService"), new RefusingLicensingService());

		// The service is registered first, so the bind that CheckLicense makes later finds it.
		AndroidPlugin activity = Game.start();

		System.out.println("GetMemoryInfo: " + ((NativeToolsPlugin) AndroidPlugin.NativeToolsPlugin).GetMemoryInfo());
		((AudioPlugin) AndroidPlugin.AudioPlugin).Init("1000");
		((WebViewPlugin) AndroidPlugin.WebViewPlugin).Open("https://example.com/");
		// Closes the page that Open just laid over the game.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		LicenseForwarder license = (LicenseForwarder) AndroidPlugin.LicenseForwarder;
		license.Init(activity.getPackageName());
		license.CheckLicense("12345");
		// The refusal's signed data is NOT_LICENSED 1, the nonce and the package, joined by "|".
		// The message puts code 1 before it and the empty signature after it.
		Game.await("LicensePluginManager", "data;1;1|12345|com.rennonex.sc13.paid;");

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println(item.msg);
		}
	}
}
