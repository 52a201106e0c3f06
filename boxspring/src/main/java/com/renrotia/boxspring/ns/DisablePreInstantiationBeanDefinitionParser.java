/*
 * Turns the disable-pre-instantiation element into a marker bean definition of class String,
 * registered under a fixed name.
 */
package com.renrotia.boxspring.ns;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class DisablePreInstantiationBeanDefinitionParser extends AbstractBeanDefinitionParser
{
	@Override
	protected AbstractBeanDefinition parseInternal (Element element, ParserContext parserContext)
	{
		// The element's attributes and children are not read, so every occurrence yields the same
		// definition.
		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition (String.class);
		return builder.getBeanDefinition ();
	}

	@Override
	protected String resolveId (Element element, AbstractBeanDefinition definition, ParserContext parserContext)
	{
		return "DisableSingletonPreInstantiation";
	}
}
