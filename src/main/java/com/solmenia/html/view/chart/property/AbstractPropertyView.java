/*
 * Renders a nested option fragment for a widget inside a chart, writing only to the ready script.
 * The key is the type after its first dot. The value is one object of the element's properties and
 * child widgets, or an array of such objects when group children exist. Nested widgets recurse
 * through ViewFactory.
 */
package com.solmenia.html.view.chart.property;

import com.solmenia.html.HtmlPage;
import com.solmenia.html.view.AbstractView;
import com.solmenia.html.view.ViewFactory;
import com.solmenia.html.view.chart.AbstractChartView;

import java.util.List;

import org.dom4j.Element;

public class AbstractPropertyView extends AbstractChartView {
	@Override
	public void doHtml(Element e, HtmlPage page) {
		String type = e.attributeValue("type");
		// E.g. type a.title gives key title; a type without a dot is used whole, since indexOf
		// returns -1.
		String typeName = type.substring(type.indexOf(".") + 1);

		if (e.elements("group").size() > 0) {
			List<Element> groups = e.elements("group");
			page.getReadyJs().append("\n,").append(typeName).append(":[");
			for (Element group : groups) {
				// A comma is added only when the previous character is not { or [, so the first
				// entry of an object or array starts without one.
				String lastchar = page.getReadyJs().substring(page.getReadyJs().length() - 1);
				if (lastchar.equals("{") || lastchar.equals("[")) {
					page.getReadyJs().append("{");
				} else {
					page.getReadyJs().append(",{");
				}

				doProperty(group, page);
				doWidgets(group, page);

				page.getReadyJs().append("}");
			}
			page.getReadyJs().append("]");
		} else {
			String lastchar = page.getReadyJs().substring(page.getReadyJs().length() - 1);
			if (lastchar.equals("{") || lastchar.equals("[")) {
				page.getReadyJs().append(typeName).append(":{");
			} else {
				page.getReadyJs().append("\n,").append(typeName).append(":{");
			}

			doProperty(e, page);
			doWidgets(e, page);
			page.getReadyJs().append("}");
		}

	}

	@Override
	public void doWidgets(Element e, HtmlPage page) {
		AbstractView view;
		List<Element> widgets = e.elements("widget");
		for (Element widget : widgets) {
			view = ViewFactory.createView(widget.attributeValue("type"));
			if (view != null) {
				view.doHtml(widget, page);
			}
		}
	}

}
