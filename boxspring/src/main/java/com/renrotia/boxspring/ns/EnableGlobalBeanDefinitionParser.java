/*
 * Turns enable-global into a GlobalBeanFactoryPostProcessor definition with a generated id. When
 * the registry is a PathedBeanFactory, it first registers a PathedGlobalBeanPostProcessor
 * definition on its own, because the parser's result carries only one definition.
 */
package com.renrotia.boxspring.ns;

import com.renrotia.boxspring.global.GlobalBeanFactoryPostProcessor;
import com.renrotia.boxspring.global.PathedGlobalBeanPostProcessor;
import com.renrotia.boxspring.path.PathedBeanFactory;

import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class EnableGlobalBeanDefinitionParser extends AbstractBeanDefinitionParser
{
	@Override
	protected AbstractBeanDefinition parseInternal (Element element, ParserContext parserContext)
	{
		if (parserContext.getRegistry () instanceof PathedBeanFactory)
		{
			//Pathed registries additionally get a PathedGlobalBeanPostProcessor
			BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition ();
			builder.getRawBeanDefinition ().setBeanClass (PathedGlobalBeanPostProcessor.class);
			AbstractBeanDefinition pathedDef = builder.getBeanDefinition ();
			
			// The reader context generates the name, so the extra definition needs no id in the
			// XML.
			String beanName = parserContext.getReaderContext ()
					.generateBeanName (pathedDef);
			
			BeanDefinitionHolder holder = new BeanDefinitionHolder (pathedDef, beanName);
			
			// Registered at once, before the base class registers the returned definition.
			BeanDefinitionReaderUtils.registerBeanDefinition
					(holder, parserContext.getRegistry ());
		}

		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition ();
		builder.getRawBeanDefinition ().setBeanClass (GlobalBeanFactoryPostProcessor.class);
		return builder.getBeanDefinition ();
	}

	@Override
	protected boolean shouldGenerateId ()
	{
		// No id attribute is read; the base class generates a name for the returned definition, so
		// the element needs none.
		return true;
	}
}
