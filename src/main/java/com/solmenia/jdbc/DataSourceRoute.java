/*
 * Binds an app id to the calling thread for later data-source routing; a blank or unset id reads
 * back as "default".
 */
package com.solmenia.jdbc;

import org.apache.commons.lang3.StringUtils;

public class DataSourceRoute {

	private static ThreadLocal<String> local = new ThreadLocal<String>();

	/**
	 * 与线程绑定
	 */
	public static void putAppId(String appId) {
		local.set(appId);
	}
	/**
	 * 与线程绑定
	 * @return
	 */
	public static String getAppId() {
		if(StringUtils.isBlank(local.get())){
			return "default";
		}
		return local.get();
	}
}
