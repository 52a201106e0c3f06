/*
 * An abstract refreshable Spring application context whose bean factory is a
 * DefaultPathedBeanFactory built from root resources and file names that subclasses supply. On
 * each refresh Spring calls createBeanFactory, then customizeBeanFactory, then
 * loadBeanDefinitions, in that order. The factory receives a reader factory, so it can obtain XML
 * readers bound to this context for whatever registry it needs. Customization adds two bean post
 * processors and registers one more processor as a bean definition, and loading is handed to the
 * factory itself.
 */
package com.renrotia.boxspring.path;

import java.io.IOException;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReader;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.ResourceEntityResolver;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractRefreshableApplicationContext;
import org.springframework.core.io.Resource;

public abstract class AbstractPathedXmlApplicationContext extends AbstractRefreshableApplicationContext {
	
	protected abstract String[] getFileNames();
	
	protected abstract Resource[] getRootResources();
	
	public AbstractPathedXmlApplicationContext() { }

	public AbstractPathedXmlApplicationContext(ApplicationContext parent) {
		super(parent);
	}

	/**
	 * The reader uses this context as its resource loader and entity resolver, so imports and
	 * schema or DTD lookups resolve through this context; the subclass hook runs last and can
	 * override either setting.
	 */
	protected BeanDefinitionReader createBeanDefinitionReader(BeanDefinitionRegistry beanFactory) {
		XmlBeanDefinitionReader beanDefinitionReader = new XmlBeanDefinitionReader(beanFactory);

		beanDefinitionReader.setResourceLoader(this);
		beanDefinitionReader.setEntityResolver(new ResourceEntityResolver(this));
		
		initBeanDefinitionReader(beanDefinitionReader);
		
		return beanDefinitionReader;
	}

	/**
	 * The anonymous factory calls back into createBeanDefinitionReader, so subclass overrides of
	 * it or of initBeanDefinitionReader apply to every reader the bean factory requests.
	 */
	protected BeanDefinitionReaderFactory createBeanDefinitionReaderFactory() {
		return new BeanDefinitionReaderFactory() {

			public BeanDefinitionReader createReader(BeanDefinitionRegistry beanFactory) {
				return createBeanDefinitionReader(beanFactory);
			}
			
		};
	}
	
	protected DefaultListableBeanFactory createBeanFactory() {
		
		// The abstract getters are called during refresh, so subclasses must have their resources
		// and file names ready before then.
		return new DefaultPathedBeanFactory(getRootResources(), getFileNames(), createBeanDefinitionReaderFactory(), null, getInternalParentBeanFactory());
	}
	
	protected void customizeBeanFactory(DefaultListableBeanFactory beanFactory) {
		beanFactory.addBeanPostProcessor(new ApplicationContextAwareChildPostProcessor(this));
		
		beanFactory.addBeanPostProcessor(new PostProcessorRegistrationPostProcessor());

		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
		builder.getRawBeanDefinition().setBeanClass(InstantiateSingletonsPostProcessor.class);
		// It is registered as a definition rather than an instance, so the factory creates it like
		// any other bean under this fixed name.
		beanFactory.registerBeanDefinition("InstantiateSingletonsPostProcessor#0", builder.getBeanDefinition());
		
	}
	
	protected void initBeanDefinitionReader(XmlBeanDefinitionReader beanDefinitionReader) {
		
	}

	/**
	 * The cast assumes the factory came from createBeanFactory; an override that returns a factory
	 * not implementing PathedBeanFactory fails here with a ClassCastException.
	 */
	protected void loadBeanDefinitions(DefaultListableBeanFactory beanFactory) throws IOException, BeansException {
		
		((PathedBeanFactory)beanFactory).loadBeanDefinitions();
		
	}
	
}
