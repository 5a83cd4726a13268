/*
 * Escapes configured special characters in request input. A static block reads html.encode and
 * html.decode from the application settings, splitting both on the | character. When their counts
 * match, the encode string becomes the regex alternation and each pair fills the replacement map.
 * Otherwise the map gets <, > and ' mapped to entities, and the pattern keeps its default.
 */
package com.solmenia.html.utils;

import com.solmenia.html.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 输入字符串校验
 *
 */
public class VerifyUtils {
	public static String Verify_pattern_str = "(<|>|')";
	public static Map Verify_str_val= new HashMap ();
	static Logger logger = LogManager.getLogger(VerifyUtils.class.getName());
	static {
		 Properties setings = Application.getApplicationSettings();
		 if(setings!=null&&setings.containsKey("html.encode")&&setings.containsKey("html.decode")){
			 String[] encodes = setings.getProperty("html.encode").split("\\|");
			 String[] decodes = setings.getProperty("html.decode").split("\\|");
			if(encodes.length==decodes.length){
				Verify_pattern_str = "("+setings.getProperty("html.encode")+")";
				for(int i=0;i<encodes.length;i++){
					Verify_str_val.put(encodes[i],decodes[i]);
				}
			}else{
			    //初始化验证处理,替换特殊字符
				Verify_str_val.put("<", "&lt;");
				Verify_str_val.put(">", "&gt;");
				Verify_str_val.put("'", "&apos;");
				logger.warn("application.properties文件中定义的html.encode和html.decode不能匹配！"); 	
			}
		}else{
			//初始化验证处理,替换特殊字符
			Verify_str_val.put("<", "&lt;");
			Verify_str_val.put(">", "&gt;");
			Verify_str_val.put("'", "&apos;");
		}
	    
	}
	/**
	 * This is compiled after the static block because static initializers run in textual order, so
	 * it picks up any configured pattern.
	 */
	public final static Pattern pattern = Pattern.compile(Verify_pattern_str);  
	public static Pattern getPattern(){
		return pattern;
	}
	
	/**
	 * 字符串验证替换
	 *
	 * @param string
	 * @return
	 * String
	 */
	public static String scriptVerify(String string){
		String vstring = string;
		if(string==null)return null;
		Matcher matcher = pattern.matcher(string);
		while(matcher.find()){
			String v = matcher.group();
			// Each match found in the original string is used as a regex for replaceAll over the
			// whole working string, so the first < in a<b<c already replaces both. Later matches
			// of the same character find nothing left to replace.
			vstring=vstring.replaceAll(v, Verify_str_val.get(v).toString());
		}
		return vstring;
	}
	/**
	 * 字符串验证 存在则返回message所提供的信息
	 *
	 * @param string
	 * @return
	 * String
	 */
	public static String scriptVerify(String string,String message){
		String vstring = string;
		if(string==null)return null;
		Matcher matcher = pattern.matcher(string);
		while(matcher.find()){
			if(message!=null){
				// A non-null message is returned at the first match instead of escaping. With a
				// null message, this behaves like the one-argument version.
				return message;
			}
			String v = matcher.group();
			vstring=vstring.replaceAll(v, Verify_str_val.get(v).toString());
		}
		return vstring;
	}
}
