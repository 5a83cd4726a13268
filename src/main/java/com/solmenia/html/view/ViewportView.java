/*
 * Renders the root viewport element. When the page's temp map holds "containerurl", only the
 * events and child widgets are written, with no body tag. Otherwise they are wrapped in a body
 * whose overflow-x and overflow-y come from the element's properties and default to hidden, and a
 * printer object can be embedded. doEvents binds each event to the window in the ready JS.
 */
package com.solmenia.html.view;

import com.solmenia.html.HtmlPage;
import com.solmenia.html.web.WebViewController;

import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class ViewportView extends AbstractView {
	
	@Override
	public void doHtml(Element e, HtmlPage page) {
		// In both branches the events are written before the widgets.
		if(page.getTempMap().containsKey("containerurl")) {
			doEvents(e, page);
			this.doWidgets(e, page);
		}else {
			page.getHtml().append("<body style='");
			Map ps = getPropertys(e);
			// A given value is copied into the style unchanged; for example, overflowy "auto"
			// produces "overflow-y:auto;".
			if(ps.containsKey("overflowy")){
				page.getHtml().append("overflow-y:").append(ps.get("overflowy")).append(";");
			}else{
				page.getHtml().append("overflow-y:hidden;");
			}
			if(ps.containsKey("overflowx")){
				page.getHtml().append("overflow-x:").append(ps.get("overflowx")).append(";");
			}else{
				page.getHtml().append("overflow-x:hidden;");
			}
			page.getHtml().append("'>\n ");

			// The printer object is added only when enableprinter equals the string "true"; its
			// license is taken from WebViewController.
			if(ps.containsKey("enableprinter")&&ps.get("enableprinter").equals("true")){
				String objstr="<object id=\"ojatoolsPrinter\" license='"+WebViewController.getPrintLic()+"'  codebase=\"reportResource?op=emb&resource=print/finsPrinter.cab#version=8,7,5978\"  "+
						" classid=\"clsid:B43D3361-D075-4BE2-87FE-057188254255\" width=\"0\" height=\"0\">"+
						"<embed id=\"ejatoolsPrinter\" type=\"application/x-vnd.jatoolsPrinter\" "+
						" width=\"0\" height=\"0\"/></object>";
				page.getHtml().append(objstr);
			}
					
		
					
			doEvents(e, page);
			this.doWidgets(e, page);
			page.getHtml().append("</body>");
		}	
	}
	@Override
	public void doEvents(Element e, HtmlPage page) {
		@SuppressWarnings("unchecked")
		List<Element> events = e.elements("event");
		for(Element event : events) {
			String name = event.attributeValue("name");
			// For example, an event named resize with parameters e and d and script S produces
			// "$(window).on('resize',function(e,d){ S });" in the ready JS.
			page.getReadyJs().append("$(window).on('").append(name).append("',function(");
				
			
			Element parameters = event.element("parameters") ;
			// Without a parameters element, the handler is written with an empty parameter list.
			if(parameters != null) {
				@SuppressWarnings("unchecked")
				List<Element> ps = parameters.elements("parameter") ;
				int len = ps.size() ;
				for(int i = 0 ; i < len ; i++) {
					// A comma goes before every parameter except the first, so the list has no
					// leading or trailing comma.
					if(i != 0) {
						page.getReadyJs().append(",");
					}
					page.getReadyJs().append(ps.get(i).getText()) ;
				}
			}
			
			page.getReadyJs().append("){\n").append(event.elementText("script")).append("\n});\n");
		}
	}
}
