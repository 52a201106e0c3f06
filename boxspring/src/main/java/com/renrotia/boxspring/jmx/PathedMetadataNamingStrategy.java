/*
 * Takes the name that MetadataNamingStrategy produces from JMX metadata. When the bean's factory
 * is a PathedBeanFactory holding a ListableBeanFactoryDynamicMBean, it replaces that name with a
 * path-based one from JMXHelper; otherwise the metadata name is kept.
 */
package com.renrotia.boxspring.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.jmx.export.naming.MetadataNamingStrategy;

public class PathedMetadataNamingStrategy extends MetadataNamingStrategy implements BeanFactoryAware {
    private BeanFactory beanFactory;

    @Override
    public ObjectName getObjectName(Object managedBean, String beanKey) throws MalformedObjectNameException {
        ObjectName nameFromMetadata = super.getObjectName(managedBean, beanKey);

        // The canonical form lists the keys sorted, so the key text passed on does not depend on
        // their declared order.
        ObjectName name = JMXHelper.generateBeanName(managedBean, nameFromMetadata.getCanonicalName(), beanFactory);

        if (name == null) {
            return nameFromMetadata;
        } else {
            return name;
        }
    }

    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }
}
