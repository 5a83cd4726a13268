/*
 * greet builds a one-row list echoing the name, the action parameter and the caller's login name.
 * fail always throws a BusException that names the customer parameter.
 */
package com.solmenia.test.service;

import com.brasanor.framework.support.IUser;
import com.solmenia.common.exception.BusException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Not a Spring bean: JavaServiceProcessor makes one. */
public class DemoJavaService {

	public List<Map<String, Object>> greet(String name, Map<String, Object> params, IUser user) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("text", "hello " + name);
		row.put("action", params.get("action"));
		// A null user is reported as "none" instead of failing.
		row.put("user", user == null ? "none" : user.getLoginName());
		return Collections.singletonList(row);
	}

	public Object fail(Map<String, Object> params, IUser user) {
		throw new BusException("customer " + params.get("customer") + " not found");
	}
}
