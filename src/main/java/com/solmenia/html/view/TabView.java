package com.solmenia.html.view;

import com.solmenia.html.HtmlPage;

import org.dom4j.Element;

public class TabView extends AbstractView {
	private static final String _KITUI_TAB_ = "<div class=\"kitui-fit\" ><div  class='kitui-tabs' id='";
	@Override
	public void doHtml(Element e, HtmlPage page) {
		String id = e.attributeValue("id");
		checkOnlyid(e,page) ;
		// The id is written into the div before attributes, so doProperty's output lands inside
		// the same open tag, which the ">" after it closes.
		page.getHtml().append(_KITUI_TAB_).append(id).append("' ");
		setInitWiggets(id,page);
		doProperty(e, page);
		page.getHtml().append(">");
		this.doWidgets(e, page);
		doEvents(e, page);
		page.getHtml().append("</div></div>\n");
	}

}
