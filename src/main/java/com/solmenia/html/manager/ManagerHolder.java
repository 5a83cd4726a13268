/*
 * Lazily creates one LicenseManager per class loader and returns that same instance on every call.
 */
package com.solmenia.html.manager;

import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

/**
 * 进程内唯一的LicenseManager
 */
public class ManagerHolder {
	private static LicenseManager licenseManager;

	public static synchronized LicenseManager getLicenseManager(LicenseParam param) {
		// param is used only by the call that creates the manager; params passed on later calls
		// are ignored.
		if (licenseManager == null) {
			licenseManager = new LicenseManager(param);
		}
		return licenseManager;
	}
}
