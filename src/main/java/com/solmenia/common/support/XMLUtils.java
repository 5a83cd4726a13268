/*
 * Parses XML into dom4j documents from a string, an input stream or a file. Each parse uses a
 * fresh SAXReader with external general entities, external parameter entities and external DTD
 * loading switched off before reading. The string overload rethrows failures wrapped in
 * RuntimeException, while the stream and file overloads print the error and return null, so
 * callers of those two must check for null. getRoot builds on the string overload, and the
 * no-argument overload returns an empty document.
 */
package com.solmenia.common.support;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * XML解析类
 * 用于解析xml字符串
 */
public class XMLUtils {

	/**
	 * 得到一个document对象
	 *
	 * @return Document
	 */
	public static Document getDocument(){
		Document document = DocumentHelper.createDocument();
		return document;
	}
	/**
	 * 解析xml格式字符串
	 *
	 * @param xmlText xml格式字符串
	 * @return Document
	 */
	public static Document getDocument(String xmlText){
		Document doc=null;
		try {
			SAXReader reader = new SAXReader();
			// 禁止加载外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Reading happens only after all three features are set. Feature errors and parse
			// errors propagate as RuntimeException rather than as a null result.
			doc=reader.read(new StringReader(xmlText));
			
		} catch (DocumentException | SAXException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return doc;
	}
	
	/**
     * 获取 xml 文档根element
     * 
     * @param xmlText
     * @return Element 
     */
    public static Element getRoot(String xmlText) {
        // Malformed text surfaces as the RuntimeException from getDocument(String), not as a null
        // root.
        return getDocument(xmlText).getRootElement();
    }

    /**
     * 获取xml文档
     * 
     * @param in
     *            InputStream
     * @return Document 
     */
    public static org.dom4j.Document getDocument(InputStream in) {
        SAXReader reader = new SAXReader();
        org.dom4j.Document doc = null;
        try {
            // 禁止加载外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            doc = reader.read(in);
        } catch (Exception e) {
            System.err.println(e.toString());
            // Any failure here, including an unsupported feature, produces null instead of an
            // exception.
            return null;
        }
        return doc;
    }

    /**
     * 获取xml文档
     * 
     * @param file
     *            文件 File
     * @return Document
     */
    public static org.dom4j.Document getDocument(File file) {
        SAXReader reader = new SAXReader();
        org.dom4j.Document doc = null;
        try {
            // 禁止加载外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        	doc = reader.read(file);
        } catch (Exception e) {
            System.err.println(e.toString());
            // As with the stream overload, a missing or malformed file gives null, so callers must
            // check before using the document.
            return null;
        }
        return doc;
    }
}
