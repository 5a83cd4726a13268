/*
 * Renders a layout grid cell as a td, with attributes and data-options from its property children
 * and its child widgets inside.
 */
package com.solmenia.html.view;

import com.solmenia.html.HtmlPage;

import org.dom4j.Element;

/**
 * @description: layout.grid.column标签处理类，设置显示数据
 */
public class LayoutGridColumnView extends LayoutView {

	@Override
	public void doHtml(Element e,HtmlPage page) {
		page.getHtml().append("<td") ; 
		this.doProperty(e, page);
		page.getHtml().append(">") ; 
		this.doWidgets(e, page);
		page.getHtml().append("</td>\n\t") ; 
	}
}
