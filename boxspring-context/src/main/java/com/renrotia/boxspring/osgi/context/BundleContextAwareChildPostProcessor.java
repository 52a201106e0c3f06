package com.renrotia.boxspring.osgi.context;

import com.renrotia.boxspring.path.ChildPathedBeanFactoryPostProcessor;
import com.renrotia.boxspring.path.PathedBeanFactory;

import org.osgi.framework.BundleContext;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.osgi.context.BundleContextAware;

/**
 * Gives beans inside child pathed factories the bundle context of the OSGi application context
 * that owns the root factory.
 */
public class BundleContextAwareChildPostProcessor extends ChildPathedBeanFactoryPostProcessor {

    /**
     * Passed to beans as given; a null context is handed on as null.
     */
    private BundleContext bundleContext;
    private BeanPostProcessor beanPostProcessor;

    public BundleContextAwareChildPostProcessor(BundleContext bundleContext) {
        super();
        this.bundleContext = bundleContext;
        // One processor instance serves every child factory, so all children get the same bundle
        // context.
        this.beanPostProcessor = new BundleContextAwareProcessor();
    }

    /**
     * Returns the factory unchanged; a child factory that is not configurable gets no callback.
     */
    @Override
    protected Object postProcessChildBeanFactory(PathedBeanFactory beanFactory, String beanName) {

        if (beanFactory instanceof ConfigurableBeanFactory) {
            ((ConfigurableBeanFactory) beanFactory).addBeanPostProcessor(beanPostProcessor);
        }

        return beanFactory;
    }

    /**
     * Not static: it reads bundleContext from the enclosing post processor.
     */
    private class BundleContextAwareProcessor implements BeanPostProcessor {

        /**
         * Nothing to do after init; the context was already set before it.
         */
        public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
            return bean;
        }

        /**
         * Runs before init methods, so the bundle context is set when init code runs.
         */
        public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {

            // Beans that are not BundleContextAware pass through untouched.
            if (bean instanceof BundleContextAware) {
                ((BundleContextAware) bean).setBundleContext(bundleContext);
            }

            return bean;
        }

    }

}
