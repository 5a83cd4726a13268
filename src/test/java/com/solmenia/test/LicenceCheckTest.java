/*
 * Expects loader on a plain new ManagerVerify to throw a RuntimeException.
 */
package com.solmenia.test;

import com.solmenia.html.manager.ManagerVerify;

import org.junit.Test;

public class LicenceCheckTest {

	@Test(expected = RuntimeException.class)
	public void refusesToStartWithoutALicence() {
		new ManagerVerify().loader();
	}
}
