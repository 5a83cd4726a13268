/*
 * Renders a layout grid table. A grid that finds no MainTableLayout flag writes a
 * kitui-layout-table and sets the flag before its children render. Later grids on the same page,
 * nested ones included, find the flag and become full-size fixed-layout tables inside a kitui-fit
 * div.
 */
package com.solmenia.html.view;

import com.solmenia.html.HtmlPage;

import org.dom4j.Element;

/**
 * @description: layout.grid标签处理类，设置显示数据
 */
public class LayoutGridView extends LayoutView {

	@Override
	public void doHtml(Element e,HtmlPage page) {
		if(page.getTempMap().containsKey("MainTableLayout")){
			page.getHtml().append("\n<div class=\"kitui-fit\" ><table")
			.append("  cellSpacing=0 cellPadding=0 style='height:100%;width:100%;table-layout:fixed;' id='").append(e.attributeValue("id"))
			.append("' cellSpacing=0 cellPadding=0 ") ;
			this.doProperty(e, page) ;
			page.getHtml().append(">\n") ;
			this.doWidgets(e, page);
			page.getHtml().append("</table></div>\n") ; 
		}else{
			page.getHtml().append("\n<table").append("  id='").append(e.attributeValue("id")).append("' cellSpacing=0 cellPadding=0 class= 'kitui-layout-table'") ;
			page.getTempMap().put("MainTableLayout", true) ; 
			this.doProperty(e, page) ;
			page.getHtml().append(">\n") ;
			this.doWidgets(e, page);
			page.getHtml().append("</table>\n") ;
		}
		
	}

}
