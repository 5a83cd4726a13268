package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: LabelView
 * @Description: 文本标签
 *
 */
public class LabelView extends InputView {

}
