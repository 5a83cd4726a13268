/*
 * Renders a context-menu XML element as a kitui-styled ul list. doHtml writes the list tag,
 * copying every attribute except type, and hands each widget child to doMenu, which writes one li
 * item per menu entry plus an optional separator item.
 */
package com.solmenia.html.view;

import com.solmenia.html.HtmlPage;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;

public class ContextMenuView extends AbstractView {
	public void doHtml(Element e, HtmlPage page) {
		this.checkOnlyid(e, page);
		// The type attribute becomes part of the CSS class, so type 'menu' gives class
		// 'kitui-menu'; that is why it is skipped when the remaining attributes are copied.
		page.getHtml().append("\n<ul  class='kitui-"+e.attributeValue("type")+"'");
		List<Attribute> attributes = e.attributes();
		for(Attribute attributy : attributes){
			String name = attributy.getName() ;
			if(!name.equals("type"))
				page.getHtml().append(" " + name + "='" + attributy.getText() + "' ");
		}
		page.getHtml().append(" >\n");
		List<Element> menus = e.elements("widget");
		for(Element menu : menus){
			doMenu(menu, page);
		}
		page.getHtml().append("</ul>\n\n");
	}
	
	
	public void doMenu(Element e , HtmlPage page){
		checkOnlyid(e,page);
		String value = "";
		page.getHtml().append("\t<li ").append(" id='" + e.attributeValue("id") + "' ").append(" name='" + e.attributeValue("name") + "' ");
		List<Element> elements = e.elements();
		StringBuffer options = new StringBuffer();
		boolean isseparator = false ; 
		for(Element property : elements){
			String name = property.attributeValue("name");
			// Each child is keyed by its name attribute: text becomes the item label, separator
			// 'true' adds a separator li after the item, and children with option='true' join
			// data-options.
			if(name.equals("text")){
				value = property.getText() ;
			}else if(name.equals("separator")){
				if(property.getText().equals("true")){
					isseparator = true ; 
				}
			}else{
				if("true".equals(property.attributeValue("option"))){
					if("1".equals(property.attributeValue("type")))
						options.append(",").append(name).append(":").append(property.getText());
					else
						options.append(",").append(name).append(":'").append(property.getText()).append("'");
				} 
			
			}
		}
		if(!StringUtils.isBlank(options.toString()))
			page.getHtml().append("data-options=\""+options.toString().substring(1)+"\"");
		
		page.getHtml().append(" >"+value+"</li>\n") ; 
		if(isseparator){
			page.getHtml().append("<li class=\"separator\"></li>"); 
		}
		
	}
}
