/*
 * Spring bean that stores its ApplicationContext, and itself in a static field, when Spring sets
 * it up. Static code such as DataBaseHelper can then fetch beans. getInstance returns null until
 * Spring has created this bean.
 */
package com.solmenia.modules.core.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 从启动它的spring容器中取Bean
 */
@Component
public class ServiceLocator implements ApplicationContextAware {
	private static ServiceLocator instance;
	private ApplicationContext context;

	public static ServiceLocator getInstance() {
		return instance;
	}

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		this.context = context;
		instance = this;
	}

	public <T> T getBean(Class<T> clazz) {
		// getBean by type needs exactly one matching bean; Spring throws when it finds none or
		// several.
		return context.getBean(clazz);
	}
}
