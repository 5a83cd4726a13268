/*
 * Renders an input control with a kitui- class, where the type attribute picks the widget; many
 * simple controls reuse it unchanged. The element path writes into the page HTML and then binds
 * events. The map path builds a string and wraps the input in a td with width, rowspan and
 * colspan. When the map carries is_grid_type, it skips the td and marks the input as an editor
 * instead.
 */
package com.solmenia.html.view.base;

import com.solmenia.html.HtmlPage;
import com.solmenia.html.view.AbstractView;

import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

/**
 * 
 * @ClassName: InputView
 * @Description: 输入框类
 *
 */
public class InputView extends AbstractView {
	/**
	 * Markup fragments shared with subclasses such as TreeView, so both emit the same start of
	 * tag.
	 */
	static final String _INPUT_ID_ = "<input id='", _CLASS_KITUI_ = "' class='kitui-", _NAME_ = "' name='",
			_PROPERTY_ = " property='editor' ";

	@Override
	public void doHtml(Element e, HtmlPage page) {
		checkOnlyid(e, page);
		String id = e.attributeValue("id");
		String name = e.attributeValue("name");
		String type = e.attributeValue("type");
		page.getHtml().append(_INPUT_ID_).append(id).append(_CLASS_KITUI_).append(type).append(_NAME_).append(name)
				.append("' ");
		// Here only elements named edit are flagged as editors, whereas the map path flags every
		// grid item.
		if (e.getName().equals("edit")) {
			page.getHtml().append(_PROPERTY_);
		}
		setInitWiggets(id, page);
		doProperty(e, page);
		page.getHtml().append("/>");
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
		if (e.containsKey("is_grid_type")) {
			isfrom = false;
		}

		String id = e.get("id").toString();
		setInitWiggets(id, page);
		if (isfrom) {
			html.append("<td ");
			if (page.getTempMap().containsKey("colWidth") && page.getTempMap().get("colWidth") != null) {
				html.append(" width=").append(page.getTempMap().get("colWidth"));
			}
			if (e.get("rowspan") != null) {
				html.append(" rowspan=").append(getProperty(e.get("rowspan")));
			}
			if (e.get("colspan") != null) {
				html.append(" colspan=").append(getProperty(e.get("colspan")));
			}
			html.append(">");
		}
		String type = getProperty(e.get("type"));
		html.append("<input id='").append(id).append("' class='kitui-").append(type).append("' name='").append(id)
				.append("' ");
		if (!isfrom) {
			html.append(" property='editor' ");
		}
		Set<String> mkey = e.keySet();
		StringBuffer dataoption = new StringBuffer();
		for (String key : mkey) {
			if (key.equals("event"))
				continue;

			doProperty(e.get(key), key, dataoption);
		}
		// The first character of the collected options is dropped. Every key except event,
		// including id and type, is passed to doProperty.
		html.append(" data-options=\"").append(dataoption.substring(1)).append("\" ");
		html.append("/>");
		if (isfrom) {
			html.append("</td>");
		}
		return html;
	}

}
