/*
 * Covers page rendering across widget families and page sources. These include /view, /ajaxview
 * without the html and head shell, /jarview and /jardata from the classpath, containers, a page
 * driven by a dynamic class, a FreeMarker template when no page applies, path containment and the
 * error page. The expect helper runs many substring checks against one response. expectClosedDivs
 * compares opening and closing div counts. The table holds two rows before each test.
 */
package com.solmenia.test;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

public class PagesTest extends WebTestSupport {

	@Before
	public void setUpTable() {
		// Two rows, so /jardata reports a total of 2.
		sql("create table if not exists t_test_demo (id int primary key, name varchar(50))", "delete from t_test_demo",
				"insert into t_test_demo values (1, 'alpha'), (2, 'beta')");
	}

	/**
	 * Every part must occur somewhere in the body, in any order; the first absent part fails the
	 * test.
	 */
	private static void expect(ResultActions result, String... parts) throws Exception {
		for (String part : parts) {
			result.andExpect(content().string(containsString(part)));
		}
	}

	/**
	 * Both splits use limit -1 so trailing empty pieces are kept and each count is occurrences
	 * plus one. For example, "<div><div></div></div>" gives 3 pieces both ways. "</div>" never
	 * matches "<div" because of its slash.
	 */
	private static void expectClosedDivs(ResultActions result) throws Exception {
		String html = result.andReturn().getResponse().getContentAsString();
		assertEquals(html.split("<div", -1).length, html.split("</div>", -1).length);
	}

	@Test
	public void viewRendersEveryFamilyOfWidgets() throws Exception {
		// The name parameter ann must show up in the greeting span, and stamp1 comes from the
		// StampView widget type; the duplicate-id alert for f_text is expected output, not an
		// error.
		expect(mvc.perform(get("/view").param("path", "test/widgets").param("name", "ann")),
				"<body style='overflow-y:hidden;overflow-x:hidden;'>",
				"<table  id='lay1' cellSpacing=0 cellPadding=0 class= 'kitui-layout-table'>",
				"<tr style='vertical-align:top' >", "<td width='30%'>",
				"<div class='kitui-fit'><input id='tree1' class='kitui-tree' name='tree1' ",
				"<div class=\"kitui-fit\" ><div  class='kitui-tabs' id='tab1' ",
				"<div data-options=\"name:'ti2',title:'Second'\"></div>",
				"<input id='f_text' class='kitui-textbox'", "<div id='f_combo' class='kitui-combobox'",
				"var f_combo_dictData = {", "<input id='f_date' class='kitui-datepicker'",
				"<input id='f_check' class='kitui-checkbox'", "<div id='f_list' class='kitui-listbox'",
				"<input id='f_hidden' class='kitui-hidden'", "<input id='f_area' class='kitui-textarea'",
				"form2 = new kitui.Form('form2');",
				"alert('控件ID重复定义，ID为【f_text】');",
				"<a id='b_save' class='kitui-button' name='b_save' ", ">Save</a>",
				"<a id='b_more' class='kitui-menubutton'", "b_more = kitui.get('b_more');",
				"<div id='gc_base'  header='Base' data-options=\"name:'gc_base'\"><div property='columns'>", "<div id='gc_id' ",
				"<input id='gc_editor' class='kitui-textbox' name='gc_editor'  property='editor' ",
				"gridpath:'com/brasanor/test/widgets'",
				"class='kitui-chart' data-options=\"width:'100%',height:'100%',url:'wds.list'\"",
				"chart1 = new kitui.Chart('chart1');", "exp:{type:'bar', datatype:1,url:'wds.list'}",
				",xAxis:[{type: 'category'}]", ",title:{text:'Sales'}", ",series:{type:'bar'}", "chart1.load();",
				"<span id='greeting'>ann</span>", "<span class='stamp' id='stamp1'></span>",
				"id='chart2' name='chart2' class='kitui-chart' data-options=\"width:'100%',height:'100%',loadParams:{}\"");
	}

	@Test
	public void requestParametersReachThePageEscaped() throws Exception {
		// The parameter value is expected with <, > and ' all entity-escaped, &apos; included.
		mvc.perform(get("/view").param("path", "test/widgets").param("name", "<b>'x'</b>"))
				.andExpect(content().string(containsString("<span id='greeting'>&lt;b&gt;&apos;x&apos;&lt;/b&gt;</span>")));
	}

