/*
 * Turns a browser user-agent string into readable labels by substring matching, with no state kept
 * between calls. getOs returns an "OS name|category" pair and getBrowse returns a single browser
 * name. In both methods the first matching branch wins, so the order of the tests decides the
 * result whenever a string contains several known tokens. Null or empty input returns "未知" before
 * any matching is done.
 */
package com.solmenia.common.log.entity;

/**
 * UserAgent 支持类
 * 
 */
public class UserAgentSupport {
	/**
	 * 获取操作系统
	 * 
	 * @param useragent
	 * @return
	 */
	public static String getOs(String useragent) {
		if (useragent == null || useragent.equals(""))
			return "未知";
		String vOS = useragent;
		// Specific "Windows NT x.y" tokens come before the bare "Windows NT" test, so "Windows NT
		// 6.1" yields "Windows 7|电脑系统" rather than the generic label.
		if (useragent.indexOf("Windows NT 10.0") > -1) {
			vOS = "Windows 10|电脑系统";
		} else if (useragent.indexOf("Windows NT 6.2") > -1) {
			vOS = "Windows 8|电脑系统";
		} else if (useragent.indexOf("Windows NT 6.1") > -1) {
			vOS = "Windows 7|电脑系统";
		} else if (useragent.indexOf("Windows NT 6.0") > -1) {
			vOS = "Windows Vista|电脑系统";
		} else if (useragent.indexOf("Windows NT 5.2") > -1) {
			vOS = "Windows 2003|电脑系统";
		} else if (useragent.indexOf("Windows NT 5.1") > -1) {
			vOS = "Windows XP|电脑系统";
		} else if (useragent.indexOf("Windows NT 5.0") > -1) {
			vOS = "Windows 2000|电脑系统";
		} else if (useragent.indexOf("Windows NT") > -1) {
			vOS = "Windows NT|电脑系统";
		} else if (useragent.indexOf("RedHat") > -1) {
			vOS = "Linux RedHat|电脑系统";
		} else if (useragent.indexOf("Mac") > -1) {
			vOS = "Mac|电脑系统";
		} else if (useragent.indexOf("Linux") > -1) {
			vOS = "Linux|电脑系统";
		} else if (useragent.indexOf("Mac") > -1) {
			vOS = "Mac|电脑系统";
		} else {
			vOS = "Other|未知系统";
		}
		// The result is a "name|category" pair split on '|', for example "Linux|电脑系统".
		return vOS;
	}

	public static String getBrowse(String useragent) {
		if (useragent == null || useragent.equals(""))
			return "未知";
		String vOS = "其他";
		// The tokens for these shell browsers are tested before the IE tokens, so a string that
		// carries both reports the shell name.
		if (useragent.indexOf("NetCaptor") > -1) {
			vOS = "NetCaptor";
		} else if (useragent.indexOf("TencentTraveler") > -1) {
			vOS = "TencentTraveler";
		} else if (useragent.indexOf("TheWorld") > -1) {
			vOS = "TheWorld";
		} else if (useragent.indexOf("MAXTHON") > -1) {
			vOS = "Maxthon";
		} else if (useragent.indexOf("MyIE") > -1) {
			vOS = "MyIE";
		} else if (useragent.indexOf("Edge") > -1) {
			vOS = "Edge";
		} else if (useragent.indexOf("Trident") > -1 && useragent.indexOf("rv:11") > -1) {
			vOS = "IE 11";
		} else if (useragent.indexOf("MSIE 10") > -1) {
			vOS = "IE 10";
		} else if (useragent.indexOf("MSIE 9") > -1) {
			vOS = "IE 9";
		} else if (useragent.indexOf("MSIE 8") > -1) {
			vOS = "IE 8";
		} else if (useragent.indexOf("MSIE 7") > -1) {
			vOS = "IE 7";
		} else if (useragent.indexOf("MSIE 6") > -1) {
			vOS = "IE\u00a06";
		} else if (useragent.indexOf("Firefox") > -1) {
			vOS = "Firefox";
		} else if (useragent.indexOf("OPR") > -1) {
			vOS = "Opera";
		} else if (useragent.indexOf("Chrome") > -1) {
			vOS = "Chrome";
		} else if (useragent.indexOf("Safari") > -1) {
			vOS = "Safari";
		} else {
			vOS = "Other";
		}
		return vOS;
	}
}
