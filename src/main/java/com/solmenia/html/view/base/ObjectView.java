/*
 * Writes an HTML element whose tag is taken from the type attribute. It copies the other XML
 * attributes, turns property children into attributes and turns a param property into nested param
 * tags. doHtml calls doProperty while the start tag is still open and doParmas after it is closed;
 * that order decides where each part lands.
 */
package com.solmenia.html.view.base;

import com.solmenia.html.HtmlPage;
import com.solmenia.html.utils.XMLUtils;
import com.solmenia.html.view.AbstractView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 
 * 类名称：ObjectView   
 * 类描述：   自定义对象页面对象
 *
 */
public class ObjectView extends AbstractView{
	

	public static final  String view_param = "param";
	
	public void doHtml( Element e, HtmlPage page){
		checkOnlyid(e,page);
		String type = e.attributeValue("type");
		page.getHtml().append("\n\t<").append(type);
		List<Attribute> attributes = e.attributes();
		for(Attribute attributy:attributes){
			String name = attributy.getName();
			// type names the tag, so it is not repeated as an attribute.
			if(name.equals("type"))continue;
			page.getHtml().append(" "+name+"='"+attributy.getText()+"' ");
		}
		doProperty(e, page);
		page.getHtml().append(" >\n");
		doParmas(e, page);
		page.getHtml().append("\t").append("</").append(type).append(">");
		
	}

	public Map doProperty( Element e, HtmlPage page){
		Map<String,Object> pmap = new HashMap<String,Object>();
		List<Element> propertys = e.elements("property");
		StringBuffer dataoption = new StringBuffer();
		for(Element property : propertys){
			String name = property.attributeValue("name");
			pmap.put(name, property.getText());
			// param is still recorded in the map, but doParmas renders it as child tags rather
			// than an attribute.
			if(name.equals("param"))continue;
			if("1".equals(property.attributeValue("type"))){
				dataoption.append(" ").append(name).append("=").append(property.getText());
			}else{
			    dataoption.append(" ").append(name).append("='").append(property.getText()).append("'");
			}
		}
		// Each entry starts with a space, and the first one is dropped because the attribute loop
		// already ends with a space. type 1 writes name=value unquoted.
		if(dataoption.length()>1){
			page.getHtml().append(dataoption.substring(1));
		}
		
		return pmap;
	}
	
	public void doParmas( Element e, HtmlPage page){
		List<Element> propertys = e.elements("property");
		for(Element property:propertys){
			String name = property.attributeValue("name");
			if(name.equals("param")){
				// The param text is parsed as JSON and each key becomes one tag, so {"k":"v"}
				// gives <param name='k' value='v' />.
				Map<String,Object> jsonMap = XMLUtils.jsonToMap(property.getText());
				for(String key:jsonMap.keySet()){
					page.getHtml().append("\t\t").append("<param ").append("name='").append(key).append("' value='").append(jsonMap.get(key)).append("' ").append("/>\n");
				}
			}
		}
	}
}
