/*
 * Exports a data grid as a printable HTML table or as a spreadsheet, chosen by the isPrint request
 * parameter. Both modes first fetch the rows through WebViewController.ajax_data, whose map
 * entries code, msg and data decide what gets written. Print mode looks up the requested column
 * ids in the page's grid column definitions. Spreadsheet mode reads its column definitions from a
 * JSON array in the request. A failure becomes an HTML error page in print mode and a 500
 * plain-text reply otherwise.
 */
package com.brasanor.app.common.controller;

import com.solmenia.html.utils.FileUtils;
import com.solmenia.html.web.WebViewController;
import com.brasanor.app.common.support.ExcelWriter;
import com.brasanor.titan.framework.data.engine.support.DataServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.util.HtmlUtils;

/**
 * DataGrid 导出控制器
 */
@Controller("gridExportController")
public class ExportController {
	@Autowired
	WebViewController webViewController;

	/**
	 * Writes text as the whole response with caching turned off. The content type is set before
	 * getWriter, so its charset applies to the writer. Any failure while writing is silently
	 * dropped.
	 */
	public void render(HttpServletResponse response, String text,
			String contentType) {
		try {
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType(contentType);
			response.getWriter().write(text);
			response.getWriter().close();
		} catch (Exception e) {
		}
	}

