/*
 * Checks LicenseForwarder against licence services registered with Robolectric for its bind
 * intent. It covers the messages sent to LicensePluginManager, the reuse and release of the
 * binding, a failed bind, a server that never answers, and a nonce that is not a number.
 */
package com.rennonex.sc13.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.android.vending.licensing.RefusingLicensingService;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LicenseForwarderTest {
	private static final String OBJECT = "LicensePluginManager";

	private ShadowApplication mApplication;
	private LicenseForwarder mLicense;

	@Before
	public void start() {
		mApplication = shadowOf(RuntimeEnvironment.getApplication());
		Game.start();
		mLicense = (LicenseForwarder) AndroidPlugin.LicenseForwarder;
	}

	/**
	 * Matches the intent the forwarder binds with, then inits with the package name that
	 * RefusingLicensingService echoes back.
	 */
	private void serve(IBinder service) {
		mApplication.setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ILicensingService.class.getName()).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "LicensingService"), service);
		mLicense.Init("com.rennonex.sc13.paid");
	}

	@Test
	public void initSendsTheVersionCode() {
		mLicense.Init("any");
		// Init answers at once with the version code, 1 here, whatever package it is given.
		assertEquals(Arrays.asList("init;1"), Game.received(OBJECT));
	}

	@Test
	public void checkForwardsTheServersRefusalAndReusesTheBoundService() throws Exception {
		serve(new RefusingLicensingService());

		mLicense.CheckLicense("42");
		Game.await(OBJECT, "data;1;1|42|com.rennonex.sc13.paid;");
		mLicense.CheckLicense("43");
		Game.await(OBJECT, "data;1;1|43|com.rennonex.sc13.paid;");
		// Two checks share one binding: the connection from the first check is reused.
		assertEquals(1, mApplication.getBoundServiceConnections().size());

		mLicense.onDestroy();
		// The connection that onDestroy unbinds is the forwarder itself.
		assertEquals(Arrays.asList(mLicense), mApplication.getUnboundServiceConnections());
	}

	@Test
	public void aBindThatFailsIsAnInternalError() {
		mLicense.Init("com.rennonex.sc13.paid");
		// Init binds nothing, so the first bind happens in CheckLicense. There it fails and
		// "error;internal" is sent at once.
		mApplication.declareActionUnbindable(ILicensingService.class.getName());

		mLicense.CheckLicense("42");
		assertEquals(Arrays.asList("init;1", "error;internal"), Game.received(OBJECT));
	}

	@Test
	public void aServerThatNeverAnswersTimesOutAfter20Seconds() throws Exception {
		// A service that takes the check and never calls the listener.
		serve(new ILicensingService.Stub() {
			public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) {
			}
		});

		mLicense.CheckLicense("42");
		// 19 s of looper time is short of the timeout. The real sleep lets any stray reply from a
		// worker thread arrive first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		Thread.sleep(100);
		assertEquals(Arrays.asList("init;1"), Game.received(OBJECT));
		// Two more seconds pass 20 s, so the timeout's delayed post runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Game.await(OBJECT, "error;timeout");
	}

	@Test
	public void aNonceThatIsNotANumberThrowsBeforeBinding() {
		serve(new RefusingLicensingService());

		// The nonce is parsed before binding, so the failure leaves no connection.
		assertThrows(NumberFormatException.class, () -> mLicense.CheckLicense("forty-two"));
		assertTrue(mApplication.getBoundServiceConnections().isEmpty());
	}
}
