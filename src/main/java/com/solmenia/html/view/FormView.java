/*
 * Renders a form widget as a kitui-form form, optionally wrapped in a scrolling kitui-fit div, and
 * registers a global JavaScript variable that the ready script sets to a kitui.Form. Static forms
 * take their title, fields and events from the XML element. Dynamic forms get a main-data map and
 * a list of field maps from the DynamicSupport bean named by dynamicClass. Those fields are placed
 * into a grid of cols columns, honouring rowspan and colspan, before the table is written, and
 * hidden fields are emitted ahead of the table.
 */
package com.solmenia.html.view;

import com.solmenia.html.HtmlPage;
import com.solmenia.html.utils.XMLUtils;
import com.solmenia.html.view.dynamic.DynamicOutData;
import com.solmenia.html.view.dynamic.DynamicSupport;
import com.solmenia.html.web.WebViewController;
import com.solmenia.modules.core.spring.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;
import org.springframework.web.util.JavaScriptUtils;

/**
 * @description: 表单显示标签实体
 */
public class FormView extends AbstractView {
	static Logger logger = LogManager.getLogger(WebViewController.class.getName());

	@SuppressWarnings("unchecked")
	public void doHtml(Element e, HtmlPage page) {
		String id = e.attributeValue("id");
		this.checkOnlyid(e, page);
		Map formps = this.getPropertys(e);
		Object dynamicClass = formps.get("dynamicClass") ;
		boolean bool = false ; //如果为真，则表示使用div包含form
		if(dynamicClass!=null && !"".equals(dynamicClass)){
			//动态数据列表
			try{
				Map p = null ;
				if(formps.containsKey("dynamicParam")){
					p = XMLUtils.jsonToMap(formps.get("dynamicParam").toString()) ;
				} 
				DynamicSupport support = (DynamicSupport) ServiceLocator.getInstance().getBean(Class.forName(dynamicClass.toString())) ;
				DynamicOutData outdata = support.queryDynamic(this.initDynamicInData(e, page, p)) ;
				id = outdata.getMainData().get("id").toString() ;
				// Overflow 'auto' wraps the form in a kitui-fit div, and bool records this so the
				// matching closing div is written after the form.
				if(outdata.getMainData().containsKey("overflow") && this.getProperty(outdata.getMainData().get("overflow")).equals("auto")
						){
					bool = true ; 
					page.getHtml().append("\n<div class=\"kitui-fit\" data-options=\"style:'overflow:auto'\">")
					.append("<form  class='kitui-form' onsubmit='return false'  id='").append(id).append("' ") ;
				}else{
					page.getHtml().append("\n<form  class='kitui-form' onsubmit='return false' id='").append(id).append("' ");
				} 
				// The variable is declared in the init script and assigned in the ready script
				// before any handlers are bound. Events appended to the ready script afterwards by
				// doEvents therefore find the form object.
				page.getInitJs().append("var ").append(id).append(" = null;\n") ;
				page.getReadyJs().append(id).append(" = new kitui.Form('").append(id).append("');\n") ;
				doDynamicHtml(outdata,page,e);
			}catch (ClassNotFoundException e1) {
				throw new RuntimeException(dynamicClass+"不存在！") ; 
			}catch(Exception e1){
				logger.error("动态Form服务类【"+dynamicClass+"】异常",e1) ; 
				page.getInitJs().append(" alert('动态Form服务类【"+dynamicClass+"】异常："+JavaScriptUtils.javaScriptEscape(e1.getMessage())+"') ; \n") ; 
			}
		}else{
			if(formps.containsKey("overflow") && formps.get("overflow").equals("auto")){
				bool = true ; 
				page.getHtml().append("\n<div class=\"kitui-fit\" data-options=\"style:'overflow:auto'\">")
				.append("<form  class='kitui-form' onsubmit='return false' id='").append(id).append("' ") ;
			}else{
				page.getHtml().append("\n<form  onsubmit='return false' class='kitui-form' id='").append(id).append("' ");
			}
			
			page.getInitJs().append("var ").append(id).append(" = null;\n") ;
			page.getReadyJs().append(id).append(" = new kitui.Form('").append(id).append("');\n") ;
			Map map = this.doProperty(e, page);
			page.getHtml().append(">") ; 
			if(map.containsKey("showtitle") && map.get("showtitle").equals("true")){
				page.getHtml().append("<div  class=\"kitui-form-title\"><b>");
				if(map.containsKey("title")){
					page.getHtml().append(map.get("title"));
				}
				page.getHtml().append("</b></div>");
			}  
			page.getHtml().append("<table class=\"kitui-form-table\" cellpadding=0 cellspacing=0 width=\"100%\">") ; 
			//处理子组件
			this.doWidgets(e, page);
			//处理事件
			this.doEvents(e, page);
			page.getHtml().append("</table>\n") ; 
		}
		page.getHtml().append("</form>\n") ;
		if(bool){
			page.getHtml().append("</div>\n") ;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void doDynamicHtml(DynamicOutData outdata , HtmlPage page,Element e){
		Map<String,Object> main = outdata.getMainData() ;
		Set<String> mkey = main.keySet() ;
		// The data-options id comes from the XML element, while the form tag id comes from the
		// bean's main data. Every main-data key except event is then written straight into the
		// form tag's options.
		page.getHtml().append(" data-options=\"id:'").append(e.attributeValue("id")).append("'") ; 
		for(String key : mkey){
			if(!key.equals("event")){
				this.doProperty(main.get(key), key, page.getHtml());
			}
		}
		page.getHtml().append("\">") ;
		if(main.containsKey("showtitle") && this.getProperty(main.get("showtitle")).equals("true")){
			page.getHtml().append("<div  class=\"kitui-form-title\"><b>");
			if(main.containsKey("title")){
				page.getHtml().append(this.getProperty(main.get("title")));
			}
			page.getHtml().append("</b></div>");
		}  
		//处理动态属性
		this.doDynamicPropertysHtml(outdata, page) ; 
		//处理事件
		this.doEvents(main, page);
	}
 
	/**
	 * Returns one width per column. Without widths, 100% is split evenly and the last column takes
	 * the remainder, so col 3 gives 33%, 33%, 34%; col must be above zero. With a comma list, each
	 * non-blank entry is used as given and blank or missing entries stay null, so '20%,,30%' with
	 * col 4 gives 20%, null, 30%, null.
	 */
	private String[] getColsWidth(int col, String widths){
		String[] cols = new String[col] ;
		if(widths == null || widths.trim().equals("")){
			//没有设置，则均分列宽
			int width = 100 / col ; 
			int pwidth = 0 ; 
			for(int i = 0 ; i < col ; i++){
				if(i == col -1){
					cols[i]  = (100 - pwidth)+"%" ; 
				}else{
					cols[i] = width + "%" ; 
					pwidth += width ; 
				}
			}
		}else{
			String[] awidths = widths.split(",") ; 
			int alen = awidths.length ; 
			for(int i = 0 ; i < col ; i++){
				if(i < alen){
					if(!awidths[i].trim().equals("")){
						cols[i] = awidths[i] ; 
					}
				} 
			}
		}
		return cols ;
	}
	/**
	 * 动态列表生成客户端组件方法
	 * @param outdata
	 * @param page
	 */
	private void doDynamicPropertysHtml(DynamicOutData outdata,HtmlPage page){
		//先计算colspan跟rowspan，生成二维数据
		int col = Integer.valueOf(this.getProperty(outdata.getMainData().get("cols"))) ; 
		StringBuffer hiddenHtml = new StringBuffer() ; 
		List<Map<String,Object>> ald = outdata.getColDatas() ;  
		int len = ald.size() ; 
		List<Map<String,Object>> ld = new ArrayList<Map<String,Object>>() ; 
		// Hidden fields are rendered first, outside the table, so they take no cell in the layout.
		for(int i = 0 ; i< len ; i ++ ){
			Map<String,Object> colData = ald.get(i) ; 
			if(this.getProperty(colData.get("type")).equals("hidden")){
				AbstractView view = ViewFactory.createView("hidden") ;
				hiddenHtml.append(view.doHtml(colData, page).toString()) ; 
			}else{
				ld.add(colData) ; 
			}
		}
		String[] colwidths = null ; 
		if(outdata.getMainData().containsKey("colwidths")){
			colwidths =  this.getColsWidth(col, this.getProperty(outdata.getMainData().get("colwidths"))) ;
		}else{
			colwidths = this.getColsWidth(col, null) ;
		} 
		page.getHtml().append(hiddenHtml) ;
		len = ld.size() ; 
		//计算二维数组的大小：每个组件至多占rowspan行
		int row = 0 ;
		// The sum of all rowspans is an upper bound on the number of rows the layout can need.
		for(Map<String,Object> main : ld){
			row += main.get("rowspan") == null ? 1 : Integer.valueOf(this.getProperty(main.get("rowspan"))) ;
		}
		//初始化二维数组
		String[][] ad = new String[row][col] ; 
		int index = 0 ; 
		int cinex = 0 ; 
		boolean isbool = true ;
		// Fills cells row by row: each widget takes the next null cell and stores its markup
		// there, and the cells covered by its spans are set to an empty string so they are
		// skipped. Filling stops at the first free cell once all widgets are placed. For example,
		// with 2 columns and widgets A (colspan 2), B and C, row 0 holds A and an empty cell, row
		// 1 holds B and C, and row 2 stays null.
		for(int r = 0 ; r < row ; r ++){
			if(isbool){
				for(int c = 0 ; c < col ; c ++){
					if(ad[r][c] == null){
						if(index == len){
							cinex = c ; 
							isbool = false ; 
							break ; 
						}else{
							Map<String,Object> main = ld.get(index++) ;  
							AbstractView view = ViewFactory.createView(this.getProperty(main.get("type")));
							if(view != null){
								// The width of the widget's start column is put in the page temp
								// map just before the widget renders.
								page.getTempMap().put("colWidth", colwidths[c]) ; 
								ad[r][c] = view.doHtml(main, page).toString() ;
								view.doEvents(main, page) ; 
							}else{
								ad[r][c] = "" ; 
							}
							int rowspan = 1 ; 
							if(main.get("rowspan") != null){
								rowspan = Integer.valueOf(this.getProperty(main.get("rowspan"))) ; // 行合并
							}
							int colspan = 1 ;
							if(main.get("colspan") != null){
								colspan = Integer.valueOf(this.getProperty(main.get("colspan"))) ; // 列合并
							}
							//被合并覆盖的单元格内容置为空串
							for(int i = 0 ; i < rowspan ; i ++){
								// Column spans are cut at the last column. A covered cell holds an
								// empty string rather than null, so it emits nothing.
								for(int j = 0 ; j < colspan && c + j < col ; j++){
									if(i == 0 && j== 0)continue ; 
									ad[r + i][c+j] = "" ;
								}
							}
						}
						
					}
				}
			} 
			if(!isbool)break ; 
		}
		page.getHtml().append("<table class=\"kitui-form-table\" cellpadding=0 cellspacing=0 width=\"100%\">") ;
		for(int r = 0 ; r < row ; r ++ ){
			int acol = 0 ; 
			for(int c = 0 ; c < col ; c ++){
				if(ad[r][c] == null)acol++ ;
			}
			// A row made only of null cells ends the table; a row covered by rowspans is kept.
			if(acol == col)break ; 
			page.getHtml().append("<tr>");
			boolean islast = false ; 
			// Null cells are padded with an empty td. A row containing one is the last row
			// written, because only the row where filling stopped can contain nulls.
			for(int c = 0 ; c < col ; c ++){
				if(ad[r][c] != null){
					page.getHtml().append(ad[r][c]);
				}else{
					page.getHtml().append("<td/>");
					islast = true ; 
				}
			}
			page.getHtml().append("</tr>\n") ; 
			if(islast)break ; 
		}
		page.getHtml().append("</table>") ;
	}

	/**
	 * Binds each event child in the ready script as id.on('name',function(params){script}). For
	 * example, name click with parameter e on form1 gives form1.on('click',function(e){...}).
	 */
	@SuppressWarnings("unchecked")
	public void doEvents(Element e, HtmlPage page) {
		List<Element> events = e.elements("event");
		String id = e.attributeValue("id");
		// Without an id attribute there is nothing to bind to.
		if (id != null && !"".equals(id)) {
			for (Element event : events) {
				String name = event.attributeValue("name");
				page.getReadyJs().append(id).append(".on('").append(name).append("',function(");
				// 处理参数
				Element parameters = event.element("parameters");
				if (parameters != null) {
					List ps = parameters.elements("parameter");
					int len = ps.size();
					for (int i = 0; i < len; i++) {
						if (i != 0) {
							page.getReadyJs().append(",");
						}
						page.getReadyJs().append(((Element) ps.get(i)).getText());
					}
				}
				page.getReadyJs().append("){\n").append(event.elementText("script")).append("\n});\n");
			}
		}
	}
	/**
	 * In this variant the event map's keys are event names and its values are script bodies. Each
	 * handler always receives a single parameter e.
	 */
	public void doEvents(Map e, HtmlPage page) {
		if(!e.containsKey("event")){
			return ; 
		}
		Map events = (Map) e.get("event");
		String id =(String) e.get("id");
		if (!"".equals(id)) {
			Set<String> keys = events.keySet() ; 
			for (String name : keys) {
				page.getReadyJs().append(id).append(".on('").append(name).append("',function(e");
				page.getReadyJs().append("){\n").append(events.get(name).toString()).append("\n});\n");
			}
		}
	}
}
