package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: CheckBoxListView
 * @Description: 复选列表
 *
 */
public class CheckBoxListView extends InputView {

}
