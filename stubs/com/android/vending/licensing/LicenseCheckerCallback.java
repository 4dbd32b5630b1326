// Stand-in for the licensing library's callback of a licence check.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
	void licenseUpdate(boolean update);

	void applicationError(ApplicationErrorCode errorCode);

	/**
	 * No constants, unlike the library's enum.
	 */
	public enum ApplicationErrorCode {
	}
}
