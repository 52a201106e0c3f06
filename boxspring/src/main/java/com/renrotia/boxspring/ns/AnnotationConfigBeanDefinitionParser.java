/*
 * Parses an annotation-config element by registering the standard annotation processors into the
 * registry being parsed. When that registry is a PathedBeanFactory, it also returns one bean
 * definition for a post-processor so the processors reach child factories as well. For any other
 * registry it returns null, and the parser registers nothing further.
 */
package com.renrotia.boxspring.ns;

import com.renrotia.boxspring.path.PathedAnnotationConfigBeanPostProcessor;
import com.renrotia.boxspring.path.PathedBeanFactory;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.w3c.dom.Element;

public class AnnotationConfigBeanDefinitionParser extends AbstractBeanDefinitionParser
{
	@Override
	protected AbstractBeanDefinition parseInternal (Element element, ParserContext parserContext)
	{
		// The annotation processors of this registry itself
		AnnotationConfigUtils.registerAnnotationConfigProcessors (parserContext.getRegistry (), parserContext.extractSource (element));

		// Pathed registries additionally get a PathedAnnotationConfigBeanPostProcessor, which
		// registers the same processors in every child factory
		if (parserContext.getRegistry () instanceof PathedBeanFactory)
		{
			// The definition carries only the class. Because shouldGenerateId returns true, the
			// parser gives it a generated name, so the element needs no id attribute.
			BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition ();
			builder.getRawBeanDefinition ().setBeanClass (PathedAnnotationConfigBeanPostProcessor.class);
			return builder.getBeanDefinition ();
		}

		return null;
	}

	@Override
	protected boolean shouldGenerateId ()
	{
		return true;
	}
}
