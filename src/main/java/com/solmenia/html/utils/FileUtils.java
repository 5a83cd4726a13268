/*
 * Reads files under the classes directory and classpath resources, parses XML through XMLUtils,
 * and extracts datagrid column settings from .page files. getPageGridColMap locates the page with
 * readFile and parses it. It then walks each grid with the requested id through its nested groups,
 * collecting the leaf columns into one map.
 */
package com.solmenia.html.utils;

import com.solmenia.common.support.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.util.ClassUtils;
import org.springframework.util.StreamUtils;

/**
 * 文件与classpath资源读取
 */
public class FileUtils {

	/**
	 * 读取classes目录下的文件，文件不存在时返回null
	 */
	public static File readFile(String path) {
		// The root of the class path as a URL path, where spaces appear as %20. The next line
		// turns these back into spaces and leaves any other escapes as they are.
		String classf = ClassUtils.getDefaultClassLoader().getResource("").getPath();
		File file = new File(classf.replace("%20", " "), path);
		// Directories and missing paths both give null.
		return file.isFile() ? file : null;
	}

	public static InputStream readResourceAsStream(String path) {
		return ClassUtils.getDefaultClassLoader().getResourceAsStream(path);
	}

	public static String readResourceAsString(String path) {
		// try-with-resources closes the stream even when copying fails.
		try (InputStream in = readResourceAsStream(path)) {
			return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
		} catch (IOException e) {
			// The IOException is wrapped unchecked, so callers need not declare it.
			throw new RuntimeException(e);
		}
	}

	public static Document getDocument(File file) {
		return XMLUtils.getDocument(file);
	}

	public static Document getDocument(InputStream in) {
		return XMLUtils.getDocument(in);
	}

	public static Document getDocumentFromString(String xml) {
		return XMLUtils.getDocument(xml);
	}

	/**
	 * 读取页面中指定id的datagrid的叶子列，key为列的name，value为列的属性
	 */
	public static Map getPageGridColMap(String pagepath, String gridid) {
		Map colMap = new HashMap();
		// The .page suffix is added here, so pagepath comes without it, e.g. test/data reads
		// test/data.page under the classes directory.
		Document doc = getDocument(readFile(pagepath + ".page"));
		List<Element> grids = doc.selectNodes("//widget[@type='datagrid']");
		for (Element grid : grids) {
			// Every grid with this id adds to the same map, so a later grid's column overwrites an
			// earlier column of the same name.
			if (gridid.equals(grid.attributeValue("id"))) {
				putGridCols(grid.element("group"), colMap);
			}
		}
		return colMap;
	}

	private static void putGridCols(Element group, Map colMap) {
		List<Element> cols = group.elements("widget");
		for (Element col : cols) {
			// A widget that holds a group is a header over nested columns. Only leaf
			// datagrid.column widgets are collected, at any depth.
			if (col.element("group") != null) {
				putGridCols(col.element("group"), colMap);
			} else if ("datagrid.column".equals(col.attributeValue("type"))) {
				HashMap props = new HashMap();
				List<Element> propertys = col.elements("property");
				for (Element property : propertys) {
					props.put(property.attributeValue("name"), property.getText());
				}
				// The key is the column's name attribute. The value maps each property name to its
				// text, e.g. a property named width with text 80 gives {width=80}.
				colMap.put(col.attributeValue("name"), props);
			}
		}
	}
}
