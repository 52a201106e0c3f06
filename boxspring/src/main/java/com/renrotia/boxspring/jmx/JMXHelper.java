/*
 * Builds a JMX ObjectName for a managed bean from the name of the ListableBeanFactoryDynamicMBean
 * found in its pathed factory. Whenever it cannot, it returns null, which the naming strategies
 * treat as the signal to use their own naming.
 */
package com.renrotia.boxspring.jmx;

import com.renrotia.boxspring.path.PathedBeanFactory;
import com.renrotia.boxspring.util.SubstringUtils;

import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanFactory;

class JMXHelper {
    private static final Log LOGGER = LogFactory.getLog(JMXHelper.class);

    private JMXHelper() {
    }

    public static ObjectName generateBeanName(Object managedBean, String beanKey, BeanFactory beanFactory) throws MalformedObjectNameException {// if the bean is in a PathedBeanFactory, then generate a JMX path if it is of a certain type
        if (beanFactory instanceof PathedBeanFactory) {
            PathedBeanFactory pathedFactory = (PathedBeanFactory) beanFactory;
            // Map keys are bean names, and PathedDynamicMBeanPostProcessor registers this MBean
            // under its own ObjectName text, so a key can serve as the name prefix.
            Map factoryMBeans = pathedFactory.getBeansOfType(ListableBeanFactoryDynamicMBean.class);
            if (factoryMBeans.isEmpty()) {
                LOGGER.info("Unable to find a ListableBeanFactoryDynamicMBean in the factory");
                return null;
            } else {
                // With several matches, whichever name the map yields first is used.
                String name = (String) factoryMBeans.keySet().toArray()[0];
                // If the part of the key that substringAfterLast returns for ':' is name=dao and
                // the factory MBean is app:level1=a, the result is app:level1=a,name=dao.
                return new ObjectName(name + "," + SubstringUtils.substringAfterLast(beanKey, ":"));
            }
        } else {
            LOGGER.info("Not able to resolve the path, falling through to KeyNamingStrategy");
            // fall through to the default naming strategy
            return null;
        }
    }
}
