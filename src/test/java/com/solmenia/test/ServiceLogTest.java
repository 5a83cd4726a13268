/*
 * Checks the service log rows written to tycpb_log03 for data requests and page views, and to
 * tycpb_log05 for logins. Each test gets a random eight-character marker in its URLs so rows from
 * other runs never match. awaitRows polls until the rows appear. SERVICELOG.WRITE is switched on
 * before each test and off after it, and SERVICELOG.TRANCETIME is reset to -1.
 */
package com.solmenia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.solmenia.common.log.LogInfoManage;
import com.solmenia.html.Application;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Service logs are written on threads of their own: the tests wait for the rows. */
public class ServiceLogTest extends WebTestSupport {
	/**
	 * JUnit builds a new instance per test method, so each test has its own marker.
	 */
	private final String marker = UUID.randomUUID().toString().substring(0, 8);

	@Before
	public void writeLogs() {
		sql("create table if not exists t_test_demo (id int primary key, name varchar(50))");
		Application.getApplicationSettings().setProperty("SERVICELOG.WRITE", "true");
	}

	@After
	public void stopLogs() {
		Application.getApplicationSettings().setProperty("SERVICELOG.WRITE", "false");
		Application.getApplicationSettings().setProperty("SERVICELOG.TRANCETIME", "-1");
	}

	/**
	 * Polls up to 100 times with 50 ms pauses, about five seconds, and returns the first non-empty
	 * result; after that one last query may return empty so the assertion fails rather than the
	 * wait hanging.
	 */
	private List<Map<String, Object>> awaitRows(String sql, Object... args) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			List<Map<String, Object>> rows = query(sql, args);
			if (!rows.isEmpty()) {
				return rows;
			}
			Thread.sleep(50);
		}
		return query(sql, args);
	}

	private String dataUrl(String tag) {
		// The marker and tag come last so a like pattern ending in the marker matches only this
		// URL: "%marker=" + marker skips the "off" and "on" variants, whose tag follows it.
		return "/data?path=test/data&dataset=sql&action=list&min=0&order=id&marker=" + marker + tag;
	}

	@Test
	public void dataRequestWritesOneRow() throws Exception {
		mvc.perform(get(dataUrl("")));
		// Exactly one row must exist for this URL.
		List<Map<String, Object>> rows = awaitRows("select * from tycpb_log03 where log03_ty03 like ?", "%marker=" + marker);
		assertEquals(1, rows.size());
		Map<String, Object> row = rows.get(0);
		assertEquals("http://localhost" + dataUrl(""), row.get("log03_ty03"));
		assertEquals("sql", row.get("log03_ty04"));
		assertTrue(((String) row.get("log03_ty05")).startsWith("select id, name from t_test_demo"));
		assertEquals("1", row.get("log03_ty11"));
		// The time column is expected as yyyy-MM-dd HH:mm:ss text.
		assertTrue(((String) row.get("log03_ty07")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void fastTransCodesAndDisabledLogsWriteNothing() throws Exception {
		// With the threshold at 600000, the trancode request below is expected to leave no row.
		Application.getApplicationSettings().setProperty("SERVICELOG.TRANCETIME", "600000");
		mvc.perform(get("/data?path=test/trancode&dataset=tc&action=unknown&marker=" + marker + "tc"));
		Application.getApplicationSettings().setProperty("SERVICELOG.WRITE", "false");
		mvc.perform(get(dataUrl("off")));
		Application.getApplicationSettings().setProperty("SERVICELOG.WRITE", "true");
		mvc.perform(get(dataUrl("on")));
		// Waiting for the last request's row first gives the earlier requests' log threads time to
		// finish before their absence is checked.
		awaitRows("select * from tycpb_log03 where log03_ty03 like ?", "%marker=" + marker + "on");
		assertTrue(query("select * from tycpb_log03 where log03_ty03 like ?", "%marker=" + marker + "tc").isEmpty());
		assertTrue(query("select * from tycpb_log03 where log03_ty03 like ?", "%marker=" + marker + "off").isEmpty());
	}

	@Test
	public void pageViewWithAPageNameWritesAMenuRow() throws Exception {
		mvc.perform(get("/view?path=test/basic&pagename=Basic " + marker));
		// The pagename carries the marker, so the row is found by log03_ty02.
		Map<String, Object> row = awaitRows("select * from tycpb_log03 where log03_ty02 = ?", "Basic " + marker).get(0);
		assertEquals("menu", row.get("log03_ty04"));
		assertEquals("test/basic", row.get("log03_ty15"));
	}

	@Test
	public void loginWritesALoginRow() throws Exception {
		TestUser user = new TestUser("log" + marker);
		user.getProperties().put("clientip", "127.0.0.1");
		user.getProperties().put("useragent", "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0");
		// The login row takes the user's id (the "id-" prefix), the clientip property, and the
		// system and browser parsed from the useragent property.
		LogInfoManage.requestManage(user);
		Map<String, Object> row = awaitRows("select * from tycpb_log05 where log05_ty02 = ?", "log" + marker).get(0);
		assertEquals("id-log" + marker, row.get("log05_ty03"));
		assertEquals("127.0.0.1", row.get("log05_ty05"));
		assertEquals("Linux|电脑系统", row.get("log05_ty06"));
		assertEquals("Firefox", row.get("log05_ty07"));
	}
}
