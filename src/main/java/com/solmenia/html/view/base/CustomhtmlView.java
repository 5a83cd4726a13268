/*
 * Copies the contents property into the page HTML exactly as given; without that property nothing
 * is written.
 */
package com.solmenia.html.view.base;

import com.solmenia.html.HtmlPage;
import com.solmenia.html.view.AbstractView;

import java.util.Map;

import org.dom4j.Element;

/**
 * 
*   
* 类名称：CustomhtmlView   
* 类描述：   自定义html
*
 */
public class CustomhtmlView extends AbstractView {

	@Override
	public void doHtml(Element e, HtmlPage page) {
		Map p = getPropertys(e);
		if(p.containsKey("contents")){
			page.getHtml().append(p.get("contents"));
		}
	}

}
