/*
 * Runs transaction codes through two database stored procedures and turns their out parameters
 * into maps. The public methods take either ready XML, or a parameter map plus user that
 * XMLUtils.getRequestXml turns into XML, and then call a private helper. Query calls go to
 * P_YSZX_QUERY and read a row cursor, while process calls go to P_YSZX_PROCESS with the XML bound
 * as a CLOB. Each helper reports failure through a "code" entry below zero and a "msg" entry.
 * Every public method turns that into a BusException, so callers only receive maps whose code is
 * zero or above.
 */
package com.solmenia.html.view.service.imp;

import com.solmenia.common.exception.BusException;
import com.solmenia.html.utils.XMLUtils;
import com.solmenia.html.view.service.ITrancodeService;
import com.solmenia.modules.dao.DataBaseHelper;
import com.brasanor.framework.support.IUser;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleTypes;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.stereotype.Service;

@Service
public class TrancodeService implements ITrancodeService {

    protected static Log logger = LogFactory.getLog(XMLUtils.class);

    @Override
    public Map queryTrancode(String code, Map<String, Object> param, IUser user) {
        // The request XML is built from the parameter map and user before the procedure runs; the
        // String overloads skip this step and pass the caller's XML straight through.
        Map rmap = P_QUERY_MAIN(code, XMLUtils.getRequestXml(code, param, user));

        // code may be a String such as "-1" or an Integer from the procedure, so it is read
        // through toString before parsing. Any negative value, for example -2 from a failed cursor
        // read, ends the call with the message as a BusException.
        if (Integer.valueOf(rmap.get("code").toString()) < 0) {
            throw new BusException(rmap.get("msg").toString());
        }

        return rmap;
    }

    @Override
    public Map doTrancode(String code, Map<String, Object> param, IUser user) {
        // Follows the same path as the map-based query, but through the process procedure, whose
        // code is the procedure's own integer out parameter.
        Map rmap = P_PROCESS_MAIN(code, XMLUtils.getRequestXml(code, param, user));
        if (Integer.valueOf(rmap.get("code").toString()) < 0) {
            throw new BusException(rmap.get("msg").toString());
        }
        return rmap;
    }

    @Override
    public Map queryTrancode(String code, String xml) {
        Map rmap = P_QUERY_MAIN(code, xml);
        if (Integer.valueOf(rmap.get("code").toString()) < 0) {
            throw new BusException(rmap.get("msg").toString());
        }
        return rmap;
    }

    @Override
    public Map queryHjTrancode(String code, String xml) {
        // Uses the helper that also returns a totals row under "hjdata"; the result check is the
        // same as for plain queries.
        Map rmap = P_QUERY_MAIN_HJ(code, xml);

        if (Integer.valueOf(rmap.get("code").toString()) < 0) {
            throw new BusException(rmap.get("msg").toString());
        }

        return rmap;
    }

    @Override
    public Map doTrancode(String code,String xml) {
        Map rmap = P_PROCESS_MAIN(code, xml);

        if (Integer.valueOf(rmap.get("code").toString()) < 0) {
            throw new BusException(rmap.get("msg").toString());
        }

        return rmap;
    }


