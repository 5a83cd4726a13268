/*
 * Holds one dataSet's actions, mapping each action name to its parsed DataOption; DataSet fills it
 * and doData reads it by action name.
 */
package com.solmenia.html.view.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面data-set配置节点
 */
public  class DataSetOption {
	private Map<String, DataOption> datasets = new HashMap<String, DataOption>();

	/**
	 * @return datasets
	 */
	public Map<String, DataOption> getDatasets() {
		return datasets;
	}

	/**
	 * @param datasets
	 *            要设置的 datasets
	 */
	public void setDatasets(Map<String, DataOption> datasets) {
		this.datasets = datasets;
	}

}
