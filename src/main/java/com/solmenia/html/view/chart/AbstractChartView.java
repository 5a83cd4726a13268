/*
 * Turns a chart element of the page XML into markup and script. The markup is a fitted div whose
 * data-options attribute carries the element's properties. The page's init script gets a variable
 * declaration. The ready script builds a kitui.Chart, assembles an option object, sets it,
 * optionally calls load() and binds events. The option object opens with an exp block holding
 * type, datatype and the properties, followed by whatever doAdditions and the child widgets
 * append, each widget rendering its own fragment through ViewFactory. The chart subclasses shown
 * change the result only by overriding getDataType or doAdditions.
 */
package com.solmenia.html.view.chart;

import com.solmenia.html.HtmlPage;
import com.solmenia.html.utils.XMLUtils;
import com.solmenia.html.view.AbstractView;
import com.solmenia.html.view.ViewFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class AbstractChartView extends AbstractView {
	/**
	 * Value written after datatype: in the exp block; subclasses that declare their own datatype
	 * field hide this one and override getDataType to return theirs.
	 */
	public String datatype = "1";
	/**
	 * Decides whether load() is emitted; doProperty(Element, HtmlPage) overwrites it from an
	 * autoLoad property, so that call must run before the check in doHtml.
	 */
	public boolean isLoad = true;
	@Override
	public void doHtml(Element e, HtmlPage page) {
		checkOnlyid(e, page);
		page.getHtml().append(
				"<div class='kitui-fit'><div id='" + e.attributeValue("id") + "' name='" + e.attributeValue("name")
						+ "' class='kitui-chart'" + " data-options=\"width:'100%',height:'100%'");
		// Properties go into the data-options attribute first, each with a leading comma that
		// follows the fixed height entry.
		StringBuffer sb = new StringBuffer();
		doProperty(e, sb);
		page.getHtml().append(sb).append("\"></div></div>").append("\n");

		String id = e.attributeValue("id");
		String type = e.attributeValue("type");

		page.getInitJs().append("var ").append(id).append(" = null;\n");
		page.getReadyJs().append(id).append(" = new kitui.Chart('").append(id).append("');\n");
		page.getReadyJs().append("var option_").append(id).append(" = {\n").append("exp:{").append("type:'")
				.append(type).append("',");
		page.getReadyJs().append(" datatype:").append(getDataType()).append(",");

		// The same properties are written again inside exp; this call is also the one that sets
		// isLoad from autoLoad.
		doProperty(e, page);
		page.getReadyJs().append("}");

		doAdditions(e, page);

		// Widgets append after exp has closed with '}', so property views see a last character
		// other than { or [ and prefix their own comma.
		doWidgets(e, page);

		page.getReadyJs().append("\n};\n");
		page.getReadyJs().append(id).append(".").append("setOption(option_").append(id).append(");\n");

		if (isLoad) {
			page.getReadyJs().append(id).append(".").append("load();\n");
		}

		doEvents(e, page);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map doProperty(Element e, HtmlPage page) {
		Map<String, Object> pmap = new HashMap<String, Object>();
		List<Element> propertys = e.elements("property");
		StringBuffer dataoption = new StringBuffer();
		for (Element property : propertys) {
			String name = property.attributeValue("name");
			// autoLoad is still emitted as an ordinary property; parseBoolean gives false for any
			// text but true, ignoring case.
			if (name.equals("autoLoad")) {
				isLoad = Boolean.parseBoolean(property.getText());
			}

			pmap.put(name, property.getText());
			// Type 1 marks a raw script value, e.g. width with text 10 gives ,width:10; any other
			// type is quoted, e.g. ,title:'abc'.
			if ("1".equals(property.attributeValue("type"))) {
				dataoption.append(",").append(name).append(":").append(property.getText());
			} else {
				dataoption.append(",").append(name).append(":'").append(property.getText()).append("'");
			}
		}
		// substring(1) drops the first comma so the list follows the comma already written after
		// datatype; with no properties nothing is appended.
		if (dataoption.length() > 1) {
			page.getReadyJs().append(dataoption.substring(1));
		}

		return pmap;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map doProperty(Element e, StringBuffer sb) {
		Map<String, Object> pmap = new HashMap<String, Object>();
		List<Element> propertys = e.elements("property");
		for (Element property : propertys) {
			String name = property.attributeValue("name");
			pmap.put(name, property.getText());
			String text = "";
			// loadParams text is turned into a map and rebuilt as an object with backslash-escaped
			// double quotes, e.g. a map a=1 gives {\"a\":\"1\"}; key order follows HashMap
			// iteration, and an empty map gives {}.
			if (name.equals("loadParams")) {
				Map<String, Object> m = new HashMap<String, Object>();
				m = XMLUtils.jsonToMap(getProperty(pmap.get("loadParams")));
				StringBuffer loadParams = new StringBuffer();
				for (String key : m.keySet()) {
					loadParams.append(",\\\"").append(key).append("\\\":\\\"").append(m.get(key)).append("\\\"");
				}
				text += "{" + (loadParams.length() > 0 ? loadParams.substring(1) : "") + "}";
			} else {
				text = property.getText();
			}

			if ("1".equals(property.attributeValue("type"))) {
				sb.append(",").append(name).append(":").append(text);
			} else {
				sb.append(",").append(name).append(":'").append(text).append("'");
			}
		}
		return pmap;
	}

	@Override
	public void doEvents(Element e, HtmlPage page) {
		List<Element> events = e.elements("event");
		String id = e.attributeValue("id");
		// Without an id there is no chart variable to bind to, so all events are skipped.
		if (id != null && !"".equals(id)) {
			for (Element event : events) {
				String name = event.attributeValue("name");
				// The event name must be non-empty; click becomes Click, so handler doClick is
				// registered in the ready script and defined in the page script.
				String upperName = String.valueOf(Character.toUpperCase(name.charAt(0))).concat(name.substring(1));

				page.getReadyJs().append(id).append(".on('").append(name).append("'").append(",do").append(upperName)
						.append(");\n");
				page.getJs().append("function ").append("do").append(upperName).append("(");
				Element parameters = event.element("parameters");
				if (parameters != null) {
					List ps = parameters.elements("parameter");
					int len = ps.size();
					for (int i = 0; i < len; i++) {
						if (i != 0)
							page.getJs().append(",");
						page.getJs().append(((Element) ps.get(i)).getText());
					}
				}
				// Parameter texts are joined with commas as the argument list; with no parameters
				// element the list is empty.
				page.getJs().append("){\n").append(event.elementText("script")).append("\n};\n");
			}
		}

	}

	@Override
	public void doWidgets(Element e, HtmlPage page) {
		AbstractView view;
		Integer seriesFlag = 0;
		List<Element> widgets = e.elements("widget");
		for (Element widget : widgets) {
			String type = widget.attributeValue("type");
			// Only the segment after the last dot is compared, so any type ending in series
			// counts.
			if (type.substring(type.lastIndexOf(".") + 1).equals("series")) {
				seriesFlag++;
			}
			view = ViewFactory.createView(type);
			if (view != null) {
				view.doHtml(widget, page);
			}
		}
		// With no series widget an empty series array is still written.
		if (seriesFlag == 0)
			page.getReadyJs().append("\n,series:[]");
	}

	/**
	 * Hook called after exp closes and before widgets; empty here, and overridden by BarView and
	 * LineView to add default axes.
	 */
	public void doAdditions(Element e, HtmlPage page) {

	}

	public String getDataType() {
		return datatype;
	}

}
