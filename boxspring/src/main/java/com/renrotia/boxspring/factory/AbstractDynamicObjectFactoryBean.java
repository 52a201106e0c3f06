/*
 * Base for factory beans that expose the beans of a chosen type in a child factory as a live
 * collection. On each getObject the configured context path is normalised to end in "/.", that
 * name is looked up as a ListableBeanFactory in the owning factory, and the subclass wraps it.
 * Subclasses read the current beans through getBeansMap, so the collections reflect the factory's
 * contents at the time of each access.
 */
package com.renrotia.boxspring.factory;

import java.util.Map;

import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.ListableBeanFactory;

public abstract class AbstractDynamicObjectFactoryBean<C,T> implements
		FactoryBean<C>, BeanFactoryAware {

	/**
	 * Owning factory, injected through BeanFactoryAware and used to find the factory named by the
	 * context path.
	 */
	private BeanFactory beanFactory;
	private String contextPath;
	private Class<T> valueClass;
	
	public String getContextPath() {
		return contextPath;
	}
	
	/**
	 * contextPath and the owning factory must be set first; each call builds a new view, matching
	 * isSingleton returning false.
	 */
	public C getObject() throws Exception {
		String realContextPath = getRealContextPath();
		ListableBeanFactory listableBeanFactory = beanFactory.getBean(realContextPath, ListableBeanFactory.class);
		if(listableBeanFactory == null) {
			throw new BeanCreationException("Could not find bean factory for context path: " + contextPath);
		}
		return createDynamicCollection(listableBeanFactory);
	}
	
	public Class<T> getValueClass() {
		return valueClass;
	}
	
	public boolean isSingleton() {
		return false;
	}

	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public void setValueClass(Class<T> clazz) {
		valueClass = clazz;
	}
	
	protected abstract C createDynamicCollection(ListableBeanFactory beanFactory);
	
	/**
	 * Includes beans of valueClass from ancestor factories, and is re-queried on every call rather
	 * than cached.
	 */
	protected Map<String,T> getBeansMap(ListableBeanFactory beanFactory) {
    	return BeanFactoryUtils.beansOfTypeIncludingAncestors(beanFactory, valueClass);
	}

	/**
	 * Examples: "a/b" and "a/b/" both become "a/b/.", while "a/b/." is kept unchanged.
	 */
	private String getRealContextPath() {
		final String realContextPath;
		if(contextPath.endsWith("/.")) {
			realContextPath = contextPath;
		} else if(contextPath.endsWith("/")) {
			realContextPath = contextPath + ".";
		} else {
			realContextPath = contextPath + "/" + ".";
		}
		return realContextPath;
	}
}
