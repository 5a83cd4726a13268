/*
 * Renders FreeMarker templates held in a string or read from a UTF-8 file, and can write the
 * result to another file. Every file overload funnels into fromString. fromString registers the
 * text under the single name html in a fresh StringTemplateLoader and Configuration on each call,
 * then processes it against the attribute map.
 */
package com.solmenia.html.utils;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

public class TemplateUtils {
	public static String formFile(String templateFilePath,Map<?,?> attrs) {
		return formFile(new File(templateFilePath),attrs);
	}
	
	public static void formFile(File templateFile,Map<?,?> attrs,File outFile) {
		formFile(templateFile,attrs,outFile,"UTF-8");
	}
	
	public static void formFile(File templateFile,Map<?,?> attrs,File outFile,String encoding) {
		String outStr = formFile(templateFile,attrs);
		try {
			org.apache.commons.io.FileUtils.writeStringToFile(outFile, outStr, encoding);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String formFile(File templateFile,Map<?,?> attrs) {
		String templateText = null;
		try {
			// A read failure is only printed and leaves templateText null, which fromString
			// returns unchanged. A missing file therefore yields null rather than an exception.
			templateText = org.apache.commons.io.FileUtils.readFileToString(templateFile, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fromString(templateText, attrs);
	}
	
	public static String fromString(String templateStr,Map<?,?> attrs) {
		// Null or empty template text skips FreeMarker and is returned as it came.
		if(templateStr!=null && !templateStr.equals("")){
			StringTemplateLoader strLoader = new StringTemplateLoader();
			strLoader.putTemplate("html", templateStr);
			Configuration cfg=new Configuration();
			cfg.setTemplateLoader(strLoader);
			setConfigurationOption(cfg);
			Template template=null;
			try {
				template = cfg.getTemplate("html");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			StringWriter writer = new StringWriter();
			try {
				// Template and IO errors are printed, and whatever was written before the failure
				// is returned. Because IGNORE_HANDLER is set below, many expression errors are
				// skipped without reaching these catches.
				template.process(attrs, writer);
			} catch (TemplateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return writer.toString();
		}
		return templateStr;
	}
	
	private static void setConfigurationOption(Configuration cfg) {
		cfg.setDefaultEncoding("UTF-8");
		cfg.setOutputEncoding("UTF-8");
		cfg.setTemplateUpdateDelay(0);
		cfg.setTemplateExceptionHandler(TemplateExceptionHandler.IGNORE_HANDLER);
		cfg.setDateFormat("yyyy-MM-dd");
		cfg.setDateTimeFormat("yyyy-MM-dd");
		cfg.setObjectWrapper(ObjectWrapper.BEANS_WRAPPER);
		// Classic compatibility renders undefined or null values as empty strings, and both date
		// formats print only the day.
		cfg.setClassicCompatible(true);
	}
}
