package com.renrotia.boxspring.factory;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;

/**
 * Effectively passes through to a target source resolving lazy creation
 * target source. The catch here is that we need to present a proxy object
 * to the outside world, and that requires passing an object with an interface
 * or known class type to the factory bean. Thus the extra configuration
 * options available.
 * 
 * 
 */
public class LazyRefFactoryBean implements FactoryBean<Object>, BeanFactoryAware {

	private BeanFactory beanFactory;
	private String targetName;
	private Class<?> targetInterface;
	private Class<?> targetClass;

	/**
	 * The target bean is only resolved when a proxy method is first invoked.
	 */
	public Object getObject() throws Exception {
		ResolvingLazyCreationTargetSource targetSource = new ResolvingLazyCreationTargetSource();
		targetSource.setBeanFactory(beanFactory);
		targetSource.setTargetName(targetName);
		// An interface yields a JDK proxy; otherwise a class-based proxy built from targetClass,
		// which then must be set since the target cannot be inspected before creation.
		if(targetInterface != null) {
			return ProxyFactory.getProxy(this.targetInterface, targetSource);
		} else {
			targetSource.setTargetClass(targetClass);
			return ProxyFactory.getProxy(targetSource);
		}

	}

	public Class<?> getObjectType() {
		// Reporting the type without creating the target lets the container match by type while
		// the bean stays lazy.
		if(targetInterface != null) {
			return this.targetInterface;
		} else {
			return this.targetClass;
		}

	}

	public boolean isSingleton() {
		return true;
	}

	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	public void setTargetClass(Class<?> targetClass) {
		this.targetClass = targetClass;
	}

	public void setTargetInterface(Class<?> targetInterface) {
		this.targetInterface = targetInterface;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

}
