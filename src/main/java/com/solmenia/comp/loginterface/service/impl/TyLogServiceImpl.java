/*
 * Inserts one log row built from an XML message. The TABLENAME text becomes the insert's target
 * table, and each child element of LOGFIELD becomes one column. The children's texts are bound as
 * values in the same order as the columns.
 */
package com.solmenia.comp.loginterface.service.impl;

import com.solmenia.common.support.XMLUtils;
import com.solmenia.html.view.data.OutData;
import com.solmenia.modules.dao.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.springframework.stereotype.Service;

/**
 * 服务日志写入：TYCPLOG/LOGBEAN/TABLENAME为表名，LOGFIELD下每个节点为一列
 */
@Service
public class TyLogServiceImpl {

	public OutData saveLog(String xml) {
		Element bean = XMLUtils.getRoot(xml).element("LOGBEAN");
		List<Element> fields = bean.element("LOGFIELD").elements();
		StringBuffer cols = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		List<Object> values = new ArrayList<Object>();
		for (Element field : fields) {
			// Each element name becomes a column name as written, e.g. <A>1</A><B>2</B> gives
			// columns A,B with the placeholders ?,? and the values '1','2'. Every value is bound
			// as a string.
			cols.append(cols.length() == 0 ? "" : ",").append(field.getName());
			marks.append(marks.length() == 0 ? "?" : ",?");
			values.add(field.getText());
		}
		int count = DataBaseHelper.getJdbcTemplate().update(
				"insert into " + bean.elementText("TABLENAME") + " (" + cols + ") values (" + marks + ")", values.toArray());
		OutData out = new OutData();
		// code carries the number of rows the insert affected.
		out.setCode(count);
		out.setMsg("");
		return out;
	}
}
