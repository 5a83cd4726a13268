/*
 * Renders a tab item as an empty div carrying its property attributes.
 */
package com.solmenia.html.view;

import com.solmenia.html.HtmlPage;

import org.dom4j.Element;

public class TabItemView extends AbstractView {

	@Override
	public void doHtml(Element e,HtmlPage page) {
		page.getHtml().append("<div") ; 
		this.doProperty(e, page);
		page.getHtml().append("></div>") ; 
	}

}
