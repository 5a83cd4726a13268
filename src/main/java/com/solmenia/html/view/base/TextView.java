package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: TextView
 * @Description: 文本框
 *
 */
public class TextView extends InputView {

}
