/*
 * Starts the activity through Game and checks the wiring around the plugins. It covers the statics
 * set at start, the WebView page that Open lays over the game and that the back key takes away,
 * and the audio plugin's mute reports. It also covers the memory figures that NativeToolsPlugin
 * reads from Debug, which a shadow fixes here.
 */
package com.rennonex.sc13.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Debug;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginTest {
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void startCreatesEveryPlugin() {
		AndroidPlugin activity = Game.start();

		// Start sets both the plugin side's and UnityPlayer's current activity to the same
		// instance.
		assertSame(activity, AndroidPlugin.CurrentActivity);
		assertSame(activity, UnityPlayer.currentActivity);
		assertNotNull(AndroidPlugin.Prefs);
		assertTrue(AndroidPlugin.FacebookPlugin instanceof FacebookPlugin);
		assertTrue(AndroidPlugin.WebViewPlugin instanceof WebViewPlugin);
		assertTrue(AndroidPlugin.LicenseForwarder instanceof LicenseForwarder);
		assertTrue(AndroidPlugin.NativeToolsPlugin instanceof NativeToolsPlugin);
		assertTrue(AndroidPlugin.AudioPlugin instanceof AudioPlugin);
		assertTrue(AndroidPlugin.AdMobPlugin instanceof AdMobPlugin);
		assertTrue(AndroidPlugin.FlurryPlugin instanceof FlurryPlugin);
	}

	@Test
	public void openShowsAPageOverTheGameThatTheBackKeyCloses() {
		AndroidPlugin activity = Game.start();
		ViewGroup content = activity.findViewById(android.R.id.content);
		WebViewPlugin webView = (WebViewPlugin) AndroidPlugin.WebViewPlugin;
		// Counted before any page opens, so the count after the back key can show that the whole
		// overlay is gone.
		int layers = content.getChildCount();

		webView.Open("http://example.test/first");
		WebView first = Game.find(content, WebView.class).get(0);
		// A second Open replaces the first page, giving one layer more in all and a destroyed
		// first WebView.
		webView.Open("http://example.test/second");

		assertEquals(layers + 1, content.getChildCount());
		assertTrue(shadowOf(first).wasDestroyCalled());
		List<WebView> pages = Game.find(content, WebView.class);
		assertEquals(1, pages.size());
		WebView page = pages.get(0);
		// The page's container is content's last child, so it is drawn over the game's views.
		assertSame(content.getChildAt(content.getChildCount() - 1), page.getParent());
		assertEquals("http://example.test/second", shadowOf(page).getLastLoadedUrl());
		ProgressBar progress = Game.find((View) page.getParent(), ProgressBar.class).get(0);
		// Calling the chrome client by hand plays a load at 40, which shows the bar with that
		// value, then at 100, which hides it.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.GONE, progress.getVisibility());

		// Back goes through the activity's onKeyDown, which removes the overlay, destroys the page
		// and sends "close".
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);

		assertEquals(layers, content.getChildCount());
		assertTrue(shadowOf(page).wasDestroyCalled());
		assertEquals(Arrays.asList("close"), Game.received("WebViewPluginManager"));
		// With no page left open, no plugin claims the back key.
		for (Plugin plugin : new Plugin[] { AndroidPlugin.FacebookPlugin, AndroidPlugin.WebViewPlugin,
				AndroidPlugin.LicenseForwarder, AndroidPlugin.NativeToolsPlugin, AndroidPlugin.AudioPlugin,
				AndroidPlugin.AdMobPlugin, AndroidPlugin.FlurryPlugin }) {
			assertFalse(plugin.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		}
	}

	@Test
	public void audioInitSendsTheStateAndEachChangeAtTheIntervalGiven() throws Exception {
		AndroidPlugin activity = Game.start();
		AudioManager audio = activity.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

		((AudioPlugin) AndroidPlugin.AudioPlugin).Init("20");
		assertEquals(Arrays.asList("sound;unmuted"), Game.received("AudioPluginManager"));

		// The drop to 0 is reported as "sound;muted" by a later check, though no looper is idled
		// during the real sleep.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// Well within a second, so a check that ran only once a second would not have seen it.
		Thread.sleep(400);
		assertEquals(Arrays.asList("sound;unmuted", "sound;muted"), Game.received("AudioPluginManager"));
	}

	/**
	 * Makes Debug.getMemoryInfo fill in fixed, distinct figures, so a sum or listing that used the
	 * wrong field would show it.
	 */
	@Implements(Debug.class)
	public static class ShadowDebugWithFigures {
		@Implementation
		protected static void getMemoryInfo(Debug.MemoryInfo memInfo) {
			memInfo.dalvikPrivateDirty = 1;
			memInfo.dalvikSharedDirty = 2;
			memInfo.dalvikPss = 10000;
			memInfo.nativePrivateDirty = 4;
			memInfo.nativeSharedDirty = 5;
			memInfo.nativePss = 20000;
			memInfo.otherPrivateDirty = 7;
			memInfo.otherSharedDirty = 8;
			memInfo.otherPss = 5000;
		}
	}

	@Test
	@Config(shadows = ShadowDebugWithFigures.class)
	public void nativeToolsReportTheMemoryFigures() {
		Game.start();
		NativeToolsPlugin tools = (NativeToolsPlugin) AndroidPlugin.NativeToolsPlugin;

		// 35000kB is the three Pss figures added: 10000 + 20000 + 5000. Adding the six dirty
		// figures as well, which total 27, would give 35027kB.
		assertEquals("35000kB", tools.GetTotalMemoryConsumption());
		// All nine fields appear as name=value, joined by commas, in dalvik, native, other order.
		assertEquals("dalvikPrivateDirty=1,dalvikSharedDirty=2,dalvikPss=10000,nativePrivateDirty=4,"
				+ "nativeSharedDirty=5,nativePss=20000,otherPrivateDirty=7,otherSharedDirty=8,otherPss=5000",
				tools.GetMemoryInfo());
	}
}
