package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: MonthPickerView
 * @Description: 月份选择器
 *
 */
public class MonthPickerView extends InputView {

}
