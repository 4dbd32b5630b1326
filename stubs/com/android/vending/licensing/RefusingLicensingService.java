// Stand-in for the licence server: it refuses every check. It answers NOT_LICENSED with signed
// data built from the nonce and the package name that it was given, and no signature.
package com.android.vending.licensing;

import android.os.RemoteException;

public class RefusingLicensingService extends ILicensingService.Stub {
	public static final int NOT_LICENSED = 1;

	@Override
	public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
			throws RemoteException {
		// Answers before returning, on the caller's thread, unlike the oneway store service.
		listener.verifyLicense(NOT_LICENSED, NOT_LICENSED + "|" + nonce + "|" + packageName, "");
	}
}
