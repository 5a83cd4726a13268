/*
 * Holds view key constants, a table that maps exception messages to display text for license
 * checking, and console banner printing. Each print frames its text between two lines of cnt
 * asterisks and indents each text line by about a third of the space left over.
 */
package com.solmenia.html.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 校验静态资源类
 *
 */
public class Viewstatic {
	public static final String view_type = "type";
	public static final String view_widget = "widget";
	public static final String view_event = "event";
	public static final String view_property = "property";
	public static final String view_name = "name";
	public static final String view_path = "path";
	public static Integer cnt = 50;
	public static final Map<String,String> Error_Map = new HashMap<String,String>();
	static{
		Error_Map.put("exc.noLicenseInstalled", "未安装许可证");
	    Error_Map.put("exc.licenseHasExpired", ".LICENSE已经过期，请重新授权！");
	    Error_Map.put("exc.licenseIsNotYetValid", ".LICENSE还未生效");
	    Error_Map.put("exc.privateKeyOrPwdIsNotAllowed", "私钥或者密码不通过,重新制作LICENSE");
	    Error_Map.put("exc.policy.IllegalPwd", "非法密码");
	}
	public static void print(String des,String message){
		StringBuffer sb = new StringBuffer();
		sb.append(getStar(null)).append("\n");
		sb.append(getStar("."+des+".")).append("\n");
		sb.append(getStar(message,5)).append("\n");
		sb.append(getStar(null));
		System.out.println(sb.toString());
	}
	
	public static void print(String text){
		StringBuffer sb = new StringBuffer();
		sb.append(getStar(null)).append("\n");
		sb.append(getStar(text)).append("\n");
		sb.append(getStar(null));
		System.out.println(sb.toString());
	}
	
	protected static String getStar(String text,int length){
		StringBuffer sb = new StringBuffer();
		int len = text.length();
		// The extra six spaces push the message line further right. With cnt 50 and a 20-character
		// message, p is 30/3+6 = 16.
		int p = (cnt-len)/3+6;
		sb.append(getSTrim(p)).append(text);
		return sb.toString();
	}
	
	protected static String getStar(String text){
		StringBuffer sb = new StringBuffer();
		if(text==null){
			for(int i=0;i<cnt;i++){
				sb.append("*");
			}
			return sb.toString();
		}else{
			int len = text.length();
			// With cnt 50 and a 14-character text, the indent is 36/3 = 12 spaces. Text longer
			// than cnt gives a negative p, and getSTrim then adds nothing.
			int p = (cnt-len)/3;
			sb.append(getSTrim(p)).append(text);
		}
		return sb.toString();
	}

	protected static String getSTrim(int p) {
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<p;i++){
			sb.append(" ");
		}
		return sb.toString();
	}
}
