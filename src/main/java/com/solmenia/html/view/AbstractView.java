/*
 * Base class for widget renderers that translate page-definition elements (dom4j Elements, or Maps
 * in the map-driven variants) into HTML and JavaScript appended to an HtmlPage. A subclass's
 * `doHtml` typically opens a tag, calls `doProperty` to write attributes and a `data-options`
 * string, calls `doEvents` to bind handlers, and then renders child widgets through `doWidgets`,
 * which looks up each child renderer in ViewFactory. `setDataoption` and the overloaded `doHtml`
 * variants are hooks that subclasses override. The page's temp map is shared state that holds
 * widget ids seen so far.
 */
package com.solmenia.html.view;

import com.solmenia.html.HtmlPage;
import com.solmenia.html.view.dynamic.DynamiColProperties;
import com.solmenia.html.view.dynamic.DynamicInData;
import com.brasanor.framework.support.IUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.dom4j.Element;

public abstract class AbstractView {
	/***
	 * 生成Html
	 * 
	 */
	public abstract void doHtml(Element e, HtmlPage page);
	
	/**
	 * Optional parameterized variant; the base implementation writes nothing, so a subclass must
	 * override it to take part in the parameterized `doWidgets`.
	 */
	public void doHtml(Element e, HtmlPage page,Map param){
		
	}
	
	public StringBuffer doHtml(Map e, HtmlPage page){
		return null;
		
	}

	/**
	 * 往模板上写构件
	 * 
	 * @param e
	 * @param page
	 */
	public void doWidgets(Element e, HtmlPage page) {
		// Each `widget` child is rendered by the view registered for its `type` attribute; unknown
		// types fall back to the "customObj" view.
		List<Element> widgets = e.elements("widget");
		for (Element widget : widgets) {
			AbstractView view = ViewFactory.createView(widget.attributeValue("type"));
			if(view!=null){
				view.doHtml(widget, page);
			}else{
				view = ViewFactory.createView("customObj");//自定义标签库的类型
				view.doHtml(widget,page);
			}
			
		}
	}
	
	/**
	 * 往模板上写构件
	 * 
	 * @param e
	 * @param page
	 */
	public void doWidgets(Element e, HtmlPage page,Map param) {
		// Unlike the unparameterized overload, there is no "customObj" fallback here, so a widget
		// whose type has no registered view is skipped.
		List<Element> widgets = e.elements("widget");
		for (Element widget : widgets) {
			AbstractView view = ViewFactory.createView(widget.attributeValue("type"));
			if(view!=null){
				view.doHtml(widget, page,param);
			}
			
		}
	}

	/**
	 * Uses the page's temp map as a set of ids already rendered. A repeated id is not rejected; it
	 * emits a browser alert naming the id. Null or empty ids are ignored.
	 */
	public void checkOnlyid(Element widget, HtmlPage page) {
		String id = widget.attributeValue("id");
		if (id != null && !id.equals("")) {
			if (page.getTempMap().containsKey(id)) {
				page.getInitJs()
						.append("alert('控件ID重复定义，ID为【").append(id).append("】');\n");
			} else {
				page.getTempMap().put(id, null);
			}
		}
	}
	
	public void checkOnlyid(Map widget, HtmlPage page) {
		String id =  widget.get("id") == null ? null : widget.get("id").toString();
		if (id != null && !id.equals("")) {
			if (page.getTempMap().containsKey(id)) {
				page.getInitJs()
						.append("alert('控件ID重复定义，ID为【").append(id).append("】');\n");
			} else {
				page.getTempMap().put(id, null);
			}
		}
	}

	/**
	 * Declares a global JS variable named after the widget and records the id in `window.cvars`
	 * during init. The ready script then binds the variable to `kitui.get(id)`, so the variable is
	 * null until the ready phase runs.
	 */
	public void setInitWiggets(String id, HtmlPage page) {
		page.getInitJs().append("var ").append(id).append(" = null;");
		page.getInitJs().append("if(!window.cvars) window.cvars=[]; window.cvars.push('"+id+"');\n");
		page.getReadyJs().append(id).append(" = kitui.get('").append(id).append("');\n");
	}


	/**
	 * Appends a `,key:value` fragment for one property. A DynamiColProperties value is written
	 * only when it is an option: type 1 is written raw (for `loadParams`, double quotes become
	 * single quotes) and other types are quoted. For a plain value, "" is skipped and the strings
	 * "true"/"false" are written raw. Integer-parseable text such as "42" gives `,key:42`, while
	 * "1.5" or "abc" gives `,key:'1.5'`. A Boolean object is not equal to the string "true", so it
	 * ends up quoted.
	 */
	public void doProperty(Object ov,String key,StringBuffer sb){
		if(ov==null){
			return ;
		}
		if(ov instanceof DynamiColProperties){
			DynamiColProperties colp=(DynamiColProperties)ov;
			String v=colp.getValue();
			if(colp.isOption()){
				//为option值
				if(colp.getType()==1){//值
					if(key.equals("loadParams")){//如果为loadParams参数的话过滤其中的”号
						v=v.replaceAll("\"","'");
					}
					sb.append(",").append( key).append(":").append( v);
				}else{//String
					sb.append(",").append( key).append(":'").append( v).append("'");
				}
			}
		}else{
			Object v=ov;
			if(!"".equals(v)){
				if(v.equals("true") || v.equals("false")){
					sb.append(",").append( key).append(":").append(v);
				}else{
					try{
						Integer.valueOf(v.toString());
						sb.append(",").append( key).append(":").append( v);
					}catch(Exception e){
						sb.append(",").append( key).append(":'").append( v).append("'");
					}
				}
			}
		}
		
	}
	public String getProperty(Object ov){
		if(ov instanceof DynamiColProperties){
			DynamiColProperties colp=(DynamiColProperties)ov;
			return colp.getValue();
		}
		return ov.toString();
	}
	

