/*
 * Parses the dataContext element of a page's XML configuration into a tree of dataSet name to
 * action name to DataOption. It publishes that tree in the shared static dataSet map under a key
 * built from the page path. It also emits JavaScript that creates one client DataStore per action,
 * carrying the action's properties and event handler functions. At request time doData finds the
 * same tree by path, dataset and action, routes the data source, and dispatches to SQL, Java,
 * transaction-code or call handling. It can then reshape tree data, log timing and add column keys
 * for chart requests.
 */
package com.solmenia.html.view.data;

import com.solmenia.common.log.LogInfoManage;
import com.solmenia.common.log.entity.LogEntity;
import com.solmenia.html.Application;
import com.solmenia.html.HtmlPage;
import com.solmenia.html.utils.DataSupport;
import com.solmenia.html.utils.WebUtils;
import com.solmenia.html.utils.XMLUtils;
import com.solmenia.html.view.AbstractView;
import com.solmenia.jdbc.DataSourceRoute;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Element;

public class DataSet extends AbstractView {

	/**
	 * 存放数据源的配置信息
	 * key是路径名，value是路径下的组件对象组，配置加载完成后才放入
	 */
	public static Map<String, PageSetOption> dataSet = new ConcurrentHashMap<String, PageSetOption>();
	/**
	 * Name of the child element holding the dataSet definitions; ShareResorce reads the same
	 * element.
	 */
	public static final String DATACONTEXT = "dataContext";

	/**
	 * Passing null makes doDataSetHtml take the page path from the request's "path" parameter.
	 */
	public void doHtml(Element e, HtmlPage page) {
		doDataSetHtml(e, page, null);
	}

	/**
	 * @param e
	 * @param page
	 * @param pagepath
	 */
	@SuppressWarnings("unchecked")
	public void doDataSetHtml(Element e, HtmlPage page, String pagepath) {
		// 把dataContext配置里面的数据加载入全局内存,每次都重新加载
		List<Element> dsets = e.element(DATACONTEXT).elements("dataSet");
		int len = dsets.size();
		if (pagepath == null) {
			// A caller that passes no pagepath relies on the request carrying a path parameter,
			// since its value is dereferenced directly.
			pagepath = page.getRequestparameter().get("path").toString();
		}
		// doData adds this same prefix to the request's path, so the two must stay identical for
		// lookups to find this entry.
		String path = "com/brasanor/" + pagepath;
		// A fresh tree is built on every call and published only at the end, so an earlier
		// registration for this path is replaced whole, not merged.
		PageSetOption pageset = new PageSetOption();
		String actionname = "";
		for (int i = 0; i < len; i++) {
			Element set = dsets.get(i);
			String setname = set.attributeValue("name");
			DataSetOption dataset = new DataSetOption();
			// A repeated dataSet name replaces the earlier entry in the map, while the JavaScript
			// declares the variable again.
			pageset.getPagesets().put(setname, dataset);
			page.getInitJs().append("var ").append(setname).append(" = {};\n");
			// 在actions节点下添加各个action
			List<Element> actions = set.elements("action");
			int alen = actions.size();
			for (int j = 0; j < alen; j++) {
				// Writes "setname." so that the next append completes an assignment such as
				// "user.list= new ...".
				page.getInitJs().append(setname).append(".");
				Element action = actions.get(j);
				String saname = action.attributeValue("name");
				// For dataSet "user" and action "list" this gives "user_list", which doEvents uses
				// as the prefix of the generated function names.
				actionname = setname + "_" + saname;
				// 获得属性节点
				List<Element> propertys = new ArrayList<Element>();
				Element ps = action.element("propertys");
				if (ps != null) {
					propertys = ps.elements("property");
				}
				DataOption dataOption = this.getDataOption(action);
				dataset.getDatasets().put(saname, dataOption);
				// 这是默认需要添加的配置参数
				page.getInitJs().append(saname).append("= new kitui.DataStore({");
				// These three values are the keys doData later reads from its params to find this
				// action's DataOption.
				page.getInitJs().append("pagepath:'").append(pagepath).append("'")//
						.append(",dataset:'").append(setname).append("'")//
						.append(",action:'").append(saname).append("'");
				// 处理自定义事件配置
				doEvents(action, page, actionname);
				// 处理action下属性配置
				for (Element property : propertys) {
					// Every property value is emitted verbatim as a single-quoted string, so
					// isTree arrives on the client as 'true', not a boolean.
					page.getInitJs().append(",").append(property.attributeValue("name")).append(":'").append(property.getText()).append("'");
				}
				page.getInitJs().append("});\n");
			}
		}
		// Publishing only after the loops keeps readers of the concurrent map from seeing a partly
		// built tree.
		dataSet.put(path, pageset);
	}

