/*
 * Registers the shared dataSets under the fixed key "config/datasets", which DataSet.doData looks
 * up without a prefix. It also emits the same client DataStore JavaScript as DataSet. The option
 * tree is parsed only when that key is not yet in the map. Later calls regenerate the JavaScript
 * but keep the stored configuration, whereas DataSet replaces its entry on every call.
 */
package com.solmenia.html.view.data;

import com.solmenia.html.HtmlPage;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * 全局共享资源 存放dataset
 */
public class ShareResorce extends DataSet {

	public static final String SHARE_RESOURCE = "config/datasets";

	public void doHtml(Element e, HtmlPage page) {

		// xml数据，如datasource
		List<Element> dsets = e.element(DATACONTEXT).elements("dataSet");
		int len = dsets.size();

		String path;
		path = SHARE_RESOURCE;

		// When b is true, pageset and dataset stay null and every put is skipped, so a changed
		// shared configuration is not re-read by this method.
		boolean b = dataSet.containsKey(path);
		PageSetOption pageset = null;
		if (!b) {// 如果没有加载过，就重新加载一次
			pageset = new PageSetOption();
		}

		String actionname = "";
		for (int i = 0; i < len; i++) {
			Element set = dsets.get(i);
			String setname = set.attributeValue("name");
			DataSetOption dataset = null;
			if (!b) {
				dataset = new DataSetOption();
				pageset.getPagesets().put(setname, dataset);
			}
			page.getInitJs().append("var ").append(setname).append(" = {};\n");
			// 在actions节点下添加各个action
			List<Element> actions = set.elements("action");
			int alen = actions.size();
			for (int j = 0; j < alen; j++) {
				page.getInitJs().append(setname).append(".");
				Element action = actions.get(j);
				String saname = action.attributeValue("name");
				actionname = setname + "_" + saname;
				// 获得属性节点
				List<Element> propertys = new ArrayList<Element>();
				Element ps = action.element("propertys");
				if (ps != null) {
					propertys = ps.elements("property");
				}
				if (!b) {
					DataOption dataOption = this.getDataOption(action);
					dataset.getDatasets().put(saname, dataOption);
				}
				// 这是默认需要添加的配置参数
				page.getInitJs().append(saname).append("= new kitui.DataStore({");
				// The pagepath sent back by the client is the shared key, so its requests take the
				// unprefixed branch in doData.
				page.getInitJs().append("pagepath:'").append(SHARE_RESOURCE).append("'")//
						.append(",dataset:'").append(setname).append("'")//
						.append(",action:'").append(saname).append("'");
				// 处理自定义事件配置
				this.doEvents(action, page, actionname);
				// 处理action下属性配置
				for (Element property : propertys) {
					page.getInitJs().append(",").append(property.attributeValue("name")).append(":'").append(property.getText()).append("'");
				}
				page.getInitJs().append("});\n");
			}
		}
		if (!b) {// 加载完成后再放入
			// The tree is put into the map only once it is complete.
			dataSet.put(path, pageset);
		}
	}
}
