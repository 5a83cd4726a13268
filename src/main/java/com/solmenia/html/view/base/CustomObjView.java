package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: CustomObjView
 * @Description: 自定义自定义view
 *
 */
public class CustomObjView extends InputView {

}
