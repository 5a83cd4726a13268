/*
 * Mutable bean holding one action's data settings from a page dataSet. These cover an action type,
 * SQL or a Java class and method, a description, a transaction code and type, a data source, and a
 * tree flag. constant and sourcetype record whether the transaction code and the data source name
 * were given as constants or as ${name} references. Every field is set through setters. The
 * booleans read false until set.
 */
package com.solmenia.html.view.data;

/**
 * 页面dataSet中action的data配置
 */
public class DataOption {
	private String type;
	private String sql;
	private String jclass;
	private String jmethod;
	private String description;
	private String trancode;
	/**
	 * trancode为常量时为true，为${参数名}时为false
	 */
	private boolean constant;
	private String trantype;
	private String sourcebds;
	/**
	 * datasourceName为常量时为true，为${参数名}时为false
	 */
	private boolean sourcetype;
	/**
	 * Like the other booleans, this reads false unless setTree is called.
	 */
	private boolean tree;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getJclass() {
		return jclass;
	}

	public void setJclass(String jclass) {
		this.jclass = jclass;
	}

	public String getJmethod() {
		return jmethod;
	}

	public void setJmethod(String jmethod) {
		this.jmethod = jmethod;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTrancode() {
		return trancode;
	}

	public void setTrancode(String trancode) {
		this.trancode = trancode;
	}

	public boolean isConstant() {
		return constant;
	}

	public void setConstant(boolean constant) {
		this.constant = constant;
	}

	public String getTrantype() {
		return trantype;
	}

	public void setTrantype(String trantype) {
		this.trantype = trantype;
	}

	public String getSourcebds() {
		return sourcebds;
	}

	public void setSourcebds(String sourcebds) {
		this.sourcebds = sourcebds;
	}

	public boolean isSourcetype() {
		return sourcetype;
	}

	public void setSourcetype(boolean sourcetype) {
		this.sourcetype = sourcetype;
	}

	public boolean isTree() {
		return tree;
	}

	public void setTree(boolean tree) {
		this.tree = tree;
	}

}
