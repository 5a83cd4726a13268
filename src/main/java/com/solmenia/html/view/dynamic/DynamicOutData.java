/*
 * Output of a dynamic widget service: one map of the widget's own properties and a list of maps,
 * one per field or button column. Both stay null until they are set.
 */
package com.solmenia.html.view.dynamic;

import java.util.List;
import java.util.Map;

/**
 * 动态组件服务的输出：组件主属性与列（字段、按钮）属性
 */
public class DynamicOutData {
	private Map<String, Object> mainData;
	private List<Map<String, Object>> colDatas;

	public Map<String, Object> getMainData() {
		return mainData;
	}

	public void setMainData(Map<String, Object> mainData) {
		this.mainData = mainData;
	}

	public List<Map<String, Object>> getColDatas() {
		return colDatas;
	}

	public void setColDatas(List<Map<String, Object>> colDatas) {
		this.colDatas = colDatas;
	}

}
