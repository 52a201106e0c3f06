/*
 * Creates a bean definition reader bound to a given registry, so a factory can obtain readers
 * without configuring them itself.
 */
package com.renrotia.boxspring.path;

import org.springframework.beans.factory.support.BeanDefinitionReader;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

public interface BeanDefinitionReaderFactory {
	
	public BeanDefinitionReader createReader(BeanDefinitionRegistry beanFactory);

}
