/*
 * Builds a complete page for a ui root element in a fixed order: resources, the element's dataset,
 * datasets shared from config/datasets.xml, child widgets, then load events. doAjaxHtml follows
 * the same order but leaves out the shared datasets.
 */
package com.solmenia.html.view;

import com.solmenia.html.HtmlPage;
import com.solmenia.html.utils.FileUtils;
import com.solmenia.html.view.data.ShareResorce;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class UiView extends AbstractView {

	@Override
	public void doHtml(Element e, HtmlPage page) {
		// The element needs a resource child, because doResorce and doInclude call methods on it
		// directly.
		doResorce(e.element("resource"), page);
		ViewFactory.createView("dataset").doHtml(e, page);
		doShare( page);
		this.doWidgets(e, page);
		doEvents(e, page);
	}
	public void doAjaxHtml(Element e, HtmlPage page) {
		doResorce(e.element("resource"), page);
		ViewFactory.createView("dataset").doHtml(e, page);
		this.doWidgets(e, page);
		doEvents(e, page);
	}
	private void doShare(HtmlPage page) {
		File file=null;
		// Any failure while reading or parsing the shared file is swallowed, so the page still
		// renders, only without the shared datasets.
		try{
			file=FileUtils.readFile("config/datasets.xml");
			ShareResorce sdataset = ViewFactory.createShareDataSet();
			Document doc_view = FileUtils.getDocument(file);
			Element roote=doc_view.getRootElement();
			// The shared file's includes are emitted only when its root has a resource child.
			if (roote.element("resource")!=null){doInclude(doc_view.getRootElement().element("resource"), page); }
			sdataset.doHtml(doc_view.getRootElement(), page);
		}catch(Exception ex){
			
		}
		
	}
	private void doResorce(Element reouce, HtmlPage page) {
		this.doInclude(reouce, page);
		// Style and script text are appended after the include tags, one block per call.
		page.getStyle().append(reouce.elementText("style")).append("\n\t");
		page.getJs().append(reouce.elementText("javascript")).append("\n\t");
	}
	@Override
	public void doEvents(Element e, HtmlPage page) {
		@SuppressWarnings("unchecked")
		List<Element> events = e.elements("event");
		for(Element event : events) {
			String name = event.attributeValue("name");
			// Only events named load are emitted, into the ready JS; other event names are ignored
			// here.
			if(name.equals("load")) {
				page.getReadyJs().append(event.elementText("script")).append("\n");
			}
		}
	}
	private void doInclude(Element reouce, HtmlPage page) {
		@SuppressWarnings("unchecked")
		List<Element> incs = reouce.elements("include");
		for (Element inc : incs) {
			// The type must equal "JavaScript" exactly; any other or absent type is written as a
			// stylesheet link.
			if("JavaScript".equals(inc.attributeValue("type"))) {
				page.getResoruce().append("<script src=\"").append(inc.getText()).append("\" type=\"text/javascript\"></script>\n\t");
			}else {
				page.getResoruce().append("<link rel=\"stylesheet\" href=\"").append(inc.getText()).append("\" />\n\t");
			}
		}
	}

}
