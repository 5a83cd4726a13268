package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: PopupeditView
 * @Description: 弹出编辑框
 *
 */
public class PopupeditView extends InputView {

}
