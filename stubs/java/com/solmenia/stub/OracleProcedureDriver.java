package com.solmenia.stub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.jdbc.OracleTypes;

/**
 * Stand-in for the Oracle JDBC driver under TrancodeService's stored procedure calls (stubs/, for the
 * tests only). It hands every call on to the PostgreSQL driver, on a jdbc:postgresql: URL, and changes
 * only what PostgreSQL cannot take: an OracleTypes.CURSOR out parameter is registered as
 * Types.REF_CURSOR, and the seven-argument P_YSZX_QUERY (with a totals cursor) calls P_YSZX_QUERY_HJ,
 * since PostgreSQL cannot overload on out arguments (stubs/sql/yszx_procedures.sql).
 */
public class OracleProcedureDriver implements Driver {
	private final Driver postgres = new org.postgresql.Driver();

	public Connection connect(String url, Properties info) throws SQLException {
		Connection connection = postgres.connect(url, info);
		return connection == null ? null : wrap(Connection.class, connection);
	}

	private static <T> T wrap(Class<T> type, Object target) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("prepareCall")) {
				args[0] = ((String) args[0]).replace("P_YSZX_QUERY(?,?,?,?,?,?,?)", "P_YSZX_QUERY_HJ(?,?,?,?,?,?,?)");
			} else if (method.getName().equals("registerOutParameter") && args.length == 2 && args[1].equals(OracleTypes.CURSOR)) {
				args[1] = Types.REF_CURSOR;
			}
			try {
				Object result = method.invoke(target, args);
				return method.getName().equals("prepareCall") ? wrap(CallableStatement.class, result) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
	}

	public boolean acceptsURL(String url) throws SQLException {
		return postgres.acceptsURL(url);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return postgres.getPropertyInfo(url, info);
	}

	public int getMajorVersion() {
		return postgres.getMajorVersion();
	}

	public int getMinorVersion() {
		return postgres.getMinorVersion();
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return postgres.getParentLogger();
	}
}
