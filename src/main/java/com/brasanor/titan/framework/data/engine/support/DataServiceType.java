/*
 * Enumerates the kinds of data request service, each constant holding a short lowercase key that
 * getValue returns.
 */
package com.brasanor.titan.framework.data.engine.support;

/**
 * 数据请求SERVICE类型。
 */
public enum DataServiceType {

	SQL("sql"), StoredProcedure("procedure"), TransCode("transcode"), JavaClass("java"), DictJavaClass(
			"dictjava"), SpringBean("bean");
	/**
	 * Set once by the constructor; for example, SpringBean stores "bean".
	 */
	private String value;

	private DataServiceType(String s) {
		this.value = s;
	}

	public String getValue() {
		return this.value;
	}
}
