/*
 * Parses an element into a JMX MBean definition for a ListableBeanFactoryDynamicMBean and
 * registers the beans that export it. Each parse registers an exporter under the fixed name
 * "jmxExporter". When the registry is a PathedBeanFactory, it also registers a
 * PathedDynamicMBeanPostProcessor that refers to that exporter. The MBean's id and the post
 * processor's argument come from the same getId call, so both carry the same object-name string.
 * When the App Engine flag is set, nothing is registered and null is returned.
 */
package com.renrotia.boxspring.ns;

import com.renrotia.boxspring.jmx.ListableBeanFactoryDynamicMBean;
import com.renrotia.boxspring.jmx.ObjectNameRootPostfixProvider;
import com.renrotia.boxspring.jmx.PathedDynamicMBeanPostProcessor;
import com.renrotia.boxspring.path.PathedBeanFactory;

import java.lang.reflect.Field;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.context.ApplicationContext;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;

public class ExposeContextBeanDefinitionParser extends AbstractJMXBeanDefinitionParser {
	private static final String EXPORTER_BEAN_NAME = "jmxExporter";
	private static final String NAME = "name";
	private static final String DEFAULT_NAME = "context";
	private static final String ROOT = "spring";
	private static final String NON_PATHED_PREFIX = "name";
	private static final String ROOT_PATHED_PREFIX = "level0";

	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		// Inside App Engine this skips the exporter, the post processor and the MBean definition
		// altogether, and falls through to return null.
		if (!NamespaceUtils.insideGoogleAppEngine) {
			// The exporter goes in first under its fixed name, so the constructor reference added
			// in createPostProcessor points at this bean.
			createExporter(parserContext);
			
			if (parserContext.getRegistry() instanceof PathedBeanFactory) {
				createPostProcessor(element, parserContext);
			}
			
			final BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
			builder.getRawBeanDefinition().setBeanClass(ListableBeanFactoryDynamicMBean.class);
			
			return builder.getBeanDefinition();
		}
		
		return null;
	}

	@Override
	protected String resolveId(Element element, AbstractBeanDefinition definition, ParserContext parserContext) throws BeanDefinitionStoreException {
		return getId(element, parserContext.getRegistry());
	}
	
	private void createExporter(ParserContext parserContext) {
		BeanDefinitionBuilder builder = createExporterBeanDefinition();
		AbstractBeanDefinition exporterDef = builder.getBeanDefinition();
		BeanDefinitionHolder holder = new BeanDefinitionHolder(exporterDef, EXPORTER_BEAN_NAME);
		BeanDefinitionReaderUtils.registerBeanDefinition(holder, parserContext.getRegistry());
	}
	
	/**
	 * The processor gets the exporter reference and the id string as constructor arguments, in
	 * that order, and is registered under a name generated by the reader context.
	 */
	private void createPostProcessor(Element element, ParserContext parserContext) {
		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
		builder.getRawBeanDefinition().setBeanClass(PathedDynamicMBeanPostProcessor.class);
		builder.addConstructorArgReference(EXPORTER_BEAN_NAME);
		// This is the same string that resolveId returns for the MBean definition, because both
		// call getId with the same element and registry.
		builder.addConstructorArgValue(getId(element, parserContext.getRegistry()));

		AbstractBeanDefinition processorDef = builder.getBeanDefinition();
		String beanName = parserContext.getReaderContext().generateBeanName(processorDef);
		BeanDefinitionHolder holder = new BeanDefinitionHolder(processorDef, beanName);
		BeanDefinitionReaderUtils.registerBeanDefinition(holder, parserContext.getRegistry());
	}
	
	/**
	 * Reads a declared field named "applicationContext" by reflection and briefly makes it
	 * accessible if needed. A missing field or any other exception yields null.
	 */
	private ApplicationContext extractApplicationContext(BeanPostProcessor beanPostProcessor) {
		ApplicationContext retval = null;
		
		try {
			Field field = beanPostProcessor.getClass().getDeclaredField("applicationContext");
			
			if (field != null) {
				if (!field.isAccessible()) {
					field.setAccessible(true);
					retval = (ApplicationContext)field.get(beanPostProcessor);
					field.setAccessible(false);
				} else {
					retval = (ApplicationContext)field.get(beanPostProcessor);
				}
			}
		} catch (Exception e) {
			// silently ignore this, null is returned
		}
		
		return retval;
	}
	
	/**
	 * Builds the id as root, postfix, indicator and name. With no name attribute, a plain registry
	 * gives "spring:name=context". A pathed registry whose postfix is "app" gives
	 * "spring.app:level0=context".
	 */
	private String getId(Element element, BeanDefinitionRegistry registry) {
		String name = getRootContextName(element);
		String contextIndicator = NON_PATHED_PREFIX;
		
		if (registry instanceof PathedBeanFactory) {
			contextIndicator = ROOT_PATHED_PREFIX;
		}
		
		String rootPostfix = getRootPostfix(registry);
		return String.format("%s%s:%s=%s", ROOT, rootPostfix, contextIndicator, name);
	}
	
	private String getRootContextName(Element element) {
		String name = element.getAttribute(NAME);
		
		// An absent attribute reads as an empty string, and that, like whitespace-only text, falls
		// back to "context".
		if (! StringUtils.hasText(name)) {
			name = DEFAULT_NAME;
		}
		
		return name;
	}
	
	private String getRootPostfix(BeanDefinitionRegistry registry) {
		// A registry that is not a postfix provider, or that returns a null postfix, adds nothing.
		// Otherwise the postfix is joined to the root with a leading dot.
		if (registry instanceof ObjectNameRootPostfixProvider) {
			String postfix = ((ObjectNameRootPostfixProvider)registry).getRootPostfix();
			if (postfix != null) {
				return "." + postfix; 
			}
		}
		
		return "";
	}
	
}
