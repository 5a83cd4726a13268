/*
 * Exercises the grid export endpoint against a two-row t_test_demo table that is reset before each
 * test. The Excel path sends a JSON column list and reads the returned workbook back with POI to
 * check headers, cell types and values. The print path names the columns of a grid on another page
 * and checks the generated HTML table. It also checks the single message row for an unknown action
 * and the entity escaping of cell text.
 */
package com.solmenia.test;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class GridExportTest extends WebTestSupport {

	/**
	 * The table is created if absent, emptied, then refilled, so every test starts with exactly
	 * rows 1 alpha and 2 beta whatever earlier tests left; sql commits it so the requests under
	 * test can see it.
	 */
	@Before
	public void setUpTable() {
		sql("create table if not exists t_test_demo (id int primary key, name varchar(50))", "delete from t_test_demo",
				"insert into t_test_demo values (1, 'alpha'), (2, 'beta')");
	}

	/**
	 * All export requests share page test/widgets and dataset wds; callers add the action-specific
	 * parameters on top.
	 */
	private MockHttpServletRequestBuilder export(String action) {
		return get("/tt_grid_export").param("path", "test/widgets").param("dataset", "wds").param("action", action);
	}

	@Test
	public void excelHoldsHeadersAndRowsWithNumbersAsNumbers() throws Exception {
		// Here cols is a JSON array of header and field pairs, and the id column carries
		// numberFormat "0". The sheet check further down expects that column to come back as
		// numeric cells, not text.
		byte[] xls = mvc.perform(export("list").param("cols", "[{\"header\":\"Id\",\"field\":\"id\",\"numberFormat\":\"0\"},{\"header\":\"Name\",\"field\":\"name\"}]"))
				.andExpect(header().string("Content-Disposition", "attachment;filename=data.xls"))
				.andReturn().getResponse().getContentAsByteArray();
		// HSSFWorkbook reads the binary .xls format, which matches the data.xls filename in the
		// header.
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		assertEquals("Id", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Name", sheet.getRow(0).getCell(1).getStringCellValue());
		// Row 0 holds the headers, so row 2 is the second record, id 2 and name beta.
		assertEquals(CellType.NUMERIC, sheet.getRow(2).getCell(0).getCellType());
		assertEquals(2.0, sheet.getRow(2).getCell(0).getNumericCellValue(), 0);
		assertEquals("beta", sheet.getRow(2).getCell(1).getStringCellValue());
	}

	@Test
	public void printTableTakesWidthsAndHeadersFromThePageGrid() throws Exception {
		// For printing, cols lists column ids of grid grid2 in gridpath rather than JSON, and
		// widths come from that grid: 60 + 80 gives the table width of 140.
		mvc.perform(export("list").param("isPrint", "1").param("gridpath", "com/brasanor/test/widgets").param("gridid", "grid2").param("cols", "gc_id,gc_name"))
				.andExpect(content().string(containsString("<table spanCare='true' colBreaks='true' width=140 ")))
				.andExpect(content().string(containsString("<tr><th width=60>Id</th><th width=80>Name</th></tr><tr><td>1</td><td>alpha</td></tr>")));
		// An action the dataset does not define still renders a table, as one row spanning both
		// columns whose message names the page, dataset and action.
		mvc.perform(export("nope").param("isPrint", "1").param("gridpath", "com/brasanor/test/widgets").param("gridid", "grid2").param("cols", "gc_id,gc_name"))
				.andExpect(content().string(containsString("<tr><td colspan=2>test/widgets页面wds数据集中没有nope动作的配置</td></tr>")));
		// Row 2 now holds &, < and >, which the print output must turn into &amp;, &lt; and &gt;.
		update("update t_test_demo set name = 'R&D <team>' where id = 2");
		mvc.perform(export("list").param("isPrint", "1").param("gridpath", "com/brasanor/test/widgets").param("gridid", "grid2").param("cols", "gc_id,gc_name"))
				.andExpect(content().string(containsString("<tr><td>2</td><td>R&amp;D &lt;team&gt;</td></tr>")));
	}
}
