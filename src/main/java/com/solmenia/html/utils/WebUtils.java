/*
 * Assigns tree parent ids to a flat row list, using a new TreeFactory on each call because parent
 * state builds up inside the instance.
 */
package com.solmenia.html.utils;

import java.util.List;

public class WebUtils {
	public static List getTreeData(List data){
		TreeFactory tree = new TreeFactory();
		return tree.createTreeData(data);
	}
}
