/*
 * Plain holder for one logged service call: its start and end times, the URL, the request
 * parameters, the action's DataOption, and the returned map. Only the two dates are set by the
 * constructor. The other fields are filled through setters and stay null until then.
 */
package com.solmenia.common.log.entity;

import com.solmenia.html.view.data.DataOption;

import java.util.Date;
import java.util.Map;

/**
 * 服务日志信息
 */
public class LogEntity {
	private Date startDate;
	private Date endDate;
	private String URL;
	private Map<String, Object> parameterMap;
	private DataOption actionoption;
	private Map returnMap;

	public LogEntity(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public Map<String, Object> getParameterMap() {
		return parameterMap;
	}

	public void setParameterMap(Map<String, Object> parameterMap) {
		this.parameterMap = parameterMap;
	}

	public DataOption getActionoption() {
		return actionoption;
	}

	public void setActionoption(DataOption actionoption) {
		this.actionoption = actionoption;
	}

	public Map getReturnMap() {
		return returnMap;
	}

	public void setReturnMap(Map returnMap) {
		this.returnMap = returnMap;
	}

}
