/*
 * Builds one sheet of an .xls workbook in memory and streams it to an HTTP response as a download.
 * Call createRow before setCell, because cells always go into the row created last. export then
 * writes the whole workbook in one pass.
 */
package com.brasanor.app.common.support;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 生成单个sheet的Excel文件
 */
public class ExcelWriter {
	private HSSFWorkbook workbook = new HSSFWorkbook();
	private Sheet sheet = workbook.createSheet();
	private Row row;

	public void createRow(int r) {
		// Replaces the current row, so every later setCell call fills this row only.
		row = sheet.createRow(r);
	}

	public void setCell(int c, String value) {
		row.createCell(c).setCellValue(value);
	}

	public void setCell(int c, double value) {
		row.createCell(c).setCellValue(value);
	}

	/**
	 * 以附件name.xls输出
	 */
	public void export(HttpServletResponse response, String name) throws IOException {
		response.setContentType("application/vnd.ms-excel");
		// The .xls suffix is added here, so pass the name without it.
		response.addHeader("Content-Disposition", "attachment;filename=" + name + ".xls");
		OutputStream out = response.getOutputStream();
		workbook.write(out);
		out.flush();
	}
}
