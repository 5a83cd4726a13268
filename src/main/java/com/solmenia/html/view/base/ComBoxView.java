package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: ComBoxView
 * @Description: 下拉选择框
 *
 */
public class ComBoxView extends ListboxView {

}
