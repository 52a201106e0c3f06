/*
 * Adapts an ExternalBeanSource to the PathedBeanFactory interface so that beans held outside
 * Spring can be looked up like those of any other factory. Every query about names, counts, beans
 * or types is delegated to the injected source, and bean types and definitions are derived from
 * the instances it returns. Registration and removal calls are accepted but ignored, alias
 * registration throws, and annotation lookups find nothing. setBeanSource must be called before
 * any lookup, and the containing factory arrives through setBeanFactory.
 */
package com.renrotia.boxspring.external;

import com.renrotia.boxspring.path.PathedBeanFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.GenericBeanDefinition;

/**
 * Implementation of pathed bean factory that passes through calls to an
 * external data structure.
 * 
 * 
 */
public class ExternalPathedBeanFactory implements PathedBeanFactory, BeanFactoryAware  {
	
	/**
	 * Containing factory, set through BeanFactoryAware; null marks this factory as the root of its
	 * path.
	 */
	private PathedBeanFactory beanFactory;
	private String beanName;
	/**
	 * Target of every delegated query; any lookup made before setBeanSource fails with a
	 * NullPointerException.
	 */
	private ExternalBeanSource beanSource;

	public boolean containsBean(String name) {
		return beanSource.containsBean(name);
	}

	/**
	 * Beans and definitions are the same set here, so this answers exactly as containsBean does.
	 */
	public boolean containsBeanDefinition(String beanName) {
		return containsBean(beanName);
	}

	public String[] getAliases(String name) {
		return null;
	}

	/**
	 * Passes null as the required type, so no type constraint is handed to the source.
	 */
	public Object getBean(String name) throws BeansException {
		return beanSource.getBean(name, null);
	}

	public <T> T getBean(String name, Class<T> requiredType)
			throws BeansException {
		return beanSource.getBean(name, requiredType);
	}

	/**
	 * Constructor arguments are ignored; the bean is returned as the source supplies it.
	 */
	public <T> T getBean(String name, Class<T> requiredType, Object... args) {
		return getBean(name, requiredType);
	}

	public Object getBean(String name, Object... args) throws BeansException {
		return getBean(name);
	}

	/**
	 * Fetches the bean itself to build a minimal definition that carries only its runtime class,
	 * so a definition lookup costs a full bean lookup; a null bean becomes
	 * NoSuchBeanDefinitionException.
	 */
	public BeanDefinition getBeanDefinition(String beanName)
			throws NoSuchBeanDefinitionException {
		Object bean = getBean(beanName);
		if (bean != null) {
			GenericBeanDefinition bd = new GenericBeanDefinition();
			bd.setBeanClass(bean.getClass());
			return bd;
		}
		throw new NoSuchBeanDefinitionException("No bean named '" + beanName + "' is available.");
	}

	/**
	 * Uses a null type, the same argument that getBeanDefinitionNames and isBeanNameInUse pass for
	 * the full name set.
	 */
	public int getBeanDefinitionCount() {
		return beanSource.getBeanCount(null);
	}

	public String[] getBeanDefinitionNames() {
		return beanSource.getBeanNames(null).toArray(new String[0]);
	}

	public String getBeanName() {
		return beanName;
	}

	public String[] getBeanNamesForType(Class type) {
		return beanSource.getBeanNames(type).toArray(new String[0]);
	}

	/**
	 * The non-singleton and eager-init flags are ignored, as in the getBeansOfType overload below.
	 */
	public String[] getBeanNamesForType(Class type,
			boolean includeNonSingletons, boolean allowEagerInit) {
		return getBeanNamesForType(type);
	}

	public <T> Map<String, T> getBeansOfType(Class<T> type)
			throws BeansException {
		return beanSource.getBeansOfType(type);
	}

	public <T> Map<String, T> getBeansOfType(Class<T> type,
			boolean includeNonSingletons, boolean allowEagerInit)
			throws BeansException {
		return getBeansOfType(type);
	}

	public PathedBeanFactory getContainingBeanFactory() {
		return beanFactory;
	}

	/**
	 * The type is the concrete runtime class of the fetched instance, so an interface-typed bean
	 * reports its implementation class.
	 */
	public Class getType(String name) throws NoSuchBeanDefinitionException {
		Object bean = getBean(name);
		if (bean != null) {
			return bean.getClass();
		}
		throw new NoSuchBeanDefinitionException("No bean named '" + name + "' is available.");

	}

	public boolean isAlias(String aliasName) {
		return false;
	}

	/**
	 * Fetches the full name list on every call and scans it linearly.
	 */
	public boolean isBeanNameInUse(String beanName) {
		return beanSource.getBeanNames(null).contains(beanName);
	}

	public boolean isPathRootBeanFactory() {
		// True only when no containing factory has been injected.
		return beanFactory == null;
	}

	/**
	 * Every contained bean is treated as a singleton, so none is ever reported as a prototype.
	 */
	public boolean isPrototype(String name) throws NoSuchBeanDefinitionException {
		return false;
	}

	/**
	 * An unknown name throws here rather than returning false.
	 */
	public boolean isSingleton(String name) throws NoSuchBeanDefinitionException {
		if (containsBean(name)) {
			return true;
		}
		throw new NoSuchBeanDefinitionException(name);
	}

	public boolean isTypeMatch(String name, Class targetType) throws NoSuchBeanDefinitionException {
		return false;
	}

	/**
	 * Nothing to load, because the beans come from the external source.
	 */
	public void loadBeanDefinitions() throws IOException {
	}

	public void registerAlias(String beanName, String alias) throws BeanDefinitionStoreException {
		throw new UnsupportedOperationException("ExternalBeanFactories don't support alises");
	}

	/**
	 * Registration and removal are silently ignored, so definitions passed in never become visible
	 * through the source.
	 */
	public void registerBeanDefinition(String beanName, BeanDefinition beanDefinition) throws BeanDefinitionStoreException {
	}

	public void removeAlias(String aliasName) {
	}

	public void removeBeanDefinition(String beanName) throws NoSuchBeanDefinitionException {
	}

	/**
	 * The cast fails with ClassCastException if the containing factory is not a PathedBeanFactory.
	 */
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = (PathedBeanFactory) beanFactory;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public void setBeanSource(ExternalBeanSource beanSource) {
		this.beanSource = beanSource;
	}

	/**
	 * Annotations are never inspected, so this yields null and the overloads below yield empty
	 * maps.
	 */
	public <A extends Annotation> A findAnnotationOnBean(String beanName,
			Class<A> annotationType) {
		return null;
	}

	public Map<String, Object> getBeansWithAnnotation(
			Class<? extends Annotation> annotationType) throws BeansException {
		return Collections.emptyMap();
	}

	public Map<String, Object> getBeansWithAnnotation(
			Class<? extends Annotation> annotationType,
			boolean includeNonSingletons, boolean allowEagerInit)
			throws BeansException {
		return Collections.emptyMap();
	}

	public <T> T getBean(Class<T> requiredType) throws BeansException {
		return beanSource.getBean(requiredType);
	}

}