	@RequestMapping("/tt_grid_export")
	public void exportGrid(HttpServletRequest request,
			HttpServletResponse response) {
		// A missing isPrint defaults to "0", so only an explicit "1" selects print mode. It is
		// read outside the try so the catch block can pick the matching error format.
		String isPrint=request.getParameter("isPrint")==null?"0":request.getParameter("isPrint");
		try {
			Map pmap = new HashMap();
			// The map is read for code (a negative value means failure), msg, and data, which is a
			// list of row maps keyed by field name.
			Map map = webViewController.ajax_data(request, pmap);
			String pagepath =  request.getParameter("gridpath");
			String gridid=request.getParameter("gridid");
			if(isPrint.equals("1")){
				// Print mode takes cols as comma-separated column ids whose order sets the table's
				// column order. Each id maps to a definition holding width, header, field and
				// numberFormat.
				Map gridcolMap=FileUtils.getPageGridColMap(WebViewController.checkPagePath(pagepath),gridid);
				String[] cols = request.getParameter("cols").split(",");
				int len = cols.length;
				int tablewidth=0;
				int  colwidth = 0;
				StringBuffer html = new StringBuffer("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
				html.append("<style type='text/css'>table.gridtable {font-family: verdana,arial,sans-serif;font-size:11px;color:#333333;border-width: 1px;border-color: #666666;border-collapse: collapse;}\n");
				html.append("table.gridtable th {font-size:12px;height:28px;border-width: 1px;border-style: solid;border-color: #666666;background-color: #dedede;}\n");
				html.append("table.gridtable td {border-width: 1px;padding: 2px;border-style: solid;border-color: #666666;background-color: #ffffff;}\n");
				html.append("</style>\n");
				html.append("<body><div id='page1'  _strict='1' autoBreakTable='*' style=\"background-color:rgb(255,255,255);padding-left:5px;padding-right:5px;padding-top:1px;\">");
				// The table width is known only after every column width has been summed, so
				// ###twidth is a placeholder that is filled in just before rendering.
				html.append("<table spanCare='true' colBreaks='true' width=###twidth style='table-layout:fixed' class='gridtable'><tr>");
				for (int i = 0; i < len; i++) {
					HashMap m=(HashMap)gridcolMap.get(cols[i]);
					// The width defaults to 80 and any trailing px is stripped. Unparsable text
					// also falls back to 80: "120px" gives 120 and "auto" gives 80, so these two
					// columns make a 200-wide table.
					String tempw=(m.get("width")==null)?"80":m.get("width").toString();
					tempw=tempw.trim().toLowerCase().replace("px","");
					try{
						 colwidth=Integer.parseInt(tempw);
					}catch(Exception e){
						 colwidth=80;
					}
					tablewidth+=colwidth;
					html.append("<th width="+colwidth+">"+m.get("header").toString()+"</th>");
				}
				html.append("</tr>");
				int r = 1;
				// Only a non-negative code produces data rows. A null data list leaves just the
				// header row.
				if(Integer.valueOf(map.get("code").toString())>=0){
					List<Map> list = (List<Map>) map.get("data");
					if(list!=null){
						// 循环Grid的数据行
						for (int j = 0; j < list.size(); j++) {
							html.append("<tr>");
							Map tempmap = list.get(j);
							for (int i = 0; i < len; i++) {
								Map colMap= (Map)gridcolMap.get(cols[i]);
								// 取得field及type
								String field =colMap.get("field").toString();
								// A column with a non-empty numberFormat is written as a number.
								// An empty or unparsable value becomes 0.0, and "12.50" prints as
								// 12.5.
								String type = (colMap.get("numberFormat") == null ? "" :colMap.get("numberFormat").toString());
								String _value = (tempmap.get(field) == null ? "" : tempmap.get(field).toString());
								if (!type.equals("")) {
									if (_value.equals("")) {
										html.append("<td>"+Double.valueOf(0d)+"</td>");
									} else {
										try {
											html.append("<td>"+Double.valueOf(_value)+"</td>");
										} catch (Exception e) {
											
											html.append("<td>"+Double.valueOf(0d)+"</td>");
										}
									}
								} else {
									html.append("<td>"+HtmlUtils.htmlEscape(_value)+"</td>");
								}
							}
							html.append("</tr>");
						}
					}
				}else{
					
					
					// On a negative code, the escaped message fills one row spanning all len
					// columns in place of data rows.
					html.append("<tr><td colspan="+len+">"+((map.get("msg")==null)?"":HtmlUtils.htmlEscape(map.get("msg").toString()))+"</td></tr>");
				}
				html.append("</table></div></body></html>");
				render(response, html.toString().replaceAll("###twidth", String.valueOf(tablewidth)), "text/html;charset=UTF-8");
				
			}else{
				String cols =  request.getParameter("cols");
				// Spreadsheet mode takes cols as a JSON array of objects with header, field and an
				// optional numberFormat. The &quot; entities are turned back into quotes before
				// parsing.
				cols = cols.replace("&quot;", "\"");
	
				JSONArray jsonArray = new JSONArray(cols);
				int len = jsonArray.length();
	
				ExcelWriter ew = new ExcelWriter();
				// Row 0 holds the headers, so data rows start at r = 1.
				ew.createRow(0);
				for (int i = 0; i < len; i++) {
					JSONObject jsonObj = (JSONObject) jsonArray.get(i);
					ew.setCell(i, jsonObj.get("header").toString());
	
				}
	
				int r = 1;
				// Unlike print mode, a negative code aborts the export. The catch below sends msg
				// back as a 500 plain-text reply.
				if(Integer.valueOf(map.get("code").toString())<0){
					throw new DataServiceException(String.valueOf(map.get("msg")));
				}
				List<Map> list = (List<Map>) map.get("data");
	
				for (int j = 0; j < list.size(); j++) {
					// 循环Grid的数据行
					ew.createRow(r++);
					Map tempmap = list.get(j);
					for (int i = 0; i < len; i++) {
						JSONObject jsonObj = (JSONObject) jsonArray.get(i);
						// 取得field及type
						String field = jsonObj.get("field").toString();
						// opt returns null for a missing key where get would throw, so a column
						// without numberFormat is treated as text.
						String type = (jsonObj.opt("numberFormat") == null ? ""
								: jsonObj.get("numberFormat").toString());
	
						String _value = (tempmap.get(field) == null ? "" : tempmap
								.get(field).toString());
						if (!type.equals("")) {
							if (_value.equals("")) {
								ew.setCell(i, Double.valueOf(0d).doubleValue());
							} else {
								try {
									ew.setCell(i, Double.valueOf(_value).doubleValue());
								} catch (Exception e) {
									ew.setCell(i, Double.valueOf(0d).doubleValue());
								}
							}
						} else {
							ew.setCell(i, _value);
						}
					}
				}
				ew.export(response, "data");
			}
		} catch (Exception e) {
			// Errors come back in the format the caller asked for: an HTML page with the escaped
			// message in print mode, otherwise status 500 with plain text.
			if(isPrint.equals("1")){
				StringBuffer html = new StringBuffer("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
				html.append("<style type='text/css'>table.gridtable {font-family: verdana,arial,sans-serif;font-size:11px;color:#333333;border-width: 1px;border-color: #666666;border-collapse: collapse;}\n");
				html.append("table.gridtable th {font-size:12px;height:28px;border-width: 1px;border-style: solid;border-color: #666666;background-color: #dedede;}\n");
				html.append("table.gridtable td {border-width: 1px;padding: 2px;border-style: solid;border-color: #666666;background-color: #ffffff;}\n");
				html.append("</style>\n");
				html.append("<body><div id='page1'  _strict='1' autoBreakTable='*' style=\"background-color:rgb(255,255,255);padding-left:5px;padding-right:5px;padding-top:1px;\">打印数据异常："+HtmlUtils.htmlEscape(String.valueOf(e.getMessage()))+"</div></body></html>");
				render(response, html.toString(), "text/html;charset=UTF-8");	
			}else{
				e.printStackTrace();
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				render(response, "导出数据异常："+e.getMessage(), "text/plain;charset=UTF-8");
			}
			
		}

	}
	/**
	 * Returns the text of config/print.license, found in the parent folder of the classpath root,
	 * after turning %20 in the URL path back into spaces. The buffer is sized by available(), and
	 * any failure returns an empty string.
	 */
	public static String readPrintlicense(){
		String classf = ClassUtils.getDefaultClassLoader().getResource("").getPath();
		File cf=new File(classf.replace("%20"," "));
	    InputStream fin=null;
		String filename=cf.getParentFile().getPath()+"/config/print.license";
		
		try {
			fin = new FileInputStream(new File(filename.replace("%20"," ")));
			byte[] bs=new byte[fin.available()];
			fin.read(bs);
			return  new String(bs);
		} catch (Exception e1) {
			e1.printStackTrace();
			return "";
		}finally{
			try {
				if(fin!=null){
					fin.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	private Map doPageGrid(Document doc_view,String gridid, HttpServletRequest request){
		return   doElement(doc_view.getRootElement().element("widget"),gridid,request);
	}
	private Map doElement(Element e,String gridid, HttpServletRequest request){
		if(e.attributeValue("type").equals("datagrid")){
			if(e.attributeValue("id").equals(gridid)){
				return null;
			}
		}else{
			List<Element> widgets = e.elements("widget");
			for (Element widget : widgets) {
				doElement(widget,gridid,request);
			}
		}
		return null;
	}
	
}
