/*
 * Runs SQL text or procedure calls taken from a DataOption, filling placeholders from a request
 * parameter map. Both public methods first pass the text through toSql. It merges the current
 * Shiro user's properties into the parameters, replaces each $!{...} and ${...} with a JDBC ?, and
 * collects the bound values in the order the ? marks appear. doSQl then chooses a paged query, a
 * full query or an update, while doCall binds the values to a callable statement and maps its
 * first result set. Both return code "1" as a String.
 */
package com.solmenia.html.view.service.imp;

import com.solmenia.html.view.data.DataOption;
import com.solmenia.html.view.service.IViewCommonService;
import com.solmenia.modules.dao.DataBaseHelper;
import com.solmenia.modules.dao.support.Page;
import com.brasanor.framework.support.IUser;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;
import org.springframework.stereotype.Service;

@Service
public class ViewCommonService implements IViewCommonService {

    /**
     * Matches typed placeholders such as $!{id:x:int}; the reluctant .*? stops at the first
     * closing brace.
     */
    public static final Pattern pattern = Pattern.compile("\\$\\!\\{.*?\\}");
    /**
     * Matches plain ${name} placeholders. It cannot match $!{...}, because the brace must follow
     * the $ directly.
     */
    public static final Pattern pattern1 = Pattern.compile("\\$\\{.*?\\}");

    @Override
    public Map doSQl(final DataOption actionoption, final Map params) {
        // Newlines become spaces before placeholder scanning, because . in the patterns does not
        // match line breaks; a placeholder split over lines would otherwise be missed.
        String sql = actionoption.getSql().replaceAll("\n", " ");
        List<Object> ovs = new ArrayList<Object>();
        String tsql = toSql(sql, params, ovs);
        Map r = new HashMap();
        // The statement kind is decided from the original text. Anything not starting with select,
        // in any case and after leading blanks, runs as an update and returns only code.
        if (sql.trim().toLowerCase().startsWith("select")) {
            // Paging needs both pageIndex and pageSize. Their values must parse as integers, or
            // Integer.valueOf throws NumberFormatException.
            if (params.containsKey("pageIndex") && params.containsKey("pageSize")) {
                int index = Integer.valueOf(params.get("pageIndex").toString());
                int pageSize = Integer.valueOf(params.get("pageSize").toString());
                Page page = DataBaseHelper.queryForPage(tsql, index, pageSize, ovs.toArray());
                r.put("data", page.getRows());
                r.put("total", page.getTotalCount());
            } else {
                List datas = DataBaseHelper.getJdbcTemplate().queryForList(tsql, ovs.toArray());
                r.put("data", datas);
                r.put("total", datas.size());
            }
        } else {
            DataBaseHelper.getJdbcTemplate().update(tsql, ovs.toArray());
        }
        r.put("code", "1");
        return r;
    }

    /**
     * 执行存储过程调用，返回其结果集
     */
    @Override
    public Map doCall(final DataOption actionoption, final Map params) {
        // Values are bound by position from ovs, which toSql fills in the order of the ? marks.
        final List<Object> ovs = new ArrayList<Object>();
        String tsql = toSql(actionoption.getSql().replaceAll("\n", " "), params, ovs);
        List datas = DataBaseHelper.getJdbcTemplate().execute(tsql, new CallableStatementCallback<List>() {
            public List doInCallableStatement(CallableStatement cs) throws SQLException {
                for (int i = 0; i < ovs.size(); i++) {
                    cs.setObject(i + 1, ovs.get(i));
                }
                // execute returns false when the first result is an update count or there is no
                // result, giving an empty data list and total 0.
                if (!cs.execute()) {
                    return new ArrayList();
                }
                // ColumnMapRowMapper turns each row into a map from column label to value; only
                // the first result set is read.
                return new RowMapperResultSetExtractor<Map<String, Object>>(new ColumnMapRowMapper()).extractData(cs.getResultSet());
            }
        });
        Map r = new HashMap();
        r.put("data", datas);
        r.put("total", datas.size());
        r.put("code", "1");
        return r;
    }

    /**
     * 处理sql中的占位符与参数：$!{name:x:type}替换为?并把参数值按类型放入ovs，${name}也替换为?，参数值按其在sql中的次序放入ovs
     */
    private String toSql(String sql, Map params, List<Object> ovs) {
        // The current Shiro user's properties are copied into the caller's params map, overwriting
        // keys with the same name, so placeholders can refer to user fields. With no principal,
        // only the request parameters are used.
        Subject subject = SecurityUtils.getSubject();
        IUser user = null;
        if (subject != null && subject.getPrincipal() != null) {
            user = (IUser) subject.getPrincipal();
            params.putAll(user.getProperties());
        }

        //处理占位符
        Matcher matcher = pattern.matcher(sql);
        int end = 0;
        StringBuffer sb = new StringBuffer();
        List<Integer> marks = new ArrayList<Integer>(); // 各占位符?在tsql中的位置
        while (matcher.find()) {
            int start = matcher.start();
            sb.append(sql.substring(end, start));
            end = matcher.end();
            String match = sql.substring(start, end);
            // The text between the braces is split on colons into a name, a middle part not used
            // here, and an optional type.
            String[] fileds = match.substring(match.indexOf("{") + 1, match.indexOf("}")).split(":");
            //$!{name:xxx:int}  name:参数名 第三段:参数类型
            Object value = null;
            // For type INT, LONG or DOUBLE in any case, the parameter's string form is parsed to
            // that number; any other type passes the raw value.
            if (fileds.length > 2) {
                String filed = fileds[0];
                if (params.containsKey(filed)) {
                    if (fileds[2].toUpperCase().equals("INT")) {
                        value = Integer.valueOf((params.get(filed).toString()));
                    } else if (fileds[2].toUpperCase().equals("LONG")) {
                        value = Long.valueOf((params.get(filed).toString()));
                    } else if (fileds[2].toUpperCase().equals("DOUBLE")) {
                        value = Double.valueOf((params.get(filed).toString()));
                    } else {
                        value = params.get(filed);
                    }
                }
            } else {
                String filed = fileds[0];
                if (params.containsKey(filed)) {
                    value = params.get(filed);
                }
            }
            // A missing parameter still adds null, so every ? keeps a value slot and later
            // positions do not shift.
            ovs.add(value);
            // Records where this ? sits in the first-pass text, so the second pass can count how
            // many typed values come before each ${...}.
            marks.add(sb.length());
            sb.append("?" + " ");
        }
        sb.append(sql.substring(end));
        String tsql = sb.toString();

        //处理参数
        matcher = pattern1.matcher(tsql);
        end = 0;
        sb = new StringBuffer();
        int added = 0;
        while (matcher.find()) {
            int start = matcher.start();
            sb.append(tsql.substring(end, start));
            end = matcher.end();
            String match = tsql.substring(start, end);
            String filed = match.substring(match.indexOf("{") + 1, match.indexOf("}"));
            // The value's slot is the count of ${...} already handled plus the typed ? marks
            // before this one. For a=${x} and b=$!{y} and c=${z}, ovs starts as [y]. ${x} has no
            // mark before it, so it takes slot 0, giving [x, y]. ${z} has one earlier ${...} and
            // one mark before it, so it takes slot 2, giving [x, y, z].
            int index = added++;
            for (int mark : marks) {
                if (mark < start) {
                    index++;
                }
            }
            // params.get yields null for a missing name, which again keeps one value per ?.
            ovs.add(index, params.get(filed));
            sb.append("?" + " ");
        }
        sb.append(tsql.substring(end));
        return sb.toString();
    }
}
