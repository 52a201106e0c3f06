/*
 * A DefaultPathedBeanFactory that also carries a postfix string, given at construction and
 * returned unchanged by getRootPostfix through ObjectNameRootPostfixProvider. Every other
 * constructor argument is passed straight to the superclass.
 */
package com.renrotia.boxspring.jmx;

import com.renrotia.boxspring.path.BeanDefinitionReaderFactory;
import com.renrotia.boxspring.path.DefaultPathedBeanFactory;
import com.renrotia.boxspring.path.PathedBeanFactory;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.core.io.Resource;

public class ObjectNamePostfixProvidingDefaultPathedBeanFactory extends DefaultPathedBeanFactory implements ObjectNameRootPostfixProvider {
    /**
     * Never reassigned after construction, so getRootPostfix always returns the constructor's
     * value.
     */
    private String objectNameRootPostfix;

    public ObjectNamePostfixProvidingDefaultPathedBeanFactory(String objectNameRootPostfix, Resource[] rootResources, String[] fileNames, BeanDefinitionReaderFactory beanDefinitionReaderFactory, PathedBeanFactory containingBeanFactory, BeanFactory parentBeanFactory) {
        super(rootResources, fileNames, beanDefinitionReaderFactory, containingBeanFactory, parentBeanFactory);
        this.objectNameRootPostfix = objectNameRootPostfix;
    }

    public String getRootPostfix() {
        return objectNameRootPostfix;
    }
}
