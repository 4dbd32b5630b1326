// Stand-in for the licensing service's binder interface, as it works within one process.
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {
	void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
			throws RemoteException;

	public abstract static class Stub extends Binder implements ILicensingService {
		public Stub() {
			attachInterface(this, ILicensingService.class.getName());
		}

		/**
		 * A remote binder gives null here, whereas generated AIDL code returns a Proxy.
		 */
		public static ILicensingService asInterface(IBinder service) {
			return (ILicensingService) service.queryLocalInterface(ILicensingService.class.getName());
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
