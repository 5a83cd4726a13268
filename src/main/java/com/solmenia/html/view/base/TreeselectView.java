package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: TreeselectView
 * @Description: 树型选择
 *
 */
public class TreeselectView extends InputView {

}
