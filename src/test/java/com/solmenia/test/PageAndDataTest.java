/*
 * Renders page test/basic through /view and asserts fragments produced by each of its widgets
 * inside the full page shell. These include the script include, page style, form, textbox,
 * toolbar, button, grid, column, data store, click handler and load hook. A second test runs the
 * same page's list action through /data. Three rows are reset before each test, so /data reports a
 * total of three.
 */
package com.solmenia.test;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.Before;
import org.junit.Test;

public class PageAndDataTest extends WebTestSupport {

	@Before
	public void setUpTable() {
		// Three rows here, against two in the other classes, which is what the total of 3 and
		// data[1] beta below rely on.
		sql("create table if not exists t_test_demo (id int primary key, name varchar(50))", "delete from t_test_demo",
				"insert into t_test_demo values (1, 'alpha'), (2, 'beta'), (3, 'gamma')");
	}

	@Test
	public void viewRendersWidgetsIntoThePageShell() throws Exception {
		// Each check is a substring match, so order and surrounding markup are free, but spacing
		// inside a fragment (the double space in "<form  onsubmit") must match the renderer
		// exactly.
		mvc.perform(get("/view").param("path", "test/basic"))
				.andExpect(content().string(startsWith("<!DOCTYPE html>")))
				.andExpect(content().string(containsString("<script src=\"/kitui/kitui.js\" type=\"text/javascript\"></script>")))
				.andExpect(content().string(containsString(".demo{color:red}")))
				.andExpect(content().string(containsString("<form  onsubmit='return false' class='kitui-form' id='form1'")))
				.andExpect(content().string(containsString("<input id='name1' class='kitui-textbox' name='name1'")))
				.andExpect(content().string(containsString("<div  class='kitui-toolbar' id='bar1'")))
				.andExpect(content().string(containsString("<a id='btn1' class='kitui-button' name='btn1'")))
				.andExpect(content().string(containsString("<div id='grid1' class=\"kitui-datagrid\"")))
				.andExpect(content().string(containsString("<div id='col2' ")))
				.andExpect(content().string(containsString("list= new kitui.DataStore({pagepath:'test/basic',dataset:'ds',action:'list'});")))
				.andExpect(content().string(containsString("kitui.get('btn1').on('click',function(){\nquery();")))
				.andExpect(content().string(containsString("window.addEventListener(\"load\", function() {\n")))
				.andExpect(content().string(containsString("bar1 = kitui.get('bar1');")));
	}

	@Test
	public void dataRunsTheSqlActionOnPostgres() throws Exception {
		// The JSON envelope carries code, total and a zero-based data array, so index 1 is the
		// second row, beta.
		mvc.perform(get("/data").param("path", "test/basic").param("dataset", "ds").param("action", "list"))
				.andExpect(jsonPath("$.code").value(1))
				.andExpect(jsonPath("$.total").value(3))
				.andExpect(jsonPath("$.data[1].name").value("beta"));
	}
}
