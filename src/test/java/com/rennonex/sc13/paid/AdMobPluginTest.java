/*
 * Drives the AdMob plugin of a freshly started activity and checks the banner it builds: where it
 * sits in the view tree, whether it is shown, where it is placed, and how it is rebuilt after
 * DestroyAd. It also checks the height messages sent to AdMobPluginManager. Most checks go through
 * banners(), which lets the main looper run what the plugin posted before the content view is
 * searched.
 */
package com.rennonex.sc13.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobPluginTest {
	private ViewGroup mContent;
	private AdMobPlugin mAds;

	@Before
	public void startAndInit() {
		mContent = Game.start().findViewById(android.R.id.content);
		mAds = (AdMobPlugin) AndroidPlugin.AdMobPlugin;
		mAds.Init("ad-unit", "false");
	}

	private List<AdView> banners() {
		// Advances the paused main looper by 100 ms and runs whatever falls due, so views posted
		// with a short delay are in the tree before the search.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return Game.find(mContent, AdView.class);
	}

	@Test
	public void requestPutsOneBannerAtTheBottomThatSendsItsHeightOnce() {
		mAds.RequestNewAd();
		AdView banner = banners().get(0);
		LinearLayout layout = (LinearLayout) banner.getParent();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().width);
		// The mask keeps only the vertical bits, so a horizontal gravity on the layout does not
		// affect the check.
		assertEquals(Gravity.BOTTOM, layout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);

		mAds.SetVisible("true");
		mAds.RequestNewAd();

		// The second request added nothing: the tree holds the same banner and no other.
		assertEquals(Arrays.asList(banner), banners());
		assertEquals(Arrays.asList("height;50"), Game.received("AdMobPluginManager"));
	}

	@Test
	public void setVisibleCreatesTheBannerAndShowsOrHidesIt() {
		mAds.SetVisible("true");
		AdView banner = banners().get(0);
		assertEquals(View.VISIBLE, banner.getVisibility());

		mAds.SetVisible("false");
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void setPositionMovesTheBannerAndKeepsItForUnknownValues() {
		mAds.RequestNewAd();
		AdView banner = banners().get(0);
		LinearLayout layout = (LinearLayout) banner.getParent();

		// "true" puts the layout at the top and "right" puts the banner at the right. The next
		// call matches neither value, so the checks below still see top and right.
		mAds.SetPosition("true", "right");
		mAds.SetPosition("up", "middle");

		assertEquals(Gravity.TOP, layout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		assertEquals(Gravity.RIGHT, banner.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	@Test
	public void destroyRemovesTheBannerAndTheNextRequestBuildsANewOne() {
		mAds.SetVisible("true");
		AdView banner = banners().get(0);

		mAds.DestroyAd();
		assertTrue(banners().isEmpty());

		mAds.SetVisible("false");
		mAds.RequestNewAd();
		List<AdView> next = banners();
		assertEquals(1, next.size());
		// A new AdView, not the destroyed one put back.
		assertNotSame(banner, next.get(0));
		mAds.SetPosition("true", "left");
		// Called only so the looper runs what SetPosition posted before the messages are read.
		banners();
		// Only the banner shown now reports its height.
		assertEquals(Arrays.asList("height;50", "height;0"), Game.received("AdMobPluginManager"));
	}
}
