/*
 * Gives static code access to the JdbcTemplate and LobHandler beans through ServiceLocator, and
 * adds paging. queryForPage counts the whole query first. It then wraps the query in
 * database-specific paging SQL and returns that page together with the count.
 */
package com.solmenia.modules.dao;

import com.solmenia.jdbc.MultiDataSource;
import com.solmenia.modules.core.spring.ServiceLocator;
import com.solmenia.modules.dao.support.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.lob.LobHandler;

/**
 * 数据库访问帮助类
 */
public class DataBaseHelper {

	public static JdbcTemplate getJdbcTemplate() {
		return ServiceLocator.getInstance().getBean(JdbcTemplate.class);
	}

	public static LobHandler getLobHandler() {
		return ServiceLocator.getInstance().getBean(LobHandler.class);
	}

	/**
	 * 分页查询，pageIndex从0开始
	 */
	public static Page queryForPage(String sql, int pageIndex, int pageSize, Object[] args) {
		// The count wraps the full query and ignores paging, e.g. 3 matching rows with pageSize 2
		// still give a total of 3.
		Integer total = getJdbcTemplate().queryForObject("select count(*) from (" + sql + ") t_count", Integer.class, args);
		// Copied into a growable list because the paging values are appended after the query's own
		// arguments, matching their placeholders, which come last in the SQL.
		List<Object> pargs = new ArrayList<Object>(Arrays.asList(args));
		String psql;
		if ("oracle".equals(MultiDataSource.getCurDbType())) {
			// For page 1 of size 2, the upper bound (1+1)*2=4 and the exclusive lower bound 1*2=2
			// keep rows 3 and 4.
			psql = "select * from (select t_page.*, rownum rn_ from (" + sql + ") t_page where rownum <= ?) where rn_ > ?";
			pargs.add((pageIndex + 1) * pageSize);
			pargs.add(pageIndex * pageSize);
		} else {
			// Other databases use limit and offset, e.g. page 1 of size 2 gives limit 2 offset 2.
			psql = "select * from (" + sql + ") t_page limit ? offset ?";
			pargs.add(pageSize);
			pargs.add(pageIndex * pageSize);
		}
		return new Page(getJdbcTemplate().queryForList(psql, pargs.toArray()), total);
	}
}
