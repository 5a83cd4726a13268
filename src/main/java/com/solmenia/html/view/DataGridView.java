/*
 * Renders a datagrid widget as a kitui-datagrid div inside a kitui-fit div. It works either from
 * the XML element's own properties, group columns and events, or from column data returned by a
 * DynamicSupport bean named by the dynamicClass property. The dynamic path builds nested column
 * divs for two-level headers and, when allowCellEdit is on, embeds editor widgets built by
 * ViewFactory. Dictionary columns have their lookup data fetched at render time and written into
 * the page's init script.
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
import com.solmenia.html.view.dynamic.DynamicOutData;
import com.solmenia.html.view.dynamic.DynamicSupport;
import com.solmenia.modules.core.spring.ServiceLocator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;
import org.springframework.web.util.JavaScriptUtils;

/**
 * @description: 数据列表试图类
 */
public class DataGridView extends AbstractView {
	static Logger logger = LogManager.getLogger(DataGridView.class.getName());

	@SuppressWarnings("unchecked")
	@Override
	public void doHtml(Element e,HtmlPage page) {
		this.checkOnlyid(e, page);
		String id = e.attributeValue("id");
		Map map = getPropertys(e) ;
		Object dynamicClass = map.get("dynamicClass") ; 
		// A non-empty dynamicClass switches to the dynamic path, and the grid id then comes from
		// the bean's main data instead of the element.
		if(dynamicClass != null && !"".equals(dynamicClass)){
			//动态数据列表
			try{
				Map p = null ;
				if(map.containsKey("dynamicParam")){
					p = XMLUtils.jsonToMap(map.get("dynamicParam").toString()) ;
				} 
				DynamicSupport support = (DynamicSupport) ServiceLocator.getInstance().getBean(Class.forName(dynamicClass.toString())) ;
				DynamicOutData outdata = support.queryDynamic(this.initDynamicInData(e, page, p)) ;
				id = outdata.getMainData().get("id").toString() ;
				page.getHtml().append("\n<div class=\"kitui-fit\" ><div id='").append(id).append("' class=\"kitui-datagrid\" ") ;
				this.setInitWiggets(id, page);
				doDynamicHtml(outdata,page);
				page.getHtml().append("</div>");
			}catch (ClassNotFoundException e1) {
				throw new RuntimeException(dynamicClass+"类不存在，请创建！") ; 
			}catch(Exception e1){
				logger.error("动态Grid服务类【"+dynamicClass+"】异常",e1) ; 
				page.getInitJs().append(" alert('动态Grid服务类【"+dynamicClass+"】异常："+JavaScriptUtils.javaScriptEscape(e1.getMessage())+"') ; \n") ; 
			}
		}else{
			page.getHtml().append("\n<div class=\"kitui-fit\" ><div id='").append(id).append("' class=\"kitui-datagrid\" ") ; 
			this.setInitWiggets(id, page);
			Map p = this.doProperty(e, page);
			page.getHtml().append("><div property='columns'>") ;
			//处理子组件
			this.doWidgets(e.element("group"), page, p);
			page.getHtml().append("</div>") ;
			//处理事件
			this.doEvents(e, page);
			
		}
		// Closes the grid div and the outer kitui-fit div; each branch has already closed its
		// columns div.
		page.getHtml().append("</div></div>\n") ;
	}
	
	/**
	 * Adds the page path as gridpath and a style string whose width and height default to 100%.
	 * For example, width '500px' with no height gives ",style:'width:500px;height:100%;'".
	 */
	@Override
	public void setDataoption(Map pmap , StringBuffer sb,Element e , HtmlPage page) {
		sb.append(",gridpath:'").append(page.getPath()).append("'") ; 
		sb.append(",style:'") ; 
		if(pmap.containsKey("width")){
			sb.append("width:").append(pmap.get("width")).append(";");
		}else{
			sb.append("width:100%;") ; 
		} 
		if(pmap.containsKey("height")){
			sb.append("height:").append(pmap.get("height")).append(";");
		}else{
			sb.append("height:100%;") ; 
		}
		sb.append("'");
	}
	
	//设置动态列表html
	@SuppressWarnings("unchecked")
	private void doDynamicHtml(DynamicOutData outdata,HtmlPage page){
		Map<String,Object> main = outdata.getMainData() ;
		Set<String> mkey = main.keySet() ;
		// Width and height keys are skipped below, so this fixed full-size style is the only one.
		// The event key is left to doEvents.
		StringBuffer dataoption = new StringBuffer("style:'height:100%;width:100%'");
		for(String key : mkey){
			if(!key.equals("event")){
				if(key.equals("width") || key.equals("height"))continue ;
				this.doProperty(main.get(key), key, dataoption);
			}
		}
		page.getHtml().append(" data-options=\"").append(dataoption).append("\" > <div property='columns'>") ;
		//处理动态属性
		this.doDynamicPropertysHtml(outdata.getColDatas(), page,outdata) ; 
		this.doEvents(main, page) ;
	}

