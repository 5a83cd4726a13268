/*
 * Mutable bean holding one data source's settings: its type, driver class, URL and credentials,
 * the database type, and a JNDI name. LoadDataSource fills it from application.properties, and
 * every field not found there stays null.
 */
package com.solmenia.jdbc.entity;

/**
 * 数据源配置
 */
public class DataBaseEntity {
	/**
	 * 1为连接池，其他为JNDI
	 */
	private String type;
	private String className;
	private String url;
	private String username;
	private String password;
	private String dbtype;
	private String jndiName;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

}
