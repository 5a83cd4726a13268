/*
 * Builds data source settings for an app id from the datasource.<appId>.* keys of
 * application.properties and caches them by id. removeDbmap drops an entry, so the next lookup for
 * that id reads the properties again.
 */
package com.solmenia.jdbc;

import com.solmenia.html.Application;
import com.solmenia.jdbc.entity.DataBaseEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 从application.properties的datasource.<appId>.*读取数据源配置
 */
public class LoadDataSource {
	private static final Map<String, DataBaseEntity> dbmap = Collections.synchronizedMap(new HashMap<String, DataBaseEntity>());

	/**
	 * 没有datasource.<appId>.type配置时返回null
	 */
	public static DataBaseEntity getDataConfig(String appId) {
		DataBaseEntity entity = dbmap.get(appId);
		if (entity != null) {
			return entity;
		}
		Properties settings = Application.getApplicationSettings();
		String prefix = "datasource." + appId + ".";
		// type is the only required key; any other missing key leaves its field null. A missing
		// type is not cached, so later calls check the properties again.
		if (settings.getProperty(prefix + "type") == null) {
			return null;
		}
		entity = new DataBaseEntity();
		entity.setType(settings.getProperty(prefix + "type"));
		entity.setClassName(settings.getProperty(prefix + "className"));
		entity.setUrl(settings.getProperty(prefix + "url"));
		entity.setUsername(settings.getProperty(prefix + "username"));
		entity.setPassword(settings.getProperty(prefix + "password"));
		entity.setDbtype(settings.getProperty(prefix + "dbtype"));
		entity.setJndiName(settings.getProperty(prefix + "jndiName"));
		// Cached after the first successful read, e.g. appId routing reads datasource.routing.url
		// into url once.
		dbmap.put(appId, entity);
		return entity;
	}

	public static void removeDbmap(String appId) {
		dbmap.remove(appId);
	}
}
