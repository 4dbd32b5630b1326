// Stand-in for the AdMob SDK (an ad service, not rebuilt): a request that keeps its test devices.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
	}

	private final Set<String> mTestDevices = new HashSet<String>();

	public void addTestDevice(String testDevice) {
		mTestDevices.add(testDevice);
	}
}
