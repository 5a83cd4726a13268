/*
 * Returns the local host's IP address and turns a failed lookup into an unchecked exception.
 */
package com.solmenia.html.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ValidateUtils {
	/**
	 * 本机IP地址
	 */
	public static String getIpAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}
	}
}