	/**
	 * 获得dataoption 对象
	 * 
	 * @param action
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public DataOption getDataOption(Element action) {
		DataOption dataOption = new DataOption();
		// Each action must contain a data element, because its children are read without a null
		// check.
		Element data = action.element("data");
		dataOption.setType(data.elementText("type"));
		dataOption.setSql(data.elementText("sql"));
		dataOption.setJclass(data.elementText("jclass"));
		dataOption.setJmethod(data.elementText("jmethod"));
		dataOption.setDescription(data.elementText("description"));
		// 对trancode进行加工
		String trcode = data.elementText("trancode");
		if (trcode != null) {
			trcode = trcode.trim();
			// "${name}" marks a variable: constant becomes false and only the bare name is kept;
			// any other text is constant. replace strips every "${" and "}", so "${a}}" becomes
			// "a". A missing trancode leaves both constant and trancode unset.
			if (trcode.startsWith("${")) {
				dataOption.setConstant(false);
				trcode = trcode.replace("${", "");
				trcode = trcode.replace("}", "");
			} else {
				dataOption.setConstant(true);
			}
		}
		dataOption.setTrancode(trcode);
		dataOption.setTrantype(data.elementText("trantype"));
		// 获得属性节点
		List<Element> propertys = new ArrayList<Element>();
		Element ps = action.element("propertys");
		if (ps != null) {
			propertys = ps.elements("property");
		}
		// 根据默认配置，设置相应参数
		for (Element property : propertys) {
			// Each property must carry a name attribute, because equals is called on it. If
			// datasourceName appears more than once, the last value wins.
			if (property.attributeValue("name").equals("datasourceName")) {
				String sourcebds = property.getText();
				if (sourcebds != null) {
					sourcebds = sourcebds.trim();
					// Uses the same "${...}" convention as trancode: "${ds}" stores "ds" with
					// sourcetype false, and doDatasource then reads it from the request
					// parameters.
					if (sourcebds.startsWith("${")) {
						dataOption.setSourcetype(false);
						sourcebds = sourcebds.replace("${", "");
						sourcebds = sourcebds.replace("}", "");
					} else {
						dataOption.setSourcetype(true);
					}
					dataOption.setSourcebds(sourcebds);
				}
			}
			if (property.attributeValue("name").equals("isTree")) {
				// Only the exact text "true" turns tree mode on; the text is not trimmed, so "
				// true" counts as false.
				if (property.getText().equals("true")) {
					dataOption.setTree(true);
				} else {
					dataOption.setTree(false);
				}
			}
		}
		return dataOption;
	}

	/**
	 * 添加自定义的数据事件，类似于afterData等
	 * 
	 * @param e
	 * @param page
	 * @param actionname
	 */
	@SuppressWarnings("unchecked")
	public void doEvents(Element e, HtmlPage page, String actionname) {
		List<Element> events = e.elements("event");
		for (Element event : events) {
			String name = event.attributeValue("name");
			String fuctionname = actionname + "_" + name;
			// Adds an entry such as ",afterData:user_list_afterData" to the DataStore options
			// being written by the caller.
			page.getInitJs().append(",").append(name).append(":").append(fuctionname);
			// Defines a page-level function of one argument, data, whose body is the event's
			// script text.
			page.getJs().append("\n function ").append(fuctionname).append("(data){\n").append(event.elementText("script")).append("\n}\n");
		}
	}

	/**
	 * 重新加载dataset到DataSet#dataSet上
	 * 
	 * @param e
	 * @param path
	 */
	@SuppressWarnings("unchecked")
	public void reloadDataset(Element e, String path) {
		// Builds the same tree as doDataSetHtml without emitting JavaScript. path is stored as
		// given with no prefix added, so the caller must pass the full map key.
		List<Element> dsets = e.element(DATACONTEXT).elements("dataSet");
		int len = dsets.size();
		PageSetOption pageset = new PageSetOption();
		for (int i = 0; i < len; i++) {
			Element set = dsets.get(i);
			String setname = set.attributeValue("name");
			DataSetOption dataset = new DataSetOption();
			pageset.getPagesets().put(setname, dataset);
			List<Element> actions = set.elements("action");
			int alen = actions.size();
			for (int j = 0; j < alen; j++) {
				Element action = actions.get(j);
				String saname = action.attributeValue("name");
				DataOption dataOption = this.getDataOption(action);
				dataset.getDatasets().put(saname, dataOption);
			}
		}
		dataSet.put(path, pageset);
	}

