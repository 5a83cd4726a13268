/*
 * A Spring service that returns a fixed dictionary of two rows, each pairing an id code with its
 * display text, wrapped in an OutData with code 1 and message "dict".
 */
package com.solmenia.test.service;

import com.brasanor.framework.support.IUser;
import com.solmenia.html.view.data.OutData;
import com.solmenia.html.view.service.IDictDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class DemoDictService implements IDictDataService {

	public OutData getData(Map params, IUser user) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// The array's order sets the row order, M before F; params and user are not read.
		for (String code : new String[] { "M", "F" }) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("id", code);
			row.put("text", code.equals("M") ? "male" : "female");
			rows.add(row);
		}
		OutData out = new OutData();
		out.setCode(1);
		out.setMsg("dict");
		out.setData(rows);
		return out;
	}
}
