package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: DataPickerView
 * @Description: 日期选择
 *
 */
public class DataPickerView extends InputView {

}