	/**
	 * Writes one div per column map and recurses on a child list to build grouped headers. The
	 * event, edit and child keys are not written as options, and the dictcolumn lookup is added
	 * through the three-argument setDataoption.
	 */
	@SuppressWarnings("unchecked")
	private void doDynamicPropertysHtml(List<Map<String,Object>> ld,HtmlPage page,DynamicOutData outdata){
		int len = ld.size() ;
		for(int i =0 ; i < len ; i++){
			Map<String,Object> main = ld.get(i) ;
			page.getHtml().append("<div id='").append(main.get("id")).append("' ") ;
			StringBuffer dataoption = new StringBuffer() ;
			Set<String> mkey = main.keySet() ;
			for(String key : mkey){
				if(!(key.equals("event") || key.equals("edit") || "child".equals(key))){
					this.doProperty(main.get(key), key, dataoption);
				}
			}
			this.setDataoption(main, dataoption, page) ;
			// substring(1) drops the first character, which is the comma in front of the first
			// option.
			page.getHtml().append(" data-options=\"").append(dataoption.substring(1)).append("\" >") ; 
			if(main.get("child") != null){
				page.getHtml().append("<div property='columns'>");
				//是双重表头
				doDynamicPropertysHtml((List<Map<String, Object>>) main.get("child"), page, outdata);
				page.getHtml().append("</div>");
			}else if(outdata.getMainData().containsKey("allowCellEdit") && Boolean.valueOf(this.getProperty(outdata.getMainData().get("allowCellEdit")))){
				//处理单元格可编辑
				Map widget = (Map) main.get("edit") ; 
				// When allowCellEdit is true for the grid, a leaf column's edit map names the
				// editor widget type. That map is flagged with is_grid_type, and its markup is
				// placed inside the column div.
				if(widget != null){
					AbstractView view = ViewFactory.createView(this.getProperty(widget.get("type")));
					if(view != null){
						widget.put("is_grid_type", true) ; 
						page.getHtml().append(view.doHtml(widget, page));
					}
				}
			} 
			page.getHtml().append("</div>");
		}

	}
	/**
	 * Only dictcolumn columns with a non-blank loadDataset are handled. Their dataset rows are
	 * fetched now and turned into a variable named <id>_dictMapData in the init script, which the
	 * column references through its dictData option.
	 */
	public void setDataoption(Map pmap , StringBuffer sb, HtmlPage page) {
	
		if(pmap.containsKey("type") && this.getProperty(pmap.get("type")).equals("dictcolumn")){
			if(pmap.containsKey("loadDataset") && !this.getProperty(pmap.get("loadDataset")).equals("")){
				DataOption dataoption = this.getDataOption(this.getProperty(pmap.get("loadDataset")).toString(),page);
				String id = pmap.get("id").toString() ;
				sb.append(",dictData:'").append(id).append("_dictMapData'") ;
				// An unknown dataset still defines the variable, with code -1, a message and an
				// empty data list.
				if(dataoption == null){
					//dataset未找到
					page.getInitJs().append("var ")
					.append(id).append("_dictMapData = {code:-1,msg:'")
					.append(pmap.get("loadDataset")).append("数据集未定义！',data:[]};\n") ; 
				}else{
					Map m = new HashMap() ; 
					if(pmap.containsKey("loadParams")){
						m = XMLUtils.jsonToMap(this.getProperty(pmap.get("loadParams"))) ; 
					}
					// Request parameters are added after loadParams, so a request value overrides
					// a loadParams entry with the same key.
					m.putAll(page.getRequestparameter()) ;
					Map rmap = DataSupport.doData(dataoption, m) ;
					List list = (List) rmap.get("data") ;
					int len = list.size() ;
					String idField = "id";
					if(pmap.containsKey("idField")){
						idField = this.getProperty(pmap.get("idField"));
					}
					String textField = "text";
					if(pmap.containsKey("textField")){
						textField = this.getProperty(pmap.get("textField"));
					} ; 
					Map dicData = new HashMap() ; 
					// Rows become a map from the idField value to the textField text. Rows without
					// an id are dropped, a missing text becomes an empty string, and a repeated id
					// keeps the last row, so rows {id:1,text:'A'} and {id:2} give
					// {"1":"A","2":""}.
					for(int i = 0 ; i < len ; i ++){
						Map dMap = (Map) list.get(i) ;
						Object key = dMap.get(idField) ;
						if(key != null){
							Object value = dMap.get(textField) ;
							dicData.put(key.toString(), value ==null ? "" : value.toString()) ; 
						}
					}
					rmap.put("data", dicData) ; 
					page.getInitJs().append("var ")
					.append(id).append("_dictMapData =")
					.append(JSONObject.toJSONString(rmap)).append(";\n") ; 
				}
				
			}
		}
		
	}
	/**
	 * loadDataset must contain a dot, as in 'user.list': the first two dot-separated parts name
	 * the page set and the dataset. The lookup tries the current page's datasets, then
	 * config/datasets, and returns null when neither has it.
	 */
	private DataOption getDataOption(String loadDataset, HtmlPage page) {
		// 首先先从指定的page页面中获取dataset
		String[] names = loadDataset.split("\\.");
		PageSetOption pageset = DataSet.dataSet.get(page.getPath());
		if (pageset != null && pageset.getPagesets().containsKey(names[0])) {
			DataSetOption dataSetOption = pageset.getPagesets().get(names[0]);
			if (dataSetOption.getDatasets().containsKey(names[1])) {
				return dataSetOption.getDatasets().get(names[1]);
			}
		}

		// 没有找到，则检查从默认config/datasets .xml中读取并返回
		pageset = DataSet.dataSet.get("config/datasets");
		if (pageset != null && pageset.getPagesets().containsKey(names[0])) {
			DataSetOption dataSetOption = pageset.getPagesets().get(names[0]);
			if (dataSetOption.getDatasets().containsKey(names[1])) {
				return dataSetOption.getDatasets().get(names[1]);
			}
		}
		return null;
	}
}
