/*
 * Holds the pieces of one generated page as separate mutable buffers (markup, resources, style,
 * init script, ready script and general script) that callers append to through the getters, plus a
 * scratch map and a path. The request constructor copies every request parameter into a map after
 * passing it through VerifyUtils.scriptVerify, so stored values have the configured characters
 * escaped. The no-argument constructor leaves that parameter map null.
 */
package com.solmenia.html;

import com.solmenia.html.utils.VerifyUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class HtmlPage {
	private StringBuffer html = new StringBuffer();
	private StringBuffer resoruce = new StringBuffer();
	private StringBuffer style = new StringBuffer();
	private StringBuffer initJs = new StringBuffer();
	private StringBuffer readyJs = new StringBuffer();
	private StringBuffer js = new StringBuffer();
	private Map<String,Object> requestparameter;
    private Map<String,Object> tempMap = new HashMap<String,Object>();
	private String path;
	public HtmlPage(){}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public HtmlPage(HttpServletRequest request){
		  requestparameter = new HashMap<String,Object>();
		  Enumeration enu = request.getParameterNames();
          while(enu.hasMoreElements()){
           String name = (String) enu.nextElement();
           // getParameter returns only the first value of a multi-valued parameter, so any further
           // values are dropped.
           requestparameter.put(name, VerifyUtils.scriptVerify(request.getParameter(name)));
          }
	}
	
	public Map<String, Object> getTempMap() {
		return tempMap;
	}
	public Map<String, Object> getRequestparameter() {
		return requestparameter;
	}
	public StringBuffer getHtml() {
		return html;
	}
	public StringBuffer getResoruce() {
		return resoruce;
	}
	public StringBuffer getStyle() {
		return style;
	}
	public StringBuffer getInitJs() {
		return initJs;
	}
	public StringBuffer getReadyJs() {
		return readyJs;
	}
	public StringBuffer getJs() {
		return js;
	}

}
