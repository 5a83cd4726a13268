package com.solmenia.test;

import com.solmenia.html.HtmlPage;
import com.solmenia.html.view.AbstractView;

import org.dom4j.Element;

/** A widget type registered by the setting engine.widget.stamp. */
public class StampView extends AbstractView {

	/**
	 * Writes an empty span carrying the element's id; test/widgets expects it as stamp1.
	 */
	public void doHtml(Element e, HtmlPage page) {
		page.getHtml().append("<span class='stamp' id='").append(e.attributeValue("id")).append("'></span>");
	}
}
