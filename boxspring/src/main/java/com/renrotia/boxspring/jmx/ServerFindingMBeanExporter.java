package com.renrotia.boxspring.jmx;

import javax.management.MBeanServer;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.jmx.export.MBeanExporter;

/**
 * Extension of Spring MBeanExporter that automatically uses a local or global mbeanServer Spring bean if available.
 *
 */
public class ServerFindingMBeanExporter extends MBeanExporter {
    private static final String LOCAL_SERVER_BEAN_NAME = "mbeanServer";
    private static final String GLOBAL_SERVER_BEAN_NAME = "/" + LOCAL_SERVER_BEAN_NAME;
    private ListableBeanFactory beanFactory;

    @Override
    public void afterPropertiesSet() {
        // An explicitly set server wins. Otherwise the local "mbeanServer" bean is preferred over
        // "/mbeanServer", and with neither present (or no listable factory) the superclass
        // locates a server itself.
        if (getServer() == null && beanFactory != null) {
            if (beanFactory.containsBean(LOCAL_SERVER_BEAN_NAME)) {
                setServer((MBeanServer) beanFactory.getBean(LOCAL_SERVER_BEAN_NAME));
            } else if (beanFactory.containsBean(GLOBAL_SERVER_BEAN_NAME)) {
                setServer((MBeanServer) beanFactory.getBean(GLOBAL_SERVER_BEAN_NAME));
            }
        }

        super.afterPropertiesSet();
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) {
        // Only a listable factory is kept here, but the superclass still receives whatever factory
        // was given.
        if (beanFactory instanceof ListableBeanFactory) {
            this.beanFactory = (ListableBeanFactory) beanFactory;
        }

        super.setBeanFactory(beanFactory);
    }
}
