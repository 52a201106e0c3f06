/*
 * Turns an element's three target attributes into a LazyRefFactoryBean definition. "targetName" is
 * always copied, even when empty. Either "targetInterface" or "targetClass" is set, never both,
 * with the interface winning whenever it has text. If the element has no id, one is generated.
 */
package com.renrotia.boxspring.ns;

import com.renrotia.boxspring.factory.LazyRefFactoryBean;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;

public class LazyRefBeanDefinitionParser extends AbstractBeanDefinitionParser {
	private static final String ATTR_TARGET_INTERFACE = "targetInterface";
	private static final String ATTR_TARGET_NAME = "targetName";
	private static final String ATTR_TARGET_CLASS = "targetClass";
	
	@Override
	protected boolean shouldGenerateIdAsFallback() {
		return true;
	}

	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		final BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(LazyRefFactoryBean.class);
		String interfaceName = element.getAttribute(ATTR_TARGET_INTERFACE);
		String targetName = element.getAttribute(ATTR_TARGET_NAME);
		String targetClass = element.getAttribute(ATTR_TARGET_CLASS);
		
		builder.addPropertyValue("targetName", targetName);
		
		// A blank or absent interface attribute falls back to targetClass, which is then set even
		// when that attribute is missing, as an empty string.
		if (StringUtils.hasText(interfaceName)) {
			builder.addPropertyValue("targetInterface", interfaceName);
		} else {
			builder.addPropertyValue("targetClass", targetClass);
		}
		
		return builder.getBeanDefinition();
	}

}
