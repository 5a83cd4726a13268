/*
 * Builds a hidden input from a property map, with no table cell and no editor flag. It registers
 * the id and passes every key except event to doProperty.
 */
package com.solmenia.html.view.base;

import com.solmenia.html.HtmlPage;

import java.util.Map;
import java.util.Set;

/**
 * 
*   
* 类名称：HiddenView   
* 类描述：   隐藏域
*
 */
public class HiddenView extends InputView {

	@Override
	public StringBuffer doHtml(Map e, HtmlPage page) {
		StringBuffer html = new StringBuffer();
		String id = e.get("id").toString();
		setInitWiggets(id, page);
		String type = getProperty(e.get("type"));
		html.append("<input id='").append(id).append("' class='kitui-")
				.append(type).append("' name='").append(id).append("' ");

		Set<String> mkey = e.keySet();
		StringBuffer dataoption = new StringBuffer();
		// labelField:false always comes first, so the options are never empty and nothing is
		// stripped from the front.
		dataoption.append("labelField:false");
		for (String key : mkey) {
			if (key.equals("event"))
				continue;
			doProperty(e.get(key), key, dataoption);
		}
		html.append(" data-options=\"").append(dataoption).append("\" ");
		html.append("/>");
		return html;
	}

}
