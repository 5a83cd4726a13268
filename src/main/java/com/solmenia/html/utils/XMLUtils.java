/*
 * Builds the XML request envelope sent to the backend: a `ttroot` element holding the transaction
 * code, a `ttsession` block with the current user's fields, and an `inxml` block with the request
 * parameters, plus an optional `pagecond` row range. The two public `getRequestXml` overloads
 * differ only in where the user and parameters come from: an explicit map and user, or the servlet
 * request and the Shiro subject. Both funnel values through `doXMLParam` and `json2Xml`. Those
 * helpers rely on `isXmlName` to reject unusable tag names and on `escapeXml` to encode text.
 */
package com.solmenia.html.utils;

import com.solmenia.html.view.data.DataOption;
import com.solmenia.modules.utils.JsonUtilsEx;
import com.brasanor.framework.support.IUser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class XMLUtils {
	static Logger logger = LogManager.getLogger(XMLUtils.class.getName());

	/**
	 * Appends `<name>…</name>` for one value and returns false, appending nothing, when the name
	 * is not a valid tag name. It tries the string as a JSON object, then as a JSON array, and
	 * converts it with `org.json.XML`. A value that is neither, such as "abc" or the empty string,
	 * lands in the outer catch and is written as escaped text; so "" yields `<name></name>`.
	 */
	private static boolean json2Xml(StringBuffer xmlsb, String name, String strJson) {
		if (!isXmlName(name)) {
			return false;
		}
		try {

			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(strJson);
				xmlsb.append("<").append(name).append(">");
				xmlsb.append(XML.toString(jsonObj));
				xmlsb.append("</").append(name).append(">");

			} catch (JSONException je) {
				JSONArray jsonArray = new JSONArray(strJson);
				xmlsb.append("<").append(name).append(">");
				xmlsb.append(XML.toString(jsonArray));
				xmlsb.append("</").append(name).append(">");
			}
			return true;
		} catch (Exception e) {
			xmlsb.append("<").append(name).append(">");
			xmlsb.append(escapeXml(strJson));
			xmlsb.append("</").append(name).append(">");
			return true;
		}
 
	}

	/**
	 * Accepts a name whose first character is a letter or underscore and whose remaining
	 * characters are letters, digits, '_', '-' or '.'. For example "pageIndex" and "a.b-1" pass,
	 * while "1a", "a b" and "ns:x" fail. `Character.isLetter` also admits non-ASCII letters.
	 */
	private static boolean isXmlName(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		char first = name.charAt(0);
		if (!Character.isLetter(first) && first != '_') {
			return false;
		}
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '.') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces the five XML special characters with their entities, so `a<b&"c"` becomes
	 * `a&lt;b&amp;&quot;c&quot;`; null becomes the empty string.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * 前台参数转换成后台请求 Trancode
	 * 
	 * @param trancode
	 * @param map
	 * @param user 用户信息对象
	 * @return
	 */
    public static String getRequestXml(String trancode, Map<String,Object> map,IUser user) {
		// Built in the fixed order transcode, ttsession, inxml; the trancode is appended as given.
		StringBuffer xmlRequest = new StringBuffer();
		xmlRequest.append("<ttroot>");
		xmlRequest.append("<transcode>").append(trancode).append("</transcode>");

		xmlRequest.append("<ttsession>");
		// With a null user the session block is emitted empty. Otherwise the id, login name, user
		// name and every extra property are written, and each property key is prefixed "gs".
		if (user != null) {
			doXMLParam(xmlRequest, "gsuserid", user.getId());
			doXMLParam(xmlRequest, "gsloginname", user.getLoginName());
			doXMLParam(xmlRequest, "gsusername", user.getUserName());
			Map properties = user.getProperties();
			Set<String> keys = properties.keySet();
			for (String key : keys) {
				doXMLParam(xmlRequest, "gs" + key, properties.get(key));
			}
		}
		xmlRequest.append("</ttsession>");
		xmlRequest.append("<inxml>");

		Set<String> keys=map.keySet();
		for(String key:keys){
			// The "parameter" entry holds the client-side option object rather than a business
			// field, so it is not sent.
			if(key.equals("parameter")){//过滤掉默认的参数对象
				continue;
			}
			// Keys that cannot be tag names are dropped silently instead of producing malformed
			// XML.
			if(!isXmlName(key)){
				continue;
			}
			Object ov=map.get(key);
			if(ov!=null){
				// Strings are escaped and numbers are written raw. Any other object, including
				// Character and Boolean, is serialized to JSON and expanded into nested elements
				// by `json2Xml`.
				if(ov instanceof String || ov instanceof Number){
					xmlRequest.append("<").append(key).append(">");
					xmlRequest.append(ov instanceof String ? escapeXml((String) ov) : ov);
					xmlRequest.append("</").append(key).append(">");
				}else{
				    json2Xml(xmlRequest, key, JsonUtilsEx.toJson(ov));
				}
			}else{
				// A null value becomes an empty element, because parsing "" fails both JSON
				// attempts and takes the escaped-text path.
				json2Xml(xmlRequest, key, "");
			}
		}
		
		// `pageIndex` is zero-based. With index 2 and size 10, startrow is 21 and endrow is 30.
		// Both keys have already been emitted as ordinary elements above, and a non-numeric value
		// throws NumberFormatException.
		if(map.containsKey("pageIndex") && map.containsKey("pageSize")){
			int index=Integer.valueOf(map.get("pageIndex").toString());
			int pageSize=Integer.valueOf(map.get("pageSize").toString());
			int sindex=(index*pageSize)+1;
			int eindex=(index+1)*pageSize;
			xmlRequest.append("<pagecond>");
			xmlRequest.append("<startrow>").append(sindex).append("</startrow>");
			xmlRequest.append("<endrow>").append(eindex).append("</endrow>");
			xmlRequest.append("</pagecond>");
		}
		xmlRequest.append("</inxml>");
		xmlRequest.append("</ttroot>");
		String xml=xmlRequest.toString();
		// Only the first 2000 characters are logged, to keep large payloads out of the log; the
		// full string is still returned.
		if(xml.length()<2000){
			logger.info(xml);
		}else{
			logger.info(xml.substring(0,2000));
		}
		return xml;
	}
    
    public static String getRequestXml(HttpServletRequest request,DataOption actionoption) {
		StringBuffer xmlRequest = new StringBuffer();
		xmlRequest.append("<ttroot>");
		xmlRequest.append("<transcode>").append(actionoption.getTrancode()).append("</transcode>");

		xmlRequest.append("<ttsession>");
		// The user comes from the Shiro principal, which is cast to IUser; without a logged-in
		// principal the session block stays empty.
		Subject subject = SecurityUtils.getSubject(); 
		if(subject!=null && subject.getPrincipal()!=null){
			IUser user=(IUser) subject.getPrincipal();
			doXMLParam(xmlRequest, "gsuserid", user.getId());
			doXMLParam(xmlRequest, "gsloginname", user.getLoginName());
			doXMLParam(xmlRequest, "gsusername", user.getUserName());
			Map properties = user.getProperties();
			Set<String> keys = properties.keySet();
			for (String key : keys) {
				doXMLParam(xmlRequest, "gs" + key, properties.get(key));
			}
		}
		xmlRequest.append("</ttsession>");
		
		xmlRequest.append("<inxml>");
		Enumeration enu=request.getParameterNames();
		Map parameterMap = request.getParameterMap();
		// Every parameter with a value is passed through `VerifyUtils.scriptVerify` before
		// conversion. `getParameter` yields only the first value of a multi-valued parameter, and
		// names that are not valid tags are dropped inside `json2Xml`.
		while(enu.hasMoreElements()){
			String xsql=(String)enu.nextElement();
			if(request.getParameter(xsql)!=null){
				json2Xml(xmlRequest, xsql, VerifyUtils.scriptVerify(request.getParameter(xsql)));
			}
		}
		// Paging here is read from the JSON in the "parameter" request parameter, not from
		// top-level parameters, and uses the same zero-based row arithmetic as the map overload.
		if(parameterMap.containsKey("parameter")){
			Map pagemap=jsonToMap(VerifyUtils.scriptVerify(request.getParameter("parameter")));
			if(pagemap.containsKey("pageIndex") && pagemap.containsKey("pageSize")){
				int index=Integer.valueOf(pagemap.get("pageIndex").toString());
				int pageSize=Integer.valueOf(pagemap.get("pageSize").toString());
				int sindex=(index*pageSize)+1;
				int eindex=(index+1)*pageSize;
				xmlRequest.append("<pagecond>");
				xmlRequest.append("<startrow>").append(sindex).append("</startrow>");
				xmlRequest.append("<endrow>").append(eindex).append("</endrow>");
				xmlRequest.append("</pagecond>");
			}
			
		}
		
		
		
		xmlRequest.append("</inxml>");
		
		xmlRequest.append("</ttroot>");
		String xml=xmlRequest.toString();
		if(xml.length()<2000){
			logger.info(xml);
		}else{
			logger.info(xml.substring(0,2000));
		}
		return xml;
	}

	/**
	 * Unlike `json2Xml`, the element name is not validated. A null value produces an empty
	 * element, and any other value is escaped via `toString`.
	 */
	private static void doXMLParam(StringBuffer xmlsb, String name, Object o) {
		xmlsb.append("<").append(name).append(">");
		if (o != null) {
			xmlsb.append(escapeXml(o.toString()));
		}
		xmlsb.append("</").append(name).append(">");
	}
	/**
	 * Builds a sample map containing nested map, character, numeric and list values and prints the
	 * resulting XML with no session user.
	 */
	public static void main(String[] args) {
		Map map=new HashMap();
		Map item=new HashMap();
		item.put("id", "00001");
		item.put("number", 2);
		map.put("a", item);
		
		map.put("ee", 'd');
		map.put("ee2", 1);
		map.put("ee33", 1.1f);
		map.put("e3", 1.1d);
		map.put("eeeww3", 1000000000000L);
		List items=new ArrayList();
		items.add(item);
		map.put("array", items);
		System.out.println(XMLUtils.getRequestXml("dd", map,null));
	}

	/**
	 * Parses a JSON object string into a Map through `JsonUtilsEx`; callers use it for
	 * `loadParams` and paging options.
	 */
	public static Map jsonToMap(String json){
		return JsonUtilsEx.fromJson(json);
	}
}
