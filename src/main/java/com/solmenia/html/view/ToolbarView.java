/*
 * Renders a toolbar element into the page's HTML buffer, either from a dynamic data service or
 * from the XML element's own children. When the element's properties carry a non-empty
 * dynamicClass, that class is fetched as a bean through ServiceLocator and queried with input
 * built from the element, the page and an optional JSON dynamicParam. The service's main data and
 * column data then drive the markup. Otherwise the static path writes the div, its properties, a
 * table of child widgets and the events. Both paths register the id with setInitWiggets before
 * writing the body.
 */
package com.solmenia.html.view;

import com.solmenia.html.HtmlPage;
import com.solmenia.html.utils.XMLUtils;
import com.solmenia.html.view.dynamic.DynamicOutData;
import com.solmenia.html.view.dynamic.DynamicSupport;
import com.solmenia.modules.core.spring.ServiceLocator;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;
import org.springframework.web.util.JavaScriptUtils;

public class ToolbarView extends AbstractView {
	private final static String _KITUI_TOOLBAR_ = "\n<div  class='kitui-toolbar' id='";
	@Override
	public void doHtml(Element e, HtmlPage page) {
		String id = e.attributeValue("id");
		checkOnlyid(e,page) ;
		Map map = getPropertys(e);
		Object dynamicClass = map.get("dynamicClass");
		if (dynamicClass != null && !"".equals(dynamicClass)) {
			try {// 动态加载数据服务类
				Map p = null;
				if (map.containsKey("dynamicParam")) {
					p = XMLUtils.jsonToMap(map.get("dynamicParam").toString());
				}
				DynamicSupport support = (DynamicSupport) ServiceLocator
						.getInstance().getBean(
								Class.forName(dynamicClass.toString()));
				DynamicOutData outdata = support
						.queryDynamic(initDynamicInData(e, page, p));
				// In the dynamic path the div id comes from the service's main data "id" entry,
				// replacing the element's attribute; if that entry is absent, toString throws, and
				// the generic catch turns that into an alert.
				id = outdata.getMainData().get("id").toString();
				page.getHtml().append(_KITUI_TOOLBAR_).append(id).append("' ");
				setInitWiggets(id,page);
				doDynamicHtml(outdata, page,e);
				page.getHtml().append("</div>");
			} catch (ClassNotFoundException e1) {
				// A missing service class aborts rendering with a RuntimeException, while any
				// other failure only adds an alert to the init JS.
				throw new RuntimeException(dynamicClass + "类不存在，请创建！");
			} catch (Exception e1) {
				page.getInitJs().append(
						" alert('动态Toolbar服务类【" + dynamicClass + "】异常："
								+ JavaScriptUtils.javaScriptEscape(e1.getMessage()) + "') ; \n");
			}
			// Once dynamicClass is set, the static rendering below never runs, even when the
			// service call failed.
			return ;
		}
		page.getHtml().append(_KITUI_TOOLBAR_).append(id).append("' ");
		setInitWiggets(id,page);
		this.doProperty(e, page);
		page.getHtml().append(">");
		page.getHtml().append("<table cellSpacing=0 cellPadding=0 style=\"height:100%;width:100%;\">");
		this.doWidgets(e, page);
		doEvents(e, page);
		page.getHtml().append("</table>\n");
		page.getHtml().append("</div>\n");
	}
	

	/**
	 * The data-options id is taken from the XML element's attribute, which may differ from the
	 * service-supplied id written into the div's id attribute.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doDynamicHtml(DynamicOutData outdata, HtmlPage page,Element e) {
		Map<String, Object> main = outdata.getMainData();
		Set<String> mkey = main.keySet();
		// The data-options attribute is opened here and closed after the loop; the "event" key
		// is skipped so events are not written as properties.
		page.getHtml().append(" data-options=\"id:'").append(e.attributeValue("id")).append("'");
		for (String key : mkey) {
			if (key.equals("event")) {
				continue;
			}
			doProperty(main.get(key), key, page.getHtml());
		}
		page.getHtml().append("\">");
		this.doDynamicPropertysHtml(outdata, page);
		this.doEvents(main, page);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doDynamicPropertysHtml(DynamicOutData outdata, HtmlPage page) {
		List<Map<String, Object>> ld = outdata.getColDatas();
		int len = ld.size();
		page.getHtml().append("<table cellSpacing=0 cellPadding=0 style=\"height:100%;width:100%;\">");
		page.getHtml().append("<tr><td>");
		for (int i = 0; i < len; i++) {
			Map<String, Object> main = ld.get(i);
			// Every column-data map is rendered inside one shared table cell; a type with no
			// registered view returns null and that entry is skipped.
			AbstractView view = ViewFactory.createView(getProperty(main
					.get("type")));
			if (view != null) {
				// is_grid_type is put into the caller's map before the view renders it, so the
				// service's column data is changed in place.
				main.put("is_grid_type", true);
				page.getHtml().append(view.doHtml(main, page).toString());
				view.doEvents(main, page);
			}
		}
		page.getHtml().append("</td></tr></table>");
	}
}
