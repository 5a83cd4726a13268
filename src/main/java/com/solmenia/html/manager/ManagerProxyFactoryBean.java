/*
 * Spring proxy factory bean whose getObject is overridden to always return null instead of
 * building a proxy.
 */
package com.solmenia.html.manager;

import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.beans.BeansException;

public class ManagerProxyFactoryBean extends ProxyFactoryBean {
	 private static final long serialVersionUID = 1L;
	 public Object getObject() throws BeansException {  
	       return null; 
	    }
}
