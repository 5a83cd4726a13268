package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: MenubuttonView
 * @Description: 菜单按钮
 *
 */
public class MenubuttonView extends ButtonView {

}
