package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: RadioButtonListView
 * @Description: 单选列表
 *
 */
public class RadioButtonListView extends InputView {

}
