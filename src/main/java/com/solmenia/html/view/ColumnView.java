/*
 * Renders one table column as a div whose properties and events are written onto its opening tag.
 * A nested `group` element turns the column into a parent of sub-columns, rendered recursively
 * through the parameterized `doWidgets`. Otherwise the column writes its header text and, when
 * cell editing is enabled, an edit widget. For columns of type `dictcolumn`, `setDataoption` loads
 * the named dataset at render time and emits a JS id-to-text lookup map that the column references
 * through `dictData`.
 */
package com.solmenia.html.view;

import com.alibaba.fastjson.JSONObject;
import com.solmenia.html.HtmlPage;
import com.solmenia.html.utils.DataSupport;
import com.solmenia.html.utils.XMLUtils;
import com.solmenia.html.view.data.DataOption;
import com.solmenia.html.view.data.DataSet;
import com.solmenia.html.view.data.DataSetOption;
import com.solmenia.html.view.data.PageSetOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 表格列构件，支持通过group元素嵌套定义子列
 */
public class ColumnView  extends AbstractView {

	@Override
	public void doHtml(Element e,HtmlPage page) {
		doHtml(e, page,null);
	}
	

	@Override
	public void doHtml(Element e,HtmlPage page,Map param) {
		String id = e.attributeValue("id");
		page.getHtml().append("\n\t<div id='").append(id).append("' ");
		Map map=doProperty(e, page);
		// Must run before the tag is closed, because this class's `doEvents` writes handler
		// attributes into the opening tag.
		doEvents(e, page);
		page.getHtml().append(">");

		Element group = e.element("group");
		if (group != null) {
			page.getHtml().append("<div property='columns'>");
			// The caller's `param`, which carries grid settings such as allowCellEdit, is passed
			// down so that nested columns see the same settings.
			doWidgets(group, page,param);
			page.getHtml().append("</div>\n");
		}else{
			if(map.get("header")!=null){
				page.getHtml().append(map.get("header"));
			}
			// The `edit` child is rendered only when the grid passed allowCellEdit with a value
			// that parses as true.
			if(param!=null && param.containsKey("allowCellEdit") && Boolean.valueOf(param.get("allowCellEdit").toString())){
				Element widget = e.element("edit");
				if(widget!=null){
					AbstractView view = ViewFactory.createView(widget.attributeValue("type"));
					if(view!=null){
						view.doHtml(widget, page);
					}
				}
			}
		}

		page.getHtml().append("</div>");
	}
	
	/**
	 * Active only for `dictcolumn` with a non-empty `loadDataset`. If the dataset cannot be
	 * resolved, the variable holds an object with code -1 and an empty data array.
	 */
	public void setDataoption(Map pmap, StringBuffer sb,Element e,HtmlPage page) {
		if (pmap.containsKey("type") && pmap.get("type").equals("dictcolumn") && pmap.containsKey("loadDataset") && !pmap.get("loadDataset").equals("")){
			DataOption dataoption=this.getDataOption(pmap.get("loadDataset").toString(),page);
			String id=e.attributeValue("id");	
			sb.append(",dictData:'").append(id).append("_dictMapData'");
			if(dataoption==null){
				page.getInitJs().append("var ").append(e.attributeValue("id")).append("_dictMapData = {code:-1,msg:'"+pmap.get("loadDataset")+"数据集未定义！',data:[]};\n");				
			}else{
				Map m=new HashMap();
				if(pmap.containsKey("loadParams")){
					m=XMLUtils.jsonToMap(pmap.get("loadParams").toString());
				}
				// Request parameters are added after `loadParams`, so they override same-named
				// keys from it.
				m.putAll(page.getRequestparameter());
				Map rmap=DataSupport.doData(dataoption, m);
				
				List list=(List)rmap.get("data");
				int len=list.size();
				String idField="id";
				if(pmap.containsKey("idField")){ 
					idField=pmap.get("idField").toString();
				}
				String textField="text";
				if(pmap.containsKey("textField")){
					textField=pmap.get("textField").toString();
				}
				Map dicData=new HashMap();
				// Rows become a map from idField to textField (defaults "id" and "text"). For
				// example, rows {id:1,text:'A'} and {id:2} give {"1":"A","2":""}. Rows without an
				// id are skipped, and a repeated id keeps the last row's text.
				for(int i=0;i<len;i++){
					Map dMap=(Map)list.get(i);
					Object key=dMap.get(idField);
					if(key!=null){
						Object value=dMap.get(textField);
						dicData.put(key.toString(), value==null?"":value.toString());
					}
				}
				rmap.put("data", dicData);
				page.getInitJs().append("var ").append(e.attributeValue("id")).append("_dictMapData =").append(JSONObject.toJSONString(rmap)).append(";\n");				
			}
		}
	}
	
	private DataOption getDataOption(String loadDataset,HtmlPage page){
   		// `loadDataset` has the form "pageset.dataset"; a name without a dot never matches and
   		// yields null. The current page's datasets are searched first, then the shared
   		// "config/datasets" definitions.
   		String names[]=loadDataset.split("\\.");
   		PageSetOption pageset=DataSet.dataSet.get(page.getPath());
   		if(pageset!=null && names.length > 1 && pageset.getPagesets().containsKey(names[0])){
   			DataSetOption dataSetOption=pageset.getPagesets().get(names[0]);
   			if(dataSetOption.getDatasets().containsKey(names[1])){
   				return dataSetOption.getDatasets().get(names[1]);
   			}
   		}
   		pageset=DataSet.dataSet.get("config/datasets");
   		if(pageset!=null && names.length > 1 && pageset.getPagesets().containsKey(names[0])){
   			DataSetOption dataSetOption=pageset.getPagesets().get(names[0]);
   			if(dataSetOption.getDatasets().containsKey(names[1])){
   				return dataSetOption.getDatasets().get(names[1]);
   			}
   		}
   		return null;
   	
   	} 
	@Override
	public void doEvents(Element e, HtmlPage page) {
		List<Element> events = e.elements("event");
		String id = e.attributeValue("id");
		if(id==null || "".equals(id)){
			return ;
		}
		for (Element event : events) {
			String name = event.attributeValue("name");
			String fuctionname=id+"_"+name;
			page.getHtml().append(" ").append(name).append("='").append(fuctionname).append("' ");
			page.getJs().append("\n function ").append(fuctionname).append("(){\n").append(event.elementText("script")).append("\n}\n"); 
		}
	}

}
