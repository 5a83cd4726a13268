package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: PasswordView
 * @Description: 密码框
 *
 */
public class PasswordView extends InputView {

}
