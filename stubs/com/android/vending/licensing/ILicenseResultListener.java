// Stand-in for the binder interface through which the licensing service answers, as it works
// within one process.
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {
	void verifyLicense(int responseCode, String signedData, String signature)
			throws RemoteException;

	/**
	 * Has no asInterface or onTransact, unlike an AIDL-generated Stub.
	 */
	public abstract static class Stub extends Binder implements ILicenseResultListener {
		public Stub() {
			attachInterface(this, ILicenseResultListener.class.getName());
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
