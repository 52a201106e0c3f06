/*
 * Maps the dynamic-set element to a DynamicSetFactoryBean definition; the simple parser base
 * copies element attributes onto same-named bean properties.
 */
package com.renrotia.boxspring.ns;

import com.renrotia.boxspring.factory.DynamicSetFactoryBean;

import org.springframework.beans.factory.xml.AbstractSimpleBeanDefinitionParser;
import org.w3c.dom.Element;

public class DynamicSetBeanDefinitionParser extends AbstractSimpleBeanDefinitionParser
{
	@Override
	protected Class<?> getBeanClass (Element element)
	{
		return DynamicSetFactoryBean.class;
	}
}
