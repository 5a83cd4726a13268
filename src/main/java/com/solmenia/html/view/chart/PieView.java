/*
 * Chart view that differs only by reporting datatype 2 in the exp block.
 */
package com.solmenia.html.view.chart;

public class PieView extends AbstractChartView {
	public String datatype = "2";

	@Override
	public String getDataType() {
		return datatype;
	}
}
