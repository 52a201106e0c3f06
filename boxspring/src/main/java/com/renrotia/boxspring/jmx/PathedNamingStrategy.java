/*
 * Names exported beans by their key, turning a plain bean name into ObjectName form first, and
 * prefers JMXHelper's path-based name when the bean factory supports one.
 */
package com.renrotia.boxspring.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.jmx.export.naming.KeyNamingStrategy;

public class PathedNamingStrategy extends KeyNamingStrategy implements BeanFactoryAware {
    private BeanFactory beanFactory;

    @Override
    public ObjectName getObjectName(Object managedBean, String beanKey) throws MalformedObjectNameException {
        // A key without '=' is not a valid ObjectName, so dataSource becomes bean:name=dataSource;
        // the superclass also receives this rewritten key.
        if (!beanKey.contains("=")) {
            beanKey = "bean:name=" + beanKey;
        }

        ObjectName name = JMXHelper.generateBeanName(managedBean, beanKey, beanFactory);
        if (name == null) {
            return super.getObjectName(managedBean, beanKey);
        } else {
            return name;
        }
    }

    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }
}
