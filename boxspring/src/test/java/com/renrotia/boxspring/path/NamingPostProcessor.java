package com.renrotia.boxspring.path;

import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * Marks the name of every TestBean it processes with a trailing "!".
 */
public class NamingPostProcessor implements BeanPostProcessor {

    public Object postProcessBeforeInitialization(Object bean, String beanName) {
        if (bean instanceof TestBean) {
            ((TestBean) bean).setName(((TestBean) bean).getName() + "!");
        }
        return bean;
    }

    public Object postProcessAfterInitialization(Object bean, String beanName) {
        return bean;
    }

}