	/**
	 * 根据传递过来的参数动态获得数数，参数包括请求的路径，dataset名字，action名字
	 * 
	 * @param params
	 * @param request
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map doData(Map params, HttpServletRequest request) {
		Date startDate = new Date();
		Map rMap = new HashMap();
		PageSetOption pageoption = null;
		// The shared key registered by ShareResorce is looked up without a prefix; every other
		// path gets the same prefix that doDataSetHtml adds.
		if (params.get("path").equals("config/datasets")) {// 如果是共享资源，则加载对应路径下的资源
			pageoption = dataSet.get("config/datasets");
		} else {
			pageoption = dataSet.get("com/brasanor/" + params.get("path"));
		}
		DataOption actionoption = null;
		if (pageoption != null) {
			DataSetOption datasetoption = pageoption.getPagesets().get(params.get("dataset"));
			if (datasetoption != null) {
				actionoption = datasetoption.getDatasets().get(params.get("action"));
				if (actionoption != null) {
					// The route id is cleared first, so it stays null when doDatasource sets
					// nothing.
					DataSourceRoute.putAppId(null);
					doDatasource(datasetoption, actionoption, params);
					rMap = doData(actionoption, params, request);
					// 如果是树结构数据，重新包装数
					if (actionoption.isTree()) {
						if (rMap.containsKey("data")) {
							// Tree actions have their flat row list handed to WebUtils.getTreeData
							// and replaced by the result.
							rMap.put("data", WebUtils.getTreeData((List) rMap.get("data")));
						}
					}
				} else {
					// Each lookup failure returns code "-1" with a message naming the missing
					// page, dataset or action.
					rMap.put("code", "-1");
					rMap.put("msg", params.get("path") + "页面" + params.get("dataset") + "数据集中没有" + params.get("action") + "动作的配置");
				}
			} else {
				rMap.put("code", "-1");
				rMap.put("msg", params.get("path") + "页面中没有" + params.get("dataset") + "数据集的配置");
			}
		} else {
			rMap.put("code", "-1");
			rMap.put("msg", params.get("path") + "页面中没有DATASET的配置");
		}
		String property = Application.getApplicationSettings().getProperty("SERVICELOG.WRITE", "false");
		// Boolean.valueOf accepts "true" in any letter case; the default "false" disables logging.
		// Failed lookups are logged too, with a null actionoption.
		if (Boolean.valueOf(property)) {
			Date endDate = new Date();
			LogEntity entity = new LogEntity(startDate, endDate);
			entity.setURL(request.getRequestURL().toString() + "?" + request.getQueryString());
			entity.setParameterMap(params);
			entity.setActionoption(actionoption);
			entity.setReturnMap(rMap);
			LogInfoManage.requestManage(entity, "data");
		}
		// Column keys are added after logging, so the logged return map never contains "keys".
		List cols = this.getCloumn(params, rMap);
		if (cols != null) {
			rMap.put("keys", cols);
		}
		return rMap;
	}

	/**
	 * @param params
	 * @param rMap
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List getCloumn(Map params, Map rMap) {
		try {
			// Columns are computed only for requests flagged with _CHART_DATA whose result has a
			// data list.
			if (!params.containsKey("_CHART_DATA") || !rMap.containsKey("data")) {
				return null;
			}
			List data = (List) rMap.get("data");
			// Keys come from the first row only. Any exception, for example an empty list or a row
			// that isn't a Map, makes the method return null.
			Map map = (Map) data.get(0);
			List listkeys = new ArrayList();
			Set<String> keys = map.keySet();
			for (String key : keys) {
				// The label column is skipped in any letter case; a row {label, sales, cost}
				// yields [sales, cost].
				if (key.toLowerCase().equals("label")) {
					continue;
				}

				listkeys.add(key);
			}
			return listkeys;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @param datasetoption
	 * @param actionoption
	 * @param params
	 */
	private void doDatasource(DataSetOption datasetoption, DataOption actionoption, Map params) {
		// With no datasourceName configured, the route id set by doData stays null.
		if (actionoption.getSourcebds() == null) {
			return;
		}
		if (actionoption.isSourcetype() == false) {// 是动态变量，从参数中获得值
			// For "${ds}" and a request parameter ds=db2 the route id becomes "db2"; if that
			// parameter is absent the id stays null.
			if (params.containsKey(actionoption.getSourcebds())) {
				Object obj = params.get(actionoption.getSourcebds());
				DataSourceRoute.putAppId(obj.toString());
			}

		} else {
			DataSourceRoute.putAppId(actionoption.getSourcebds());
		}
	}

	private Map doData(DataOption actionoption, Map params, HttpServletRequest request) {
		// "Java" and "TransCode" must match exactly, while "sql" matches in any letter case; every
		// other type goes to doCall. A missing type element leaves type null and fails here.
		if (actionoption.getType().equals("Java")) {
			return DataSupport.doJava(actionoption, params);
		} else if (actionoption.getType().equals("TransCode")) {
			// Adds "inxml" to the caller's params map, so that entry is also present in what
			// doData logs.
			params.put("inxml", XMLUtils.getRequestXml(request, actionoption));
			return DataSupport.doTranCode(actionoption, params);
		} else if (actionoption.getType().toLowerCase().equals("sql")) {
			return DataSupport.doSQL(actionoption, params);
		} else {
			return DataSupport.doCall(actionoption, params);
		}
	}

}