	/**
	 * Collects every `property` child into the returned name-to-text map. Properties marked
	 * option="true" go into the `data-options` string, which starts with the element's name; type
	 * 1 is raw and other types are quoted. All others are written directly as HTML attributes on
	 * the tag currently being opened.
	 */
	public Map doProperty(Element e, HtmlPage page) {
		Map pmap=new HashMap();
		List<Element> propertys = e.elements("property");
		StringBuffer dataoption = new StringBuffer();
		dataoption.append("name:'").append(e.attributeValue("name")).append("'");
		for (Element property : propertys) {
			String name = property.attributeValue("name");
			pmap.put(name, property.getText());
			if ("true".equals(property.attributeValue("option")) ) {
				//为option值
				String pv=property.getText();
				if("1".equals(property.attributeValue("type"))){
					if(name.equals("loadParams")){//如果为loadParams参数的话过滤其中的”号
						pv=pv.replaceAll("\"","'");
					}
					dataoption.append(",").append( name).append(":").append( pv);
				}else{
					dataoption.append(",").append( name).append(":'").append( pv).append("'");
				}
			}else{
				page.getHtml().append(" ").append(name).append("='").append(property.getText())
				.append("'");
			}
		}
		if (dataoption != null) {
			// The hook runs before `data-options` is written, so a subclass can still append
			// entries to the buffer.
			setDataoption(pmap, dataoption,e,page);
			page.getHtml().append(" data-options=\"").append(dataoption).append("\"");
		}
		return pmap;

	}
	
	/**
	 * Same map as `doProperty(Element, HtmlPage)` but writes nothing to the page.
	 */
	public Map getPropertys(Element e) {
		Map pmap=new HashMap();
		List<Element> propertys = e.elements("property");
		for (Element property : propertys) {
			String name = property.attributeValue("name");
			pmap.put(name, property.getText());
		}
		return pmap;

	}

	/**
	 * Extension hook invoked by `doProperty` with the collected property map and the
	 * `data-options` buffer; the base implementation adds nothing.
	 */
	public void setDataoption(Map pmap, StringBuffer sb,Element e,HtmlPage page) {
		return;
	}

	public void doEvents(Element e, HtmlPage page) {
		List<Element> events = e.elements("event");
		String id = e.attributeValue("id");
		// Handlers are bound through `kitui.get(id)`, so without an id no events are bound.
		if(id == null || "".equals(id)){
			return ;
		}
		for (Element event : events) {
			String name = event.attributeValue("name");
			page.getReadyJs().append("kitui.get('").append(id).append("').on('").append(name)
					.append("',function(");
			Element parameters = event.element("parameters");
			if (parameters != null) {
				@SuppressWarnings("unchecked")
				List<Element> ps = parameters.elements("parameter");
				// Handler parameters come from `parameters/parameter` texts joined by commas, e.g.
				// "e" and "data" give `function(e,data)`.
				for (int i = 0, len = ps.size(); i < len; i++) {
					if (i != 0)
						page.getReadyJs().append(",");
					Element element = ps.get(i);
					page.getReadyJs().append(element.getText());
				}
			}
			page.getReadyJs().append("){\n").append(event.elementText("script")).append("\n});\n");
		}
	}
	/**
	 * Map form: the "event" entry maps event names to script bodies, and every handler receives a
	 * single argument `e`.
	 */
	public void doEvents(Map e, HtmlPage page) {
		if(!e.containsKey("event")){
			return ;
		}
		Map events = (Map)e.get("event");
		String id = (String)e.get("id");
		if("".equals(id)){
			return ;
		}
		Set<String> keys=events.keySet();
		for (String name:keys) {
			page.getReadyJs().append("kitui.get('").append(id).append("').on('").append(name)
					.append("',function(e");
			page.getReadyJs().append("){\n").append(events.get(name).toString()).append("\n});\n");
		}
	}
	/**
	 * 构建动态参数列表
	 * @param e
	 * @param page
	 * @return
	 */
	public DynamicInData initDynamicInData(Element e,HtmlPage page,Map p){
		// Collects what a dynamic data request needs: widget id and type, the page path taken from
		// the request's "path" parameter, and the Shiro user when logged in.
		DynamicInData in=new DynamicInData();
		in.setWidgetId(e.attributeValue("id"));
		in.setWidgetType(e.attributeValue("type"));
		in.setPagepath(page.getRequestparameter().get("path").toString());
		
		Subject subject = SecurityUtils.getSubject();
		if(subject!=null && subject.getPrincipal()!=null){
			IUser user=(IUser) subject.getPrincipal();
			in.setUser(user);
		}
		if(p!=null){
			//把参数放入dynamicParams
			in.getParameter().putAll(p);
		}
		
		//把Request的参数列表放入dynamicParams
		in.getParameter().putAll(page.getRequestparameter());
		return in;
	}
}
