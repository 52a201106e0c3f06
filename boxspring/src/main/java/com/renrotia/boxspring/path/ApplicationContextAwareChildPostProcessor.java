/*
 * Hands this application context's resource loading, event publishing, message source and the
 * context itself to beans that live inside child pathed bean factories. When the base class sees a
 * child factory bean finish initializing, this class adds its inner processor to that child. Each
 * bean the child later creates then receives the outer context before its own initialization.
 */
package com.renrotia.boxspring.path;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.MessageSourceAware;
import org.springframework.context.ResourceLoaderAware;

public class ApplicationContextAwareChildPostProcessor extends ChildPathedBeanFactoryPostProcessor {
	
	/**
	 * One inner processor instance reads this field and is shared across every child factory it is
	 * added to.
	 */
	private ApplicationContext applicationContext;
	private BeanPostProcessor beanPostProcessor;
	
	public ApplicationContextAwareChildPostProcessor(ApplicationContext applicationContext) {
		super();
		this.applicationContext = applicationContext;
		this.beanPostProcessor = new ApplicationContextAwareProcessor();
	}

	@Override
	protected Object postProcessChildBeanFactory(PathedBeanFactory beanFactory, String beanName) {
		
		// Factories that are not configurable are returned unchanged and get no callbacks.
		if (beanFactory instanceof ConfigurableBeanFactory) {
			((ConfigurableBeanFactory)beanFactory).addBeanPostProcessor(beanPostProcessor);
		}
		
		return beanFactory;
	}
	
	private class ApplicationContextAwareProcessor implements BeanPostProcessor {

		public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
			return bean;
		}

		/**
		 * A bean implementing several aware interfaces receives each callback, in this order, all
		 * with the same context object.
		 */
		public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
			
			if (bean instanceof ResourceLoaderAware) {
				((ResourceLoaderAware)bean).setResourceLoader(applicationContext);
			}
			
			if (bean instanceof ApplicationEventPublisherAware) {
				((ApplicationEventPublisherAware)bean).setApplicationEventPublisher(applicationContext);
			}

			if (bean instanceof MessageSourceAware) {
				((MessageSourceAware)bean).setMessageSource(applicationContext);
			}

			if (bean instanceof ApplicationContextAware) {
				((ApplicationContextAware)bean).setApplicationContext(applicationContext);
			}
			
			return bean;
		}
		
	}
	
}
