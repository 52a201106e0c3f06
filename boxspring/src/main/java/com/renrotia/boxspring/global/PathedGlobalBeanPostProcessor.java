package com.renrotia.boxspring.global;

import com.renrotia.boxspring.path.ChildPathedBeanFactoryPostProcessor;
import com.renrotia.boxspring.path.PathedBeanFactory;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.core.PriorityOrdered;

public class PathedGlobalBeanPostProcessor extends ChildPathedBeanFactoryPostProcessor implements PriorityOrdered {
    @Override
    public int getOrder() {
        // Order 1 as a PriorityOrdered processor, the same value PathedDynamicMBeanPostProcessor
        // returns.
        return 1;
    }

    @Override
    protected Object postProcessChildBeanFactory(PathedBeanFactory beanFactory, String beanName) {
        // apply the GLOBAL bean of this factory to its own beans
        GlobalBeanUtils.applyGlobalBean(beanFactory);

        PathedBeanFactory registry = beanFactory;
        // walk up the containing factories up to the path root and apply each GLOBAL bean found to this factory
        while (!registry.isPathRootBeanFactory()) {
            registry = registry.getContainingBeanFactory();
            if (GlobalBeanUtils.containsGlobalBean(registry)) {
                BeanDefinition globalBean = GlobalBeanUtils.getGlobalBean(registry);
                // Definitions always go into beanFactory, never into the containing factory that
                // owns the GLOBAL bean.
                GlobalBeanUtils.applyGlobalBean(beanFactory, globalBean);
            }
        }

        return beanFactory;
    }
}
