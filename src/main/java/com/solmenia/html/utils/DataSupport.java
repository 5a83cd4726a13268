/*
 * Routes data requests to the DataServiceEngine bean obtained from ServiceLocator and returns the
 * engine's result as a Map. doSQL, doJava and doCall delegate unchanged to doData. doDictJava
 * builds a dictjava option that calls getData on the named class. doTranCode goes straight to the
 * engine.
 */
package com.solmenia.html.utils;

import com.solmenia.html.view.data.DataOption;
import com.solmenia.modules.core.spring.ServiceLocator;
import com.brasanor.framework.support.IUser;
import com.brasanor.framework.support.holder.SecurityHolder;
import com.brasanor.titan.framework.data.engine.DataServiceEngine;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据支撑类
 *
 */
public class DataSupport {
	
	public static Map doSQL(DataOption actionoption,Map p){
		return doData(actionoption,p);
	}
	
	public static Map doJava(DataOption actionoption,Map p){
		return doData(actionoption,p);
	}
	
	public static Map doDictJava(String strclass,Map p){
		DataOption dataopt = new DataOption();
		dataopt.setType("dictjava");
		dataopt.setJclass(strclass);
		dataopt.setJmethod("getData");
		return doData(dataopt,p);
	}
	
	public static Map doCall(DataOption actionoption,Map p){
		return doData(actionoption,p);
	}
	
	public static Map doTranCode(DataOption actionoption,Map p){
		//交易码
		DataServiceEngine engine = getLocator().getBean(DataServiceEngine.class);
		// Unlike doData, this adds no inxml entry to p, even when the option type is transcode.
		return engine.processData(actionoption,p).toMap();
	}
	
	public static Map doData(DataOption actionoption,Map p){
		String type = actionoption.getType();
		if(StringUtils.equalsIgnoreCase(type, "transcode")){
			//交易码
			IUser user = SecurityHolder.getContext().user;
			// For type transcode, matched case-insensitively, the caller's map p is modified in
			// place. It gains an inxml entry built by XMLUtils.getRequestXml from the option's
			// trancode, the parameters and the current user.
			p.put("inxml", XMLUtils.getRequestXml(actionoption.getTrancode(),p,user));
		}
		DataServiceEngine engine = getLocator().getBean(DataServiceEngine.class);
		return engine.processData(actionoption,p).toMap();
	}
	
	private static ServiceLocator getLocator() {
		return ServiceLocator.getInstance(); 
	}
}