	@Test
	public void viewWithoutAPageRendersTheFreeMarkerTemplate() throws Exception {
		// The whole body must match exactly, trailing newline included, since this is a content
		// equality check rather than a substring.
		mvc.perform(get("/view").param("path", "test/plain").param("name", "ann"))
				.andExpect(content().string("<p id=\"plain\">ann at []</p>\n"));
	}

	@Test
	public void ajaxviewRendersIntoTheAjaxShell() throws Exception {
		mvc.perform(get("/ajaxview").param("path", "test/basic"))
				.andExpect(content().string(containsString("<input id='name1' class='kitui-textbox'")))
				.andExpect(content().string(containsString("list= new kitui.DataStore({pagepath:'test/basic'")))
				.andExpect(content().string(not(containsString("<html"))))
				.andExpect(content().string(not(containsString("<head"))));
	}

	@Test
	public void jarviewAndJardataReadThePageFromTheClasspath() throws Exception {
		// The same page read from the classpath gives the same grid, and its data action answers
		// the two rows.
		mvc.perform(get("/jarview").param("path", "test/basic"))
				.andExpect(content().string(containsString("<div id='grid1' class=\"kitui-datagrid\"")));
		mvc.perform(get("/jardata").param("path", "test/basic").param("dataset", "ds").param("action", "list"))
				.andExpect(jsonPath("$.total").value(2));
	}

	@Test
	public void pagePathsStayInThePageFolder() throws Exception {
		// A path climbing out of the page folder answers 400 on both the page and the data
		// endpoints.
		mvc.perform(get("/view").param("path", "../../config/datasets")).andExpect(status().isBadRequest());
		mvc.perform(get("/data").param("path", "../../config/datasets").param("dataset", "share").param("action", "all"))
				.andExpect(status().isBadRequest());
	}

	@Test
	public void containersIncludeAnotherPageOrLoadItLater() throws Exception {
		// Container test/part is included inline, bringing its script, style, widgets and data
		// store; panel2 instead carries model='ajax' and the url so the part is loaded later.
		ResultActions result = mvc.perform(get("/view").param("path", "test/container"));
		expect(result, "<script src=\"/js/part.js\" type=\"text/javascript\"></script>", ".part{}",
				"<input id='part_text' class='kitui-textbox' name='part_text'",
				"list= new kitui.DataStore({pagepath:'test/part',dataset:'pds',action:'list'});",
				"<div id='panel2' class='kitui-containerpanel' name='panel2'  model='ajax' url='test/part' data-options=\"name:'panel2'\"></div>");
		// Inlining another page must not leave an unbalanced div.
		expectClosedDivs(result);
	}

	@Test
	public void dynamicClassGivesColumnsFieldsAndButtons() throws Exception {
		// Columns, fields and buttons come from the page's dynamic class; the label "Name of
		// test/dynamic" and the dwide0 and dwide11 cells check the two-column form layout, with
		// dwide11 opening a new table row.
		ResultActions result = mvc.perform(get("/view").param("path", "test/dynamic"));
		expect(result,
				"<div id='d_dgrid' class=\"kitui-datagrid\"  data-options=\"style:'height:100%;width:100%',id:'d_dgrid'\"",
				"<div id='dcol_name'  data-options=\"id:'dcol_name',header:'Name',field:'name'\" >",
				"d_dform = new kitui.Form('d_dform');",
				"<input id='dfield_name' class='kitui-textbox' name='dfield_name'  data-options=\"id:'dfield_name',type:'textbox',label:'Name of test/dynamic'\" />",
				"<div  class='kitui-toolbar' id='d_dbar'",
				"<a id='dbtn_save' class='kitui-button' name='dbtn_save'  data-options=\"id:'dbtn_save',type:'button',text:'Save',is_grid_type:'true'\" >Save</a>",
				"dbtn_save = kitui.get('dbtn_save');",
				"<td  width=50% colspan=2><input id='dwide0'", "<tr><td  width=50% colspan=2><input id='dwide11'");
		expectClosedDivs(result);
	}

	@Test
	public void renderingErrorsGiveTheErrorPage() throws Exception {
		// When the page names a support class that cannot be loaded, the body is the red error div
		// with the class name in its message.
		mvc.perform(get("/view").param("path", "test/missing"))
				.andExpect(content().string(containsString("<div style=\"padding:20px;color:#c00;\">com.solmenia.test.NoSuchSupport类不存在，请创建！</div>")));
	}
}
