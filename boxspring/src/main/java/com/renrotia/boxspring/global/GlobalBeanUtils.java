/*
 * Finds the bean definition registered under the name GLOBAL and hands it to
 * LayeredBeanUtils.applyBeanDefinition, once for each other definition name in a registry. The
 * single-argument form looks GLOBAL up in the same registry. The two-argument form lets a caller
 * apply a GLOBAL definition taken from another registry.
 */
package com.renrotia.boxspring.global;

import com.renrotia.boxspring.layers.LayeredBeanUtils;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

public class GlobalBeanUtils {
    public static final String GLOBAL_BEAN_NAME = "GLOBAL";

    public static void applyGlobalBean(BeanDefinitionRegistry registry) {
        // A registry without a GLOBAL definition is left unchanged.
        if (containsGlobalBean(registry)) {
            BeanDefinition globalBean = getGlobalBean(registry);
            applyGlobalBean(registry, globalBean);
        }
    }

    public static void applyGlobalBean(BeanDefinitionRegistry registry, BeanDefinition globalBean) {
        for (String beanName : registry.getBeanDefinitionNames()) {
            // the GLOBAL bean itself is not applied to
            if (!beanName.equals(GLOBAL_BEAN_NAME)) {
                LayeredBeanUtils.applyBeanDefinition(globalBean, beanName, registry, false, "from " + GLOBAL_BEAN_NAME);
            }
        }
    }

    public static boolean containsGlobalBean(BeanDefinitionRegistry registry) {
        return registry.containsBeanDefinition(GLOBAL_BEAN_NAME);
    }

    public static BeanDefinition getGlobalBean(BeanDefinitionRegistry registry) {
        return registry.getBeanDefinition(GLOBAL_BEAN_NAME);
    }
}
