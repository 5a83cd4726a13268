/*
 * Line chart view that, after the exp block, adds a category x axis and a value y axis unless the
 * element has a widget child named xAxis or yAxis respectively.
 */
package com.solmenia.html.view.chart;

import com.solmenia.html.HtmlPage;

import java.util.List;

import org.dom4j.Element;

public class LineView extends AbstractChartView {

	@Override
	public void doAdditions(Element e, HtmlPage page) {
		List<Element> xAxis = e.selectNodes("widget[@name='xAxis']");

		if (xAxis.size() <= 0) {
			page.getReadyJs().append("\n,xAxis:[{type: 'category'}]");
		}

		List<Element> yAxis = e.selectNodes("widget[@name='yAxis']");
		if (yAxis.size() <= 0) {
			page.getReadyJs().append("\n,yAxis:[{type: 'value'}]");
		}
	}
}
