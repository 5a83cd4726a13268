/*
 * Acts as one JDBC DataSource that forwards each connection request to a per-app pool chosen by
 * the app id bound to the calling thread. Pools live in a static synchronized map shared by all
 * instances and keyed by app id. They are built lazily on first use from the config LoadDataSource
 * returns for that id. A config whose type is "1" yields a Tomcat JDBC pool tuned here, and any
 * other type is looked up through JNDI. When no config exists for the id, the thread is switched
 * to the "default" app and that pool is used; removeDataSource drops a cached pool so the next
 * request for the id builds it again.
 */
package com.solmenia.jdbc;

import com.solmenia.jdbc.entity.DataBaseEntity;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.springframework.jndi.JndiObjectFactoryBean;

public class MultiDataSource implements DataSource {
    /**
     * Static, so every MultiDataSource instance sees the same pools. The synchronized blocks below
     * lock this map object itself, which is the lock its own get and put use, so a check followed
     * by a put runs as one step.
     */
    private static final Map<String, Object> dataSources = Collections.synchronizedMap(new HashMap<String, Object>());
    
    /**
     * Read only when a config has no dbtype, and only while a new Tomcat pool is being built;
     * pools already cached keep the validation settings they were built with.
     */
    private String databsceType = "";

	
    public String getDatabsceType() {
		return databsceType;
	}

	public void setDatabsceType(String databsceType) {
		this.databsceType = databsceType;
	}

	@Override
    public Connection getConnection() throws SQLException {
        return getDataSource().getConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return getDataSource().getConnection(username,password);
    }
    public DataBaseEntity getDataBaseEntity(String appId){
    	return LoadDataSource.getDataConfig(appId);
    }
    
    public javax.sql.DataSource getDataSource() {
         String appId = DataSourceRoute.getAppId();
        return getDataSource(appId);
    }
    public javax.sql.DataSource getDataSource(String appId) {
        // A miss builds the pool in createDataSource, which checks the cache again under the map's lock.
        if (dataSources.get(appId) != null) {
            return (javax.sql.DataSource) dataSources.get(appId);
        }
        return createDataSource(appId);
    }

    /**
     * Returns null when the current app has no config, and "oracle" when the config leaves dbtype
     * unset; unlike createDataSource, it does not fall back to the default app.
     */
    public static String getCurDbType() {
        String appId = DataSourceRoute.getAppId();
        DataBaseEntity dbentiy= LoadDataSource.getDataConfig(appId);
        if(dbentiy==null){return null;}
        return dbentiy.getDbtype()==null?"oracle":dbentiy.getDbtype();

    }

    /**
     * 删除已缓存的数据库连接池
     * @param appId 应用id
     */
    public void removeDataSource(String appId){
        // Runs under the same lock createDataSource holds while building. When no pool is cached
        // for the id it does nothing, so the config entry is also left in place.
        synchronized (dataSources){
            if(dataSources.containsKey(appId)){
                LoadDataSource.removeDbmap(appId);
                // Only a Tomcat pool built here is closed; a JNDI-sourced entry belongs to the container.
                Object ds = dataSources.remove(appId);
                if (ds instanceof org.apache.tomcat.jdbc.pool.DataSource) {
                    ((org.apache.tomcat.jdbc.pool.DataSource) ds).close();
                }
            }
        }
    }

