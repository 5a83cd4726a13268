package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: TextareaView
 * @Description: 文本域
 *
 */
public class TextareaView extends InputView {

}
