/*
 * Calls each FlurryPlugin method and compares the FlurryAgent calls it caused, read back from the
 * log lines that FlurryAgent writes under its tag.
 */
package com.rennonex.sc13.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryPluginTest {
	private FlurryPlugin mFlurry;

	@Before
	public void start() {
		Game.start();
		mFlurry = (FlurryPlugin) AndroidPlugin.FlurryPlugin;
	}

	/** The calls that reached the Flurry stand-in, from its log. */
	private static List<String> agentCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void eachCallReachesFlurryWithItsArgumentsConverted() {
		// Conversions traced below: "0" and "1" become false and true, and "MALE" becomes 1 and
		// "female" 0 in any case. "other" makes no call, and "30" becomes the int 30.
		// logTimedEvent and logEvent both become logEvent, with timed true and false respectively.
		mFlurry.onStartSession("app-key");
		mFlurry.useHttps("0");
		mFlurry.useHttps("1");
		mFlurry.setGender("MALE");
		mFlurry.setGender("female");
		mFlurry.setGender("other");
		mFlurry.setAge("30");
		mFlurry.setUserId("u7");
		mFlurry.logTimedEvent("level");
		mFlurry.endTimedEvent("level");
		mFlurry.logEvent("win");
		mFlurry.onPageView();
		mFlurry.onError("e1", "failed", "Error");
		mFlurry.onEndSession();

		// The context logged at start and end is AndroidPlugin.CurrentActivity, and the app key
		// does not appear.
		assertEquals(Arrays.asList("onStartSession(" + AndroidPlugin.CurrentActivity + ")", "setUseHttps(false)", "setUseHttps(true)", "setGender(1)", "setGender(0)",
				"setAge(30)", "setUserId(u7)", "logEvent(level, true)", "endTimedEvent(level)",
				"logEvent(win, false)", "onPageView()", "onError(e1, failed, Error)",
				"onEndSession(" + AndroidPlugin.CurrentActivity + ")"), agentCalls());
	}

	@Test
	public void aNumberThatIsNotANumberThrows() {
		// A bad number throws before FlurryAgent is called, so nothing is logged.
		assertThrows(NumberFormatException.class, () -> mFlurry.setAge("thirty"));
		assertThrows(NumberFormatException.class, () -> mFlurry.useHttps("yes"));
		assertEquals(Arrays.asList(), agentCalls());
	}
}
