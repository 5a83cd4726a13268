/*
 * Checks both menu endpoints over tt_menu rows whose ids start with T. The setup adds three
 * top-level menus, one of them with status '0', and two children of T1, one of them also with
 * status '0'. The synchronous list returns every status-'1' menu flat, in display order. The
 * asynchronous list returns the enabled children of the given id, or the top menus when no id is
 * sent.
 */
package com.solmenia.test;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends WebTestSupport {

	@Before
	public void setUpMenus() {
		// Only T-prefixed rows are removed, so other menus stay and rerunning never collides on
		// ids.
		sql("delete from tt_menu where id like 'T%'");
		update("insert into tt_menu (id, name, parent_id, url, display_order, status, is_leaf, expand) values "
				+ "(?, ?, '0', null, 2, '1', '0', '1'), (?, ?, '0', null, 1, '1', '0', '0'), (?, ?, '0', null, 0, '0', '1', '0'), "
				+ "(?, ?, 'T1', ?, 3, '1', '1', '0'), (?, ?, 'T1', null, 4, '0', '1', '0')",
				"T1", "System", "T2", "Reports", "T3", "Disabled", "T11", "Users", "view?path=sys/users", "T12", "Disabled child");
	}

	@Test
	public void syncAnswersEveryEnabledMenuInDisplayOrder() throws Exception {
		// Enabled rows are T2 (order 1), T1 (order 2) and T11 (order 3); T3 with order 0 is left
		// out by its status, so the list has three entries with T11 last.
		mvc.perform(get("/menu/menulist_sync"))
				.andExpect(jsonPath("$.length()").value(3))
				.andExpect(jsonPath("$[0].id").value("T2"))
				.andExpect(jsonPath("$[1].text").value("System"))
				.andExpect(jsonPath("$[1].expand").value("1"))
				.andExpect(jsonPath("$[2].pid").value("T1"))
				.andExpect(jsonPath("$[2].url").value("view?path=sys/users"))
				.andExpect(jsonPath("$[2].isLeaf").value("1"));
	}

	@Test
	public void asyncAnswersTheEnabledChildrenOrTheTopMenus() throws Exception {
		mvc.perform(get("/menu/menulist").param("id", "T1"))
				.andExpect(jsonPath("$.length()").value(1))
				.andExpect(jsonPath("$[0].text").value("Users"));
		// Without an id only parent '0' rows answer: T2 before T1 by display_order, with T3 left
		// out.
		mvc.perform(get("/menu/menulist"))
				.andExpect(jsonPath("$.length()").value(2))
				.andExpect(jsonPath("$[0].id").value("T2"))
				.andExpect(jsonPath("$[1].id").value("T1"));
	}
}
