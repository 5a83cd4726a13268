/*
 * Pairs one page's rows with the total count of the whole query. Both are set only by the
 * constructor.
 */
package com.solmenia.modules.dao.support;

import java.util.List;

/**
 * 分页查询结果：当前页的数据与整个查询的总数
 */
public class Page {
	private List rows;
	private int totalCount;

	public Page(List rows, int totalCount) {
		this.rows = rows;
		this.totalCount = totalCount;
	}

	public List getRows() {
		return rows;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
