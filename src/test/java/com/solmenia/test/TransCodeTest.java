/*
 * Exercises /data actions of page test/trancode, dataset tc, which call transaction codes
 * registered in yszx_trancode. The setup fills t_test_item with four rows and registers four codes
 * whose SQL reads its parameters from the XML document passed as $1, using xpath. The tests cover
 * a paged query, a totals query, a committed insert, a code taken from a request parameter,
 * failures answering -1, and a dictionary column filled with the signed-in login name.
 */
package com.solmenia.test;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** TransCode actions on the stand-in of the Oracle stored procedures (stubs/). */
public class TransCodeTest extends WebTestSupport {
	/**
	 * xpath returns an array of xml nodes; [1] takes the first, since Postgres arrays start at 1,
	 * and ::text turns it into text. %s is the element path under /ttroot/inxml.
	 */
	private static final String PARAM = "(xpath('/ttroot/inxml/%s/text()', $1))[1]::text";
	private static final String START = String.format(PARAM, "pagecond/startrow") + "::int";
	private static final String END = String.format(PARAM, "pagecond/endrow") + "::int";
	/**
	 * Matches rows whose name starts with the prefix parameter, shared by the query and the totals
	 * SQL.
	 */
	private static final String WHERE = " from t_test_item where name like " + String.format(PARAM, "prefix") + " || '%'";

	@Before
	public void setUpTransCodes() {
		sql("create table if not exists t_test_item (id int primary key, name varchar(50), amount numeric)", "delete from t_test_item",
				"insert into t_test_item values (1, 'apple', 3), (2, 'apricot', 4), (3, 'avocado', 5), (4, 'banana', 6)",
				"delete from yszx_trancode where trancode like 'T_%'");
		// T_ITEMS pages with offset startrow - 1 and limit endrow - startrow + 1. The query test
		// expects apricot, the second of apple and apricot, so its page arrives as rows 2 to 2:
		// offset 1, limit 1. Without page bounds the limit is null, which Postgres treats as no
		// limit. The totals SQL sums amount, and T_BROKEN inserts a null primary key.
		update("insert into yszx_trancode (trancode, query_sql, hj_sql, process_sql) values (?, ?, ?, ?), (?, null, null, ?), (?, null, null, ?), (?, ?, null, null)",
				"T_ITEMS", "select id, name" + WHERE + " order by id offset coalesce(" + START + ", 1) - 1 limit " + END + " - " + START + " + 1",
				"select sum(amount) as amount" + WHERE, null,
				"T_ITEM_ADD", "insert into t_test_item (id, name) values (" + String.format(PARAM, "id") + "::int, " + String.format(PARAM, "name") + ")",
				"T_BROKEN", "insert into t_test_item (id) values (null)",
				"T_USER_DICT", "select 'M' as id, (xpath('/ttroot/ttsession/gsloginname/text()', $1))[1]::text as text");
	}

	@After
	public void signOut() {
		TestUser.signOut();
	}

	private MockHttpServletRequestBuilder data(String action) {
		return get("/data").param("path", "test/trancode").param("dataset", "tc").param("action", action);
	}

	@Test
	public void selectAnswersTheRegisteredQueryOnTheRequestAndItsPage() throws Exception {
		// total counts all matches for ap (apple and apricot) while data holds only the requested
		// page.
		mvc.perform(data("query").param("prefix", "ap").param("parameter", "{\"pageIndex\":1,\"pageSize\":1}"))
				.andExpect(jsonPath("$.code").value(1))
				.andExpect(jsonPath("$.msg").value(""))
				.andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.data.length()").value(1))
				.andExpect(jsonPath("$.data[0].name").value("apricot"));
	}

	@Test
	public void selectHjAnswersTheTotalsRow() throws Exception {
		// Prefix a matches apple, apricot and avocado; their amounts 3 + 4 + 5 give 12 in hjdata.
		mvc.perform(data("queryHj").param("prefix", "a"))
				.andExpect(jsonPath("$.total").value(3))
				.andExpect(jsonPath("$.data[2].name").value("avocado"))
				.andExpect(jsonPath("$.hjdata.amount").value(12));
	}

	@Test
	public void otherTypesRunTheRegisteredUpdateAndCommitIt() throws Exception {
		mvc.perform(data("save").param("id", "9").param("name", "cherry")).andExpect(jsonPath("$.code").value(1));
		// The row is read in a separate transaction, so finding it shows the request committed.
		assertEquals("cherry", query("select name from t_test_item where id = 9").get(0).get("name"));
	}

	@Test
	public void trancodeFromARequestParameter() throws Exception {
		mvc.perform(data("byParam").param("code", "T_ITEMS").param("prefix", "b")).andExpect(jsonPath("$.data[0].name").value("banana"));
		// Without the code parameter the action answers -1 with a message naming that parameter.
		mvc.perform(data("byParam"))
				.andExpect(jsonPath("$.code").value(-1))
				.andExpect(jsonPath("$.msg").value("缺少交易令参数:code"));
	}

	@Test
	public void unknownCodesAndFailingProceduresAnswerMinusOne() throws Exception {
		// The unknown action points at T_NONE, which is not registered; the broken action's
		// database error text comes back in msg.
		mvc.perform(data("unknown")).andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.msg").value("交易码T_NONE未定义"));
		mvc.perform(data("broken"))
				.andExpect(jsonPath("$.code").value(-1))
				.andExpect(jsonPath("$.msg").value(containsString("violates not-null constraint")));
	}

	@Test
	public void dictColumnLoadsATransCodeWithTheUser() throws Exception {
		new TestUser("ann").signIn();
		// Signing in puts ann into the session part of the XML, which T_USER_DICT returns as the
		// text for key M; the @After method signs out again.
		mvc.perform(get("/view").param("path", "test/trancode"))
				.andExpect(content().string(containsString("var owner_dictMapData =")))
				.andExpect(content().string(containsString("\"data\":{\"M\":\"ann\"}")))
				.andExpect(content().string(containsString("dictData:'owner_dictMapData'")));
	}
}
