/*
 * Builds widget metadata on request. queryDynamic picks the column or field list from the widget
 * type and pairs it with a main map whose id is the widget id with "d_" in front. The private map
 * helper turns alternating key/value strings into maps that keep insertion order.
 */
package com.solmenia.test.service;

import com.solmenia.html.view.dynamic.DynamicInData;
import com.solmenia.html.view.dynamic.DynamicOutData;
import com.solmenia.html.view.dynamic.DynamicSupport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/** Gives a grid its columns, a form its fields (and "wide" more that span both columns) and a toolbar its buttons. */
@Component
public class DemoDynamicSupport extends DynamicSupport {

	public DynamicOutData queryDynamic(DynamicInData in) {
		String type = in.getWidgetType();
		Map<String, Object> main = map("id", "d_" + in.getWidgetId());
		List<Map<String, Object>> cols = new ArrayList<Map<String, Object>>();
		// Any type other than datagrid or form falls to the last branch and gets one Save button.
		if (type.equals("datagrid")) {
			cols.add(map("id", "dcol_name", "header", "Name", "field", "name"));
		} else if (type.equals("form")) {
			main.put("cols", "2");
			cols.add(map("id", "dfield_name", "type", "textbox", "label", "Name of " + in.getPagepath()));
			// The optional wide parameter counts the extra textboxes that span both columns, and
			// is zero when absent. For example, wide=2 adds dwide0 and dwide1, while a non-numeric
			// value makes parseInt throw NumberFormatException.
			int wide = in.getParameter().containsKey("wide") ? Integer.parseInt(in.getParameter().get("wide").toString()) : 0;
			for (int i = 0; i < wide; i++) {
				cols.add(map("id", "dwide" + i, "type", "textbox", "colspan", "2"));
			}
		} else {
			cols.add(map("id", "dbtn_save", "type", "button", "text", "Save"));
		}
		DynamicOutData out = new DynamicOutData();
		out.setMainData(main);
		out.setColDatas(cols);
		return out;
	}

	private static Map<String, Object> map(String... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Keys sit at even indexes with their values right after them, so an odd argument count
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}
}
