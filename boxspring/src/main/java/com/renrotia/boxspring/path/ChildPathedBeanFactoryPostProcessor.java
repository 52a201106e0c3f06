/*
 * A bean post processor that acts only on beans which are themselves PathedBeanFactory instances
 * and returns every other bean untouched. Once such a child factory has initialized, it adds
 * itself to that child when the child is configurable and addSelfToChild agrees. It then calls the
 * subclass hook, and the hook's return value replaces the bean. Both callbacks are final, so
 * subclasses customize only through the hooks.
 */
package com.renrotia.boxspring.path;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public abstract class ChildPathedBeanFactoryPostProcessor implements BeanPostProcessor {
	
	public final Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		
		if (bean instanceof PathedBeanFactory) {
			
			PathedBeanFactory beanFactory = ((PathedBeanFactory)bean);

			// for child bean factories, we want to get necessary callbacks
			// e.g. this is used for messagesource.
			if (beanFactory instanceof ConfigurableListableBeanFactory) {
				// Adding this processor to the child makes grandchild factories get the same
				// handling, level by level; returning false stops it at one level.
				if (addSelfToChild((ConfigurableListableBeanFactory)beanFactory)) {
					((ConfigurableBeanFactory)beanFactory).addBeanPostProcessor(this);
				}
			}

			// child post processor
			bean = postProcessChildBeanFactory(beanFactory, beanName);
		}
		
		return bean;
	}

	public final Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		
		if (bean instanceof PathedBeanFactory) {
			
			// child post processor
			bean = postProcessChildBeanFactoryBeforeInitalization((PathedBeanFactory)bean, beanName);
		}
		
		return bean;
	}
	
	/**
	 * The default leaves the factory unchanged before initialization.
	 */
	protected Object postProcessChildBeanFactoryBeforeInitalization(PathedBeanFactory bean, String beanName) {

		return bean;
	}
	
	protected abstract Object postProcessChildBeanFactory(PathedBeanFactory beanFactory, String beanName);

	protected boolean addSelfToChild(ConfigurableListableBeanFactory childFactory) {
		return true;
	}

}
