/*
 * Assigns a parent id to each map in a flat list whose ids encode the hierarchy by prefix, writing
 * it into the same maps and returning the same list. Rows must be ordered so each child comes
 * after its ancestors. curPid remembers the last placed id, and treeParent maps every id to its
 * assigned parent so the search can climb back up. The first row decides whether lowercase id/pid
 * or uppercase ID/PID keys are used, and root rows get parent 0.
 */
package com.solmenia.html.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对生成的节点数据结构进行处理的工具类
 * 
 */
public class TreeFactory {
	private Map<String, String> treeParent = new HashMap<String, String>();
	private String curPid = null;
	private String PIDSTR = "pid";
	private String IDSTR = "id";

	public static void main(String[] args) {
		List datas = new ArrayList();
		Map map;
		map = new HashMap();
		map.put("id", "001");
		datas.add(map);

		map = new HashMap();
		map.put("id", "001002");
		datas.add(map);

		map = new HashMap();
		map.put("id", "001003");
		datas.add(map);

		map = new HashMap();
		map.put("id", "001003001");
		datas.add(map);
		
		map = new HashMap();
		map.put("id", "001003002");
		datas.add(map);
		
		map = new HashMap();
		map.put("id", "002");
		datas.add(map);
		

		map = new HashMap();
		map.put("id", "00201");
		datas.add(map);
		
		map = new HashMap();
		map.put("id", "00202");
		datas.add(map);
		

		map = new HashMap();
		map.put("id", "00203");
		datas.add(map);
		
		map = new HashMap();
		map.put("id", "00203001");
		datas.add(map);
		
		map = new HashMap();
		map.put("id", "00203002");
		datas.add(map);
		
		TreeFactory ta = new TreeFactory();
		List ll = ta.createTreeData(datas);
		System.out.println(ll);
	}

	public List createTreeData(List datas) {
		int len = datas.size();
		for (int i = 0; i < len; i++) {
			Map data = (Map) datas.get(i);
			// Only the first row is checked for the id key. Later rows without the chosen key are
			// skipped by createTreeNode and get no parent.
			if (i == 0 && !checkID(data))
				throw new RuntimeException("生成树结构数据错误：缺少【ID】字段！");
			createTreeNode(data);
		}
		return datas;
	}

	/**
	 * <pre>检查ID字段，并确定使用小写id/pid还是大写ID/PID</pre>
	 * @param data
	 * @return boolean
	 */
	private boolean checkID(Map data) {
		if (data.keySet().contains("id")) {
			PIDSTR = "pid";
			IDSTR = "id";
			return true;
		} else if (data.keySet().contains("ID")) {
			PIDSTR = "PID";
			IDSTR = "ID";
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 创建树节点
	 * 
	 * @param data
	 */
	public void createTreeNode(Map data) {
		Object oid = data.get(IDSTR);
		if (oid != null) {
			String sid = oid.toString();
			this.setDataPid(curPid, sid, data);
		}
	}

	/**
	 * 设置数据的pid方法 通过对比判断ID的关系
	 */
	public void setDataPid(String pid, String sid, Map data) {
		// Tracing the sample data: with curPid 001003002, id 002 climbs through treeParent to
		// 001003, then 001, then 0. Since 002 starts with 0, it gets parent 0. Later, id 00202
		// after 00201 climbs one level and gets parent 002.
		if (pid != null && !pid.equals("0")) {
			if (sid.startsWith(pid)) {
				setPid(pid, sid, data);
			} else {
				//获取父对象的父
				String temppid = treeParent.get(pid);
				if (sid.startsWith(temppid)) {
					setPid(temppid, sid, data);
				} else {
					setDataPid(temppid, sid, data);
				}
			}
		} else {
			setPid("0", sid, data);
		}
	}

	public void setPid(String pid, String sid, Map data) {
		// Each placed row becomes the starting point of the parent search for the next row.
		curPid = sid;
		data.put(PIDSTR, pid);
		treeParent.put(sid, pid);
	}
	
}
