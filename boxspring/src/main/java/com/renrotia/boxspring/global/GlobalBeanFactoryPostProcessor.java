/*
 * Spring runs this post-processor once bean definitions are loaded and before beans are created.
 * It applies the definition named GLOBAL to every other definition through GlobalBeanUtils.
 */
package com.renrotia.boxspring.global;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

public class GlobalBeanFactoryPostProcessor implements BeanFactoryPostProcessor {
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // Only a registry can be walked and changed by name, so any other factory type passes
        // through untouched.
        if (beanFactory instanceof BeanDefinitionRegistry) {
            BeanDefinitionRegistry registry = (BeanDefinitionRegistry) beanFactory;

            GlobalBeanUtils.applyGlobalBean(registry);
        }
    }
}
