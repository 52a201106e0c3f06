/*
 * A bean factory that is also a definition registry and knows its own bean name and its containing
 * factory. These links form a chain that ends at a path-root factory, and callers walk
 * getContainingBeanFactory until isPathRootBeanFactory is true.
 */
package com.renrotia.boxspring.path;

import java.io.IOException;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

public interface PathedBeanFactory extends ListableBeanFactory, BeanDefinitionRegistry, BeanNameAware {

    public void loadBeanDefinitions() throws IOException;

    public String getBeanName();

    public PathedBeanFactory getContainingBeanFactory();

    public boolean isPathRootBeanFactory();

    public <T> T getBean(String name, Class<T> requiredType, Object... args);

}
