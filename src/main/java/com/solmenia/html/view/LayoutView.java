/*
 * Handles properties for layout tags. Each property child with option='true' joins one
 * data-options attribute, with type '1' values unquoted and others in single quotes; every other
 * property becomes a plain HTML attribute. All names and texts are also returned in a map, so
 * width 100 plus option region north gives width='100' data-options="region:'north'".
 */
package com.solmenia.html.view;

import com.solmenia.html.HtmlPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * @description: 布局标签实体
 */
public abstract class LayoutView extends AbstractView {
   
    @Override
    public Map doProperty(Element e, HtmlPage page) {
        List<Element> propertys = e.elements("property");
        StringBuffer dataoption = null;
        Map pmap = new HashMap();
        for (Element property : propertys) {
            String name = property.attributeValue("name");
            if ("true".equals(property.attributeValue("option"))) {
                if (dataoption == null)
                    dataoption = new StringBuffer();
                if ("1".equals(property.attributeValue("type")))
                    dataoption.append(",").append(name).append(":").append(property.getText());
                else
                    dataoption.append(",").append(name).append(":'").append(property.getText()).append("'");
            } else {
                page.getHtml().append(" ").append(name).append("='").append(property.getText()).append("'");
            }
            pmap.put(name, property.getText());
        }
        if (dataoption != null)
            page.getHtml().append(" data-options=\"").append(dataoption.substring(1)).append("\"");
        return pmap;
    }
}
