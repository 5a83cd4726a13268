/*
 * Holds one page path's configuration, mapping dataSet names to their DataSetOption; DataSet
 * stores one of these per path in its static map.
 */
package com.solmenia.html.view.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面data-set配置节点
 */
public class PageSetOption {
	/**
	 * 是个map，key是dataSet名字，value是配置
	 */
	private Map<String, DataSetOption> pagesets = new HashMap<String, DataSetOption>();

	/**
	 * 文件最后修改时间
	 */
	private long lastFileTime = 0;

	/**
	 * @return lastFileTime
	 */
	public long getLastFileTime() {
		return lastFileTime;
	}

	/**
	 * @param lastFileTime
	 *            要设置的 lastFileTime
	 */
	public void setLastFileTime(long lastFileTime) {
		this.lastFileTime = lastFileTime;
	}

	/**
	 * @return pagesets
	 */
	public Map<String, DataSetOption> getPagesets() {
		// Returns the live map itself, which is how DataSet's puts reach this object.
		return pagesets;
	}

	/**
	 * @param pagesets
	 *            要设置的 pagesets
	 */
	public void setPagesets(Map<String, DataSetOption> pagesets) {
		this.pagesets = pagesets;
	}

}
