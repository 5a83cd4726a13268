/*
 * Chart view that differs only by reporting datatype 3 in the exp block.
 */
package com.solmenia.html.view.chart;

public class GaugeView extends AbstractChartView {
	public String datatype = "3";

	@Override
	public String getDataType() {
		return datatype;
	}
}
