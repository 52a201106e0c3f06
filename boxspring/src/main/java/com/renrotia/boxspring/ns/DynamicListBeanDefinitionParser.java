/*
 * Maps the dynamic-list element to a DynamicListFactoryBean definition; the simple parser base
 * copies element attributes onto same-named bean properties.
 */
package com.renrotia.boxspring.ns;

import com.renrotia.boxspring.factory.DynamicListFactoryBean;

import org.springframework.beans.factory.xml.AbstractSimpleBeanDefinitionParser;
import org.w3c.dom.Element;

public class DynamicListBeanDefinitionParser extends AbstractSimpleBeanDefinitionParser
{
	@Override
	protected Class<?> getBeanClass (Element element)
	{
		return DynamicListFactoryBean.class;
	}
}
