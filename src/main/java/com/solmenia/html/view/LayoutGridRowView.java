/*
 * Renders a layout grid row as a tr, top-aligned when its parent element's type is layout.grid,
 * followed by property attributes and then child widgets.
 */
package com.solmenia.html.view;

import com.solmenia.html.HtmlPage;

import org.dom4j.Element;

/**
 * @description: layout.grid.row标签处理类，设置显示数据
 */
public class LayoutGridRowView extends LayoutView {

	@Override
	public void doHtml(Element e,HtmlPage page) {
		page.getHtml().append("<tr") ; 
		if("layout.grid".equals(e.getParent().attributeValue("type"))){
			page.getHtml().append(" style='vertical-align:top' ") ;  
		}
		this.doProperty(e, page);
		page.getHtml().append(">\n\t") ; 
		this.doWidgets(e, page);
		page.getHtml().append("</tr>\n") ;
	}

}
