/*
 * Spring AOP target source that creates its target lazily by looking up a bean name in the
 * injected factory the first time the target is needed. An optional explicit target class lets a
 * proxy report its type before that lookup happens.
 */
package com.renrotia.boxspring.factory;

import org.springframework.aop.target.AbstractLazyCreationTargetSource;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * Lazy creation target source that resolves its target by bean name.
 * 
 * @see LazyRefFactoryBean
 */
public class ResolvingLazyCreationTargetSource extends
		AbstractLazyCreationTargetSource implements BeanFactoryAware {

	private BeanFactory beanFactory;
	private String targetName;
	private Class<?> targetClass;
	
	/**
	 * A configured class takes priority over the base class's answer, so the proxy's type is known
	 * even before creation.
	 */
	@Override
	public Class getTargetClass() {
		if(targetClass != null) {
			return targetClass;
		} else {
			return super.getTargetClass();
		}
	}

	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	public void setTargetClass(Class<?> targetClass) {
		this.targetClass = targetClass;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	/**
	 * Called by the base class when the target is first needed; the factory and name must be set
	 * by then.
	 */
	@Override
	protected Object createObject() throws Exception {
		return beanFactory.getBean(targetName);
	}

}
