/*
 * Holds process-wide configuration in static fields. application.properties is loaded from the
 * classpath on first use and cached. A license property map and a description are set by callers
 * and kept alongside it.
 */
package com.solmenia.html;

import com.solmenia.html.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 应用配置：classpath下的application.properties，以及LICENSE中的附加信息
 */
public class Application {
	private static Properties settings = null;
	private static Map licenseProperty = new HashMap();
	private static String des = null;

	/**
	 * 只读取一次，没有application.properties时为空
	 */
	public static synchronized Properties getApplicationSettings() {
		// Loaded on the first call only. The method is synchronized so that two first callers
		// cannot both load. The same Properties object is returned every time, so values set on it
		// are seen by all later callers.
		if (settings == null) {
			settings = new Properties();
			InputStream in = FileUtils.readResourceAsStream("application.properties");
			if (in != null) {
				try {
					settings.load(in);
				} catch (IOException e) {
					// A read failure is only printed, and the settings keep whatever was loaded
					// before it, possibly nothing.
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return settings;
	}

	public static void setProperty(Map property) {
		licenseProperty = property;
	}

	public static Map getLicenseProperty() {
		return licenseProperty;
	}

	public static void setDes(String description) {
		des = description;
	}
}
