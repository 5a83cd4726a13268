package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: ButtoneditView
 * @Description: 按钮编辑
 *
 */
public class ButtoneditView extends InputView {

}
