/*
 * Chart view that differs only by reporting datatype 4 in the exp block.
 */
package com.solmenia.html.view.chart;

public class FunnelChartView extends AbstractChartView {
	public String datatype = "4";

	@Override
	public String getDataType() {
		return datatype;
	}

}
