/*
 * Renders a tree as an input inside a kitui-fit div, reusing InputView's tag fragments and
 * element-path steps.
 */
package com.solmenia.html.view.base;

import com.solmenia.html.HtmlPage;

import org.dom4j.Element;

/**
 * 
*   
* 类名称：TreeView   
* 类描述：   树
*
 */
public class TreeView extends InputView {
	static final String _FIT_CLASS_="<div class='kitui-fit'>";
	/**
	 * Unlike InputView, an element named edit gets no editor flag here, and events are bound after
	 * the wrapper is closed.
	 */
	public void doHtml( Element e, HtmlPage page){
		checkOnlyid(e,page);
		String id = e.attributeValue("id");
		String name = e.attributeValue("name");
		String type = e.attributeValue("type");
		page.getHtml().append(_FIT_CLASS_).append(_INPUT_ID_).append(id).append(_CLASS_KITUI_).append(type).append(_NAME_).append(name).append("' ");
		setInitWiggets(id,page);
		doProperty(e, page);
		page.getHtml().append("/></div>");
		doEvents(e,page);
	}

}
