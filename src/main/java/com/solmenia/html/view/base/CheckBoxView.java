package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: CheckBoxView
 * @Description: 复选按钮
 *
 */
public class CheckBoxView extends InputView {

}
