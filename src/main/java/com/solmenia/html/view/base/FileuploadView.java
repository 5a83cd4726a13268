package com.solmenia.html.view.base;

/**
 * 
 * @ClassName: FileuploadView
 * @Description: 文件上传
 *
 */
public class FileuploadView extends InputView {

}
