/*
 * Renders a button as an anchor tag with a kitui- class. It has two paths: one streams an XML
 * element into the page, the other returns the markup as a string built from a property map. Both
 * paths register the id through setInitWiggets and collect data-options. The map path also wraps
 * the anchor in a table cell, unless the map marks it as a grid item.
 */
package com.solmenia.html.view.base;

import com.solmenia.html.HtmlPage;
import com.solmenia.html.view.AbstractView;

import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

/**
 * 
 * @ClassName: ButtonView
 * @Description: 按钮
 *
 */
public class ButtonView extends AbstractView {

	@Override
	public void doHtml(Element e, HtmlPage page) {
		String id = e.attributeValue("id");
		String name = e.attributeValue("name");
		String type = e.attributeValue("type");
		checkOnlyid(e, page);
		page.getHtml().append("<a id='").append(id).append("' class='kitui-")
				.append(type).append("' name='").append(name).append("' ");

		setInitWiggets(id, page);
		Map map = doProperty(e, page);
		// The anchor body is the text entry of the map that doProperty returns. After it is
		// written, text is removed from the page's temp map.
		page.getHtml().append(">").append(map.get("text"));
		page.getTempMap().remove("text");
		page.getHtml().append("</a> ");
		doEvents(e, page);
	}
	@Override
	public void doHtml(Element e, HtmlPage page, Map p) {
		doHtml(e, page);
	}

	@Override
	public StringBuffer doHtml(Map e, HtmlPage page) {
		StringBuffer html = new StringBuffer();
		boolean isfrom = true;
		// A map holding is_grid_type, whatever its value, is rendered bare, with no surrounding
		// td.
		if (e.containsKey("is_grid_type")) {
			isfrom = false;
		}
		if (isfrom) {
			html.append("<td ");
			if (page.getTempMap().containsKey("colWidth") && page.getTempMap().get("colWidth") != null) {
				html.append(" width=").append(page.getTempMap().get("colWidth"));
			}
			if (e.get("rowspan") != null) {
				html.append(" rowspan=")
						.append(getProperty(e.get("rowspan")));
			}
			if (e.get("colspan") != null) {
				html.append(" colspan=")
						.append(getProperty(e.get("colspan")));
			}
			html.append(">");
		}

		String id = e.get("id").toString();
		setInitWiggets(id, page);
		Object value = getProperty(e.get("text"));
		String type = getProperty(e.get("type"));
		html.append("<a id='").append(id).append("' class='kitui-")
				.append(type).append("' name='").append(id).append("' ");

		Set<String> mkey = e.keySet();
		StringBuffer dataoption = new StringBuffer();
		for (String key : mkey) {
			if (key.equals("event"))
				continue;
			doProperty(e.get(key), key, dataoption);
		}
		// substring(1) drops the first character of the collected options. The text key is not
		// skipped in the loop, so the label is passed to doProperty as well as written as the
		// anchor body.
		html.append(" data-options=\"").append(dataoption.substring(1))
				.append("\" ");
		html.append(">");
		if (value != null && !"".equals(value)) {
			html.append(value);
		}
		html.append("</a> ").append(" ");
		if (isfrom) {
			html.append("</td>");
		}
		return html;
	}
}
