/*
 * Input to a dynamic widget service: the widget's id and type, the page it sits on, the current
 * user, and the request parameters. parameter starts as an empty HashMap, so callers can put into
 * it without a null check. setParameter replaces it with whatever map it is given.
 */
package com.solmenia.html.view.dynamic;

import com.brasanor.framework.support.IUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态组件服务的输入参数
 */
public class DynamicInData {
	private String widgetId;
	private String widgetType;
	private String pagepath;
	private IUser user;
	private Map<String, Object> parameter = new HashMap<String, Object>();

	public String getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(String widgetId) {
		this.widgetId = widgetId;
	}

	public String getWidgetType() {
		return widgetType;
	}

	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}

	public String getPagepath() {
		return pagepath;
	}

	public void setPagepath(String pagepath) {
		this.pagepath = pagepath;
	}

	public IUser getUser() {
		return user;
	}

	public void setUser(IUser user) {
		this.user = user;
	}

	public Map<String, Object> getParameter() {
		return parameter;
	}

	public void setParameter(Map<String, Object> parameter) {
		this.parameter = parameter;
	}

}