    /**
     * Calls P_YSZX_QUERY with the code and XML as inputs and four outputs. It returns a map with
     * data, total, code and msg, or only code and msg when the procedure reports an error.
     */
    private Map<String, Object> P_QUERY_MAIN(final String tranCode, final String tranXml) {
        Map<String, Object> rmap = (Map<String, Object>) DataBaseHelper.getJdbcTemplate().execute("{call P_YSZX_QUERY(?,?,?,?,?,?)}", new CallableStatementCallback() {
            public Object doInCallableStatement(CallableStatement cs) throws SQLException, DataAccessException {
                Map<String, Object> resultsMap = new HashMap<String, Object>();
                cs.setString(1, tranCode);
                cs.setString(2, tranXml);
                // Out parameters are read by position: 3 is the total row count, 4 the status
                // code, 5 the message and 6 an Oracle REF CURSOR of rows. These positions must
                // match the procedure's signature.
                cs.registerOutParameter(3, Types.INTEGER);
                cs.registerOutParameter(4, Types.INTEGER);
                cs.registerOutParameter(5, Types.VARCHAR);
                cs.registerOutParameter(6, OracleTypes.CURSOR);

                // An SQLException thrown here is outside the try below, so it is not turned into a
                // "-2" map; JdbcTemplate translates it into a DataAccessException instead.
                cs.execute();

                // A negative status skips the cursor entirely and reports the fixed code "-1" with
                // the procedure's message, so the procedure's own negative value is not kept.
                if (cs.getInt(4) < 0) {
                    resultsMap.put("code", "-1");
                    resultsMap.put("msg", cs.getString(5));
                    return resultsMap;

                }

                ResultSet rs = null;
                try {
                    List<Map<String, Object>> resultsList = new ArrayList<Map<String, Object>>();

                    rs = (ResultSet) cs.getObject(6);

                    ResultSetMetaData data = rs.getMetaData();
                    int ColumnCount = data.getColumnCount();
                    Map<String, Integer> colSet = new HashMap<String, Integer>();
                    int[] type = new int[ColumnCount];
                    String[] colname = new String[ColumnCount];
                    // JDBC column indexes start at 1, so column i is stored at array slot i - 1.
                    for (int i = 1; i <= ColumnCount; i++) {
                        colSet.put(data.getColumnName(i), data.getColumnType(i));
                        type[i - 1] = data.getColumnType(i);
                        colname[i - 1] = data.getColumnName(i);
                    }

                    // Sets a hint to fetch 1000 rows per round trip while walking the cursor.
                    rs.setFetchSize(1000);

                    while (rs.next()) {
                        Map<String, Object> rowMap = new HashMap<String, Object>();
                        for (int i = 0; i < ColumnCount; i++) {
                            // Values are looked up by column name. If two columns share a name,
                            // JDBC returns the first one and the row map keeps a single key.
                            Object colValue = rs.getObject(colname[i]);
                            if (colValue != null) {
                                rowMap.put(colname[i], colValue);
                            } else {
                                // SQL NULL becomes an empty string, so every row map holds a key
                                // for every column.
                                rowMap.put(colname[i], "");
                            }
                        }
                        resultsList.add(rowMap);
                    }
                    rs.close();
                    resultsMap.put("data", resultsList);
                    // getInt returns 0 for SQL NULL, so a missing or non-positive total falls back
                    // to the number of rows read. A total of 0 with 25 rows gives 25, while 340
                    // with 25 rows gives 340, as when the procedure returns one page of a larger
                    // set.
                    if (cs.getInt(3) <= 0) {
                        resultsMap.put("total", resultsList.size());
                    } else {
                        resultsMap.put("total", cs.getInt(3));
                    }
                    // On success, code is the procedure's Integer, unlike the String codes of the
                    // error paths.
                    resultsMap.put("code", cs.getInt(4));
                    String text = cs.getString(5);
                    resultsMap.put("msg", text == null ? "" : text);
                    return resultsMap;
                } catch (SQLException ex) {
                    resultsMap.put("code", "-2");
                    resultsMap.put("msg", ex.getMessage());
                    return resultsMap;
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            }
        });

        return rmap;
    }

    /**
     * Works like the plain query, but registers a seventh out parameter: a second cursor whose
     * first row holds the totals, returned as "hjdata" next to the rows.
     */
    private Map<String, Object> P_QUERY_MAIN_HJ(final String tranCode, final String tranXml) {
        Map<String, Object> rmap = (Map<String, Object>) DataBaseHelper.getJdbcTemplate().execute("{call P_YSZX_QUERY(?,?,?,?,?,?,?)}", new CallableStatementCallback() {
            public Object doInCallableStatement(CallableStatement cs) throws SQLException, DataAccessException {
                Map<String, Object> resultsMap = new HashMap<String, Object>();
                cs.setString(1, tranCode);
                cs.setString(2, tranXml);
                cs.registerOutParameter(3, Types.INTEGER);
                cs.registerOutParameter(4, Types.INTEGER);
                cs.registerOutParameter(5, Types.VARCHAR);
                cs.registerOutParameter(6, OracleTypes.CURSOR);
                // Parameters 1 to 6 mean the same as in the plain query; parameter 7 is the totals
                // cursor.
                cs.registerOutParameter(7, OracleTypes.CURSOR);
                cs.execute();

                if (cs.getInt(4) < 0) {
                    resultsMap.put("code", "-1");
                    resultsMap.put("msg", cs.getString(5));
                    return resultsMap;

                }

                ResultSet rs = null;
                try {

                    List<Map<String, Object>> resultsList = new ArrayList<Map<String, Object>>();
                    rs = (ResultSet) cs.getObject(6);
                    ResultSetMetaData data = rs.getMetaData();
                    int ColumnCount = data.getColumnCount();
                    Map<String, Integer> colSet = new HashMap<String, Integer>();
                    int[] type = new int[ColumnCount];
                    String[] colname = new String[ColumnCount];
                    for (int i = 1; i <= ColumnCount; i++) {
                        colSet.put(data.getColumnName(i), data.getColumnType(i));
                        type[i - 1] = data.getColumnType(i);
                        colname[i - 1] = data.getColumnName(i);
                    }

                    rs.setFetchSize(1000);

                    while (rs.next()) {
                        Map<String, Object> rowMap = new HashMap<String, Object>();
                        for (int i = 0; i < ColumnCount; i++) {
                            Object colValue = rs.getObject(colname[i]);
                            if (colValue != null) {
                                rowMap.put(colname[i], colValue);
                            } else {
                                rowMap.put(colname[i], "");
                            }
                        }
                        resultsList.add(rowMap);
                    }
                    rs.close();
                    resultsMap.put("data", resultsList);

                    // 合计行
                    ResultSet rshj = (ResultSet) cs.getObject(7);
                    ResultSetMetaData hjdata = rshj.getMetaData();
                    int ColumnCounthj = hjdata.getColumnCount();
                    Map<String, Object> rowMap = new HashMap<String, Object>();
                    // Only the first totals row is read, so an empty cursor leaves hjdata as an
                    // empty map.
                    if (rshj.next()) {
                        for (int i = 0; i < ColumnCounthj; i++) {
                            // Column names come from the metadata, with the index shifted by one
                            // because JDBC counts from 1. Nulls are blanked just as in the data
                            // rows.
                            String strcolname = hjdata.getColumnName(i + 1);
                            Object colValue = rshj.getObject(strcolname);
                            if (colValue != null) {
                                rowMap.put(strcolname, colValue);
                            } else {
                                rowMap.put(strcolname, "");
                            }
                        }
                    }
                    rshj.close();

                    resultsMap.put("hjdata", rowMap);

                    if (cs.getInt(3) <= 0) {
                        resultsMap.put("total", resultsList.size());
                    } else {
                        resultsMap.put("total", cs.getInt(3));
                    }
                    resultsMap.put("code", cs.getInt(4));
                    String text = cs.getString(5);
                    resultsMap.put("msg", text == null ? "" : text);
                    return resultsMap;
                } catch (SQLException ex) {
                    // A failure while reading either cursor, including the totals cursor, ends
                    // here with code "-2".
                    resultsMap.put("code", "-2");
                    resultsMap.put("msg", ex.getMessage());
                    return resultsMap;
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            }
        });

        return rmap;
    }

    /**
     * Calls P_YSZX_PROCESS with the code and XML and returns the procedure's integer code and
     * message. This procedure has no result set.
     */
    private Map<String, Object> P_PROCESS_MAIN(final String tranCode, final String tranXml) {
        try {
            final LobHandler lobHandler = DataBaseHelper.getLobHandler();
            Map<String, Object> rmap = (Map<String, Object>) DataBaseHelper.getJdbcTemplate().execute("{call P_YSZX_PROCESS(?,?,?,?)}",
                    new CallableStatementCallback() {
                        public Map<String, Object> doInCallableStatement(CallableStatement cs) throws SQLException,
                                DataAccessException {
                            Map<String, Object> resultsMap = new HashMap<String, Object>();
                            cs.setString(1, tranCode);
                            // The XML is bound as a CLOB through the configured LobHandler's
                            // LobCreator, instead of with setString as in the query helpers.
                            lobHandler.getLobCreator().setClobAsString(cs, 2, tranXml);
                            cs.registerOutParameter(3, Types.INTEGER);
                            cs.registerOutParameter(4, Types.VARCHAR);
                            cs.execute();
                            // SQL NULL from the procedure reads as code 0, which the wrappers
                            // accept as success.
                            int code = cs.getInt(3);
                            String text = cs.getString(4);
                            resultsMap.put("code", code);
                            resultsMap.put("msg", text == null ? "" : text);
                            return resultsMap;
                        }
                    });

            return rmap;

        } catch (CannotGetJdbcConnectionException ce) {
            throw new RuntimeException(ce);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }


}
