/*
 * Maps the dynamic-map element to a DynamicMapFactoryBean definition; the simple parser base
 * copies element attributes onto same-named bean properties.
 */
package com.renrotia.boxspring.ns;

import com.renrotia.boxspring.factory.DynamicMapFactoryBean;

import org.springframework.beans.factory.xml.AbstractSimpleBeanDefinitionParser;
import org.w3c.dom.Element;

public class DynamicMapBeanDefinitionParser extends AbstractSimpleBeanDefinitionParser
{
	@Override
	protected Class<?> getBeanClass (Element element)
	{
		return DynamicMapFactoryBean.class;
	}
}
