/*
 * Renders list controls as a div with a kitui- class. It also resolves a dictionary when dictClass
 * is set. The dictParam JSON and the request parameters go to DataSupport.doDictJava. The result
 * is emitted into the page's init script as a variable named after the control id, and
 * data-options points at that variable. Events are bound in the ready script by id.
 */
package com.solmenia.html.view.base;

import com.alibaba.fastjson.JSONObject;
import com.solmenia.html.HtmlPage;
import com.solmenia.html.utils.DataSupport;
import com.solmenia.html.utils.XMLUtils;
import com.solmenia.html.view.AbstractView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

/**
 * 
 * @ClassName: ListboxView
 * @Description: 列表框
 */
public class ListboxView extends AbstractView {
	@Override
	public void doHtml(Element e, HtmlPage page) {
		checkOnlyid(e, page);
		String id = e.attributeValue("id");
		String name = e.attributeValue("name");
		String type = e.attributeValue("type");
		page.getHtml().append("<div id='").append(id).append("' class='kitui-").append(type).append("' name='")
				.append(name).append("' ");
		if (e.getName().equals("edit")) {
			page.getHtml().append(" property='editor' ");
		}
		setInitWiggets(id, page);
		doProperty(e, page);
		page.getHtml().append("></div>");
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
		html.append("<div id='").append(id).append("' class='kitui-").append(type).append("' name='").append(id)
				.append("' ");
		if (!isfrom) {
			html.append(" property='editor' ");
		}

		Set<String> mkey = e.keySet();
		StringBuffer dataoption = new StringBuffer();
		for (String key : mkey) {
			// dictParam is kept out of the options loop because setDataoption reads it to build
			// the dictionary query.
			if (key.equals("event") || key.equals("dictParam"))
				continue;
			doProperty(e.get(key), key, dataoption);
		}
		// Runs after the loop, so the dictClass pointer follows the plain options. This overload
		// reads values through getProperty.
		setDataoption(e, dataoption, page);
		html.append(" data-options=\"").append(dataoption.substring(1)).append("\" ");
		html.append("></div>");
		if (isfrom) {
			html.append("</td>");
		}
		return html;
	}

	@Override
	public void doEvents(Map e, HtmlPage page) {
		// Without an event map nothing is written. With one, each event name yields a handler such
		// as kitui.get('city').on('valuechanged',function(e){ ... });, whose body is the event's
		// text as given.
		if (!e.containsKey("event")) {
			return;
		}
		Map events = (Map) e.get("event");
		String id = getProperty(e.get("id"));
		// An empty id skips binding entirely, since each handler is looked up by that id.
		if (!"".equals(id)) {// 必须包含id属性
			Set<String> keys = events.keySet();
			for (String name : keys) {
				page.getReadyJs().append("kitui.get('").append(id).append("').on('").append(name)
						.append("',function(e");
				page.getReadyJs().append("){\n").append(events.get(name).toString()).append("\n});\n");
			}
		}
	}

	@Override
	public void setDataoption(Map pmap, StringBuffer dataoption, Element e, HtmlPage page) {
		// Element form: reads dictClass and dictParam as plain strings and names the variable
		// after the element's id attribute.
		if (pmap.containsKey("dictClass")) {
			String dclass = pmap.get("dictClass").toString();
			if (!"".equals(dclass)) {
				Map m = new HashMap();
				if (pmap.containsKey("dictParam")) {
					m = XMLUtils.jsonToMap(pmap.get("dictParam").toString());
				}
				// Request parameters are merged last, so a request value replaces a dictParam
				// entry with the same key.
				m.putAll(page.getRequestparameter());
				Map map = DataSupport.doDictJava(dclass, m);
				Object lo = map.get("data");
				// A null data entry still yields a variable holding the empty result
				// {code:0,msg:'',data:[]}, so data-options always has something to point at. For
				// id sex, the script gets var sex_dictData = ...; and data-options gets
				// ,dictClass:'sex_dictData'.
				if (lo != null) {
					page.getInitJs().append("var ").append(e.attributeValue("id")).append("_dictData = ")
							.append(JSONObject.toJSONString(map)).append(";\n");
					dataoption.append(",dictClass:'").append(e.attributeValue("id")).append("_dictData'");
				} else {
					page.getInitJs().append("var ").append(e.attributeValue("id"))
							.append("_dictData = {code:0,msg:'',data:[]};\n");
					dataoption.append(",dictClass:'").append(e.attributeValue("id")).append("_dictData'");
				}
			}
		}
	}

	/**
	 * Map form of the dictionary lookup, used by the string-building path. It resolves dictClass
	 * and dictParam through getProperty and takes the variable name from the map's id. Otherwise
	 * it follows the same steps as the element form.
	 */
	public void setDataoption(Map pmap, StringBuffer dataoption, HtmlPage page) {
		if (pmap.containsKey("dictClass")) {
			String dclass = getProperty(pmap.get("dictClass"));
			if (!"".equals(dclass)) {
				Map m = new HashMap();
				if (pmap.containsKey("dictParam")) {
					m = XMLUtils.jsonToMap(getProperty(pmap.get("dictParam")));
				}
				m.putAll(page.getRequestparameter());
				Map map = DataSupport.doDictJava(dclass, m);
				Object lo = map.get("data");
				if (lo != null) {
					page.getInitJs().append("var ").append(pmap.get("id").toString()).append("_dictData = ")
							.append(JSONObject.toJSONString(map)).append(";\n");
					dataoption.append(",dictClass:'").append(pmap.get("id").toString()).append("_dictData'");
				} else {
					page.getInitJs().append("var ").append(pmap.get("id").toString())
							.append("_dictData = {code:0,msg:'',data:[]};\n");
					dataoption.append(",dictClass:'").append(pmap.get("id").toString()).append("_dictData'");
				}
			}
		}
	}

	@Override
	public Map doProperty(Element e, HtmlPage page) {
		Map pmap = new HashMap();
		List<Element> propertys = e.elements("property");
		StringBuffer dataoption = new StringBuffer();
		// data-options always opens with the name entry, so each later entry can begin with a
		// comma and nothing needs stripping.
		dataoption.append("name:'").append(e.attributeValue("name")).append("'");
		for (Element property : propertys) {
			String name = property.attributeValue("name");
			// Every property, dictParam included, is recorded in the returned map before the skip;
			// that is how setDataoption still finds it.
			pmap.put(name, property.getText());
			if (name.equals("dictParam")) {
				continue;
			}
			if ("true".equals(property.attributeValue("option"))) {

				String pv = property.getText();
				// With type 1 the text is written unquoted, so multiSelect with text true gives
				// ,multiSelect:true. Otherwise it is quoted, so valueField with text id gives
				// ,valueField:'id'. In loadParams, double quotes become single quotes because the
				// whole options string sits inside a double-quoted attribute.
				if ("1".equals(property.attributeValue("type"))) {
					if (name.equals("loadParams")) {
						pv = pv.replaceAll("\"", "'");
					}
					dataoption.append(",").append(name).append(":").append(pv);
				} else {
					dataoption.append(",").append(name).append(":'").append(pv).append("'");
				}
			} else {

				// Properties without option=true become plain HTML attributes on the div.
				page.getHtml().append(" ").append(name).append("='").append(property.getText()).append("'");

			}
		}
		if (dataoption != null) {
			// The dictionary options are added before the attribute is written, so they end up
			// inside it.
			setDataoption(pmap, dataoption, e, page);
			page.getHtml().append(" data-options=\"").append(dataoption).append("\"");
		}
		return pmap;
	}

}
