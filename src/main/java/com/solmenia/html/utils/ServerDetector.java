/*
 * Tries to load a marker class for each known server in order. It returns the first name whose
 * class loads, or default when none of them loads.
 */
package com.solmenia.html.utils;

/**
 * 根据能加载的类判断当前运行的应用服务器
 */
public class ServerDetector {
	private static final String[][] SERVERS = {
			{ "weblogic", "weblogic.Server" },
			{ "websphere", "com.ibm.websphere.product.VersionInfo" },
			{ "jboss", "org.jboss.Main" },
			{ "jetty", "org.eclipse.jetty.servlet.DefaultServlet" },
			{ "tomcat", "org.apache.catalina.startup.Bootstrap" } };

	public static String getServerId() {
		for (String[] server : SERVERS) {
			try {
				// Throwable is caught so that linkage errors, not only ClassNotFoundException,
				// move on to the next entry. Order matters when more than one marker class is
				// present.
				Class.forName(server[1]);
				return server[0];
			} catch (Throwable e) {
			}
		}
		return "default";
	}
}
