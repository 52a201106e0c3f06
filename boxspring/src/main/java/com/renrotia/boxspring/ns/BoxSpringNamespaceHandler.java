/*
 * Binds each element name of the box-spring XML namespace to the parser that turns it into bean
 * definitions. Spring calls init before this handler parses any element, and each element's name
 * is then looked up to pick its parser.
 */
package com.renrotia.boxspring.ns;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class BoxSpringNamespaceHandler extends NamespaceHandlerSupport
{
	public static final String NAMESPACE_URI = "http://www.box-spring.org/boxspring";

	@Override
	public void init ()
	{
		// Each parser is a single instance, reused for every occurrence of its element.
		registerBeanDefinitionParser ("expose-context", new ExposeContextBeanDefinitionParser ());
		registerBeanDefinitionParser ("enable-global", new EnableGlobalBeanDefinitionParser ());
		registerBeanDefinitionParser ("expose-named-beans", new ExposeNamedBeanDefinitionParser ());
		registerBeanDefinitionParser ("expose-annotated-beans", new ExposeAnnotatedBeanDefinitionParser ());
		registerBeanDefinitionParser ("global", new GlobalBeanDefinitionParser ());
		registerBeanDefinitionParser ("disable-pre-instantiation", new DisablePreInstantiationBeanDefinitionParser ());
		registerBeanDefinitionParser ("annotation-config", new AnnotationConfigBeanDefinitionParser ());
		registerBeanDefinitionParser ("dynamic-map", new DynamicMapBeanDefinitionParser ());
		registerBeanDefinitionParser ("dynamic-list", new DynamicListBeanDefinitionParser ());
		registerBeanDefinitionParser ("dynamic-set", new DynamicSetBeanDefinitionParser ());
		registerBeanDefinitionParser ("lazy-ref", new LazyRefBeanDefinitionParser ());
	}
}
