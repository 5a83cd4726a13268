/*
 * Renders a container widget whose `model` property selects how its content is produced. "static"
 * inlines another page definition: it adds that page's resources and datasets, then renders its
 * widgets while the page path temporarily points at the included file. "iframe", "ajax" and any
 * other value all emit a kitui div carrying the container's properties. The container URL is
 * placed in the page's temp map for the duration of rendering and removed afterwards.
 */
package com.solmenia.html.view;

import com.solmenia.html.HtmlPage;
import com.solmenia.html.utils.FileUtils;
import com.solmenia.html.view.data.DataSet;
import com.solmenia.html.view.data.PageSetOption;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class ContainerView extends AbstractView {
	/**
	 * Fragments of the opening tag; with id c1, type panel and name n they produce `<div id='c1'
	 * class='kitui-panel' name='n' `.
	 */
	final static String _INPUT_ID_ = "<div id='";
	final static String _CLASS_KITUI_ = "' class='kitui-";
	final static String _NAME_ = "' name='";

	@Override
	public void doHtml(Element e,HtmlPage page) {
		Map pram = getPropertys(e);
		
		page.getTempMap().put("containerurl", pram.get("url"));
		// A missing model becomes the string "null" through `String.valueOf`, and so takes the
		// default iframe branch.
		String type = String.valueOf(pram.get("model"));
		if (type.equals("static")) {
			doIncludeHtml(pram, page);
		} else if (type.equals("iframe")) {
			doIframeHtml(e, page);
		} else if (type.equals("ajax")) {
			doAjaxHtml(e, pram, page);
		} else {
			doIframeHtml(e, page);// 缺省为iframe
		}
		page.getTempMap().remove("containerurl");
	}

	/**
	 * Loads `<path>.page`. Read failures are swallowed and yield null; when the file exists, its
	 * modification time is recorded on any registered page set for that path.
	 */
	private Document getContainerDoc(String path) {
		File file = null;
		try {
			file = FileUtils.readFile(path +".page");
		} catch (Exception e) {
			//捕获即忽略

		}
		
		if (file != null) {
			long lastTime = file.lastModified();
			PageSetOption pageset = DataSet.dataSet.get(path);
			Document doc_view = FileUtils.getDocument(file);
			pageset = DataSet.dataSet.get(path);
			if (pageset != null) {
				pageset.setLastFileTime(lastTime);
			}
			return doc_view;
		}
		return null;
	}

	public void doIncludeHtml(Map pram, HtmlPage page) {
		// Included pages are resolved under "com/brasanor/"; a missing file aborts rendering with
		// a RuntimeException.
		String path = "com/brasanor/" + pram.get("url").toString();
		Document doc = getContainerDoc(path);
		if (doc == null) {
			throw new RuntimeException(path + ".page不存在！");
		}
		if (doc.getRootElement().element("resource") != null) {
			doResorce(doc.getRootElement().element("resource"),page);
		}
		((DataSet) ViewFactory.createView("dataset")).doDataSetHtml(doc.getRootElement(),
				page, pram.get("url").toString());
		String path1=page.getPath();
		// Nested widgets resolve datasets against `page.getPath()`, so the path points at the
		// included page while its widgets render and is restored before the events are written.
		page.setPath(path);
		doWidgets(doc.getRootElement(), page);
		page.setPath(path1);
		// Uses this class's `doEvents`, so only the included page's load scripts are added to the
		// ready code.
		doEvents(doc.getRootElement(), page);
	}

	public void doParentHtml(Map pram, HtmlPage page) {

	}

	public void doAjaxHtml(Element e, Map pram, HtmlPage page) {
		checkOnlyid(e, page);
		String id = e.attributeValue("id");
		String name = e.attributeValue("name");
		String type = e.attributeValue("type");
		page.getHtml().append(_INPUT_ID_).append(id).append(_CLASS_KITUI_).append(type)
				.append(_NAME_).append(name).append("' ");
		// Registers the id first so the declared JS variable exists before the ready script
		// assigns it.
		setInitWiggets(id, page);
		doProperty(e, page);
		page.getHtml().append("></div>");
		// Resolves to this class's `doEvents` override, so only "load" scripts are emitted and no
		// handlers are bound to the div.
		doEvents(e, page);
	}

	public void doIframeHtml(Element e, HtmlPage page) {
		doAjaxHtml(e, null,page);
	}

	private void doResorce(Element reouce, HtmlPage page) {
		// Include tags are added before the page's inline style and script text.
		doInclude(reouce, page);
		page.getStyle().append(reouce.elementText("style")).append("\n\t");
		page.getJs().append(reouce.elementText("javascript")).append("\n\t");
	}

	private void doInclude(Element reouce, HtmlPage page) {
		List<Element> incs = reouce.elements("include");
		for (Element inc : incs) {
			// Only the exact type "JavaScript" produces a script tag; every other include is
			// linked as a stylesheet.
			if ("JavaScript".equals(inc.attributeValue("type"))) {
				page.getResoruce().append("<script src=\"").append(inc.getText())
						.append("\" type=\"text/javascript\"></script>\n\t");
			} else {
				page.getResoruce().append("<link rel=\"stylesheet\" href=\"").append(inc.getText())
						.append("\" />\n\t");
			}
		}
	}

	@Override
	public void doEvents(Element e, HtmlPage page) {
		List<Element> events = e.elements("event");
		for (Element event : events) {
			String name = event.attributeValue("name");
			if (name.equals("load")) {
				page.getReadyJs().append(event.elementText("script")).append("\n");
			}
		}
	}

}
