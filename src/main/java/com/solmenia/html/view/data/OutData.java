/*
 * Result of a service call as a code, a message and an optional list of rows. code defaults to 0,
 * and msg and data default to null.
 */
package com.solmenia.html.view.data;

import java.util.List;

/**
 * 服务返回数据
 */
public class OutData {
	private int code;
	private String msg;
	private List data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List getData() {
		return data;
	}

	public void setData(List data) {
		this.data = data;
	}

}
