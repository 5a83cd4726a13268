/*
 * One property value of a dynamic widget plus two flags. type defaults to 0, so a value is quoted
 * unless type is set to 1. option defaults to false.
 */
package com.solmenia.html.view.dynamic;

/**
 * 动态组件的属性值：option为true时写入data-options，type为1时不加引号
 */
public class DynamiColProperties {
	private String value;
	private boolean option;
	private int type;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isOption() {
		return option;
	}

	public void setOption(boolean option) {
		this.option = option;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