    public javax.sql.DataSource createDataSource(String appId) {
        DataBaseEntity dbentiy= LoadDataSource.getDataConfig(appId);
        // Besides picking the default pool, this resets the thread's routing: after
        // putAppId(null), getAppId answers "default" for the rest of this thread's work. A cached
        // default pool is returned at once; otherwise the default config is loaded and built
        // below.
        if(dbentiy==null){
        	// 未找到配置时回退到默认数据源
        	DataSourceRoute.putAppId(null);
        	appId = "default";
        	if (dataSources.get(appId) != null) {
        		return (javax.sql.DataSource) dataSources.get(appId);
        	}
        	dbentiy= LoadDataSource.getDataConfig(appId);
        }
       if(dbentiy!=null){
	            synchronized (dataSources){
            	// This is a second check inside the lock, because another thread may have built
            	// this pool after the unlocked check. A second build would replace the first in
            	// the map, and removeDataSource would then never close the replaced pool.
            	if (dataSources.get(appId) != null) {
            		return (javax.sql.DataSource) dataSources.get(appId);
            	}
            	if (dbentiy.getType().equals("1")) {

                org.apache.tomcat.jdbc.pool.DataSource s = new org.apache.tomcat.jdbc.pool.DataSource();
	               // 基本属性 url、user、password
                s.setUsername(dbentiy.getUsername());
                s.setPassword(dbentiy.getPassword());
                s.setDriverClassName(dbentiy.getClassName());
                s.setUrl(dbentiy.getUrl());
	
	               // 配置初始化大小、最小、最大
                s.setMaxActive(100);
                s.setInitialSize(10);
                s.setMaxIdle(50);
                s.setMinIdle(10);
	
                // Connections start with auto-commit off, so callers must commit. Every minute a
                // sweep evicts connections idle for more than ten minutes, down to the ten kept by
                // minIdle.
                s.setDefaultAutoCommit(false);
                s.setTimeBetweenEvictionRunsMillis(60000);
                s.setMinEvictableIdleTimeMillis(600000);
                
                // The dbtype is matched by case-sensitive substring, with oracle checked first.
                // For example "oracle11g" gets the dual query with no borrow or idle test,
                // "mysql8" gets both tests on, and anything else gets "select 1" with both tests
                // off.
                if(dbentiy.getDbtype()!=null){
                	if(dbentiy.getDbtype().indexOf("oracle") > -1){
                		s.setTestWhileIdle(false);
                		s.setTestOnBorrow(false);
                		s.setValidationQuery("select 1 from dual ");
                		s.setValidationInterval(30000);
                	}else if(dbentiy.getDbtype().indexOf("mysql") > -1){
                		s.setTestWhileIdle(true);
                		s.setTestOnBorrow(true);
                		s.setValidationQuery("select 1 ");
                		s.setValidationInterval(30000);
                	}else{
                		s.setTestWhileIdle(false);
                		s.setTestOnBorrow(false);
                		s.setValidationQuery("select 1 ");
                		s.setValidationInterval(30000);
            		}
            	}else{
                      // Without a dbtype, the dialect name picks among the same three cases; for
                      // example, a value containing "MySQLDialect" turns the borrow and idle tests
                      // on.
                      if(this.databsceType.indexOf("OracleDialect")>-1){
                		s.setTestWhileIdle(false);
                		s.setTestOnBorrow(false);                		
	                    s.setValidationQuery("select 1 from dual ");
	                    s.setValidationInterval(30000);
                	}else if(this.databsceType.indexOf("MySQLDialect")>-1){
                		s.setTestWhileIdle(true);
                		s.setTestOnBorrow(true);
                        s.setValidationQuery("select 1 ");
                        s.setValidationInterval(30000);
                	}else{
                		s.setTestWhileIdle(false);
                		s.setTestOnBorrow(false);
                        s.setValidationQuery("select 1 ");
                        s.setValidationInterval(30000);
            		}
            	}

                dataSources.put(appId, s);
                return s;
            }else{
            	// Any type other than "1" is treated as a JNDI name. The object found is cached as
            	// it is and cast to DataSource only when returned.
            	JndiObjectFactoryBean jb = new JndiObjectFactoryBean();
				jb.setJndiName(dbentiy.getJndiName());
				try {
					 // A lookup failure is thrown, so nothing is cached for this app id.
					 jb.afterPropertiesSet();
				 } catch (Exception e) {
					 throw new IllegalStateException("JNDI数据源" + dbentiy.getJndiName() + "查找失败", e);
				 }
				dataSources.put(appId, jb.getObject());
				return (javax.sql.DataSource)jb.getObject();
             }
        }
       }
        // Reached only when neither the requested id nor "default" has a config.
        return null;
    }


    /**
     * These settings go to whichever pool the current thread routes to, so a login timeout set
     * while routed to one app does not reach other apps' pools.
     */
    @Override
    public int getLoginTimeout() throws SQLException {
        return this.getDataSource().getLoginTimeout();
    }

    @Override
    public void setLogWriter(PrintWriter printWriter) throws SQLException {
        this.getDataSource().setLogWriter(printWriter);
    }

    @Override
    public void setLoginTimeout(int i) throws SQLException {
        this.getDataSource().setLoginTimeout(i);
    }


    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return this.getDataSource().getLogWriter();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}
}
