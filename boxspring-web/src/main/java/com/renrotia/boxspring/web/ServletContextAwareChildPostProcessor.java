/*
 * Extends servlet context and servlet config injection to child pathed bean factories. Each child
 * factory passed to postProcessChildBeanFactory that is a ConfigurableBeanFactory gets one shared
 * inner BeanPostProcessor. Before initialization, that processor hands the captured context and
 * config to beans implementing ServletContextAware or ServletConfigAware.
 */
package com.renrotia.boxspring.web;

import com.renrotia.boxspring.path.ChildPathedBeanFactoryPostProcessor;
import com.renrotia.boxspring.path.PathedBeanFactory;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.web.context.ServletConfigAware;
import org.springframework.web.context.ServletContextAware;

public class ServletContextAwareChildPostProcessor extends ChildPathedBeanFactoryPostProcessor {

    private ServletContext servletContext;
    private ServletConfig servletConfig;
    private BeanPostProcessor beanPostProcessor;

    public ServletContextAwareChildPostProcessor(ServletContext servletContext, ServletConfig servletConfig) {
        this.servletContext = servletContext;
        this.servletConfig = servletConfig;
        // One instance is shared by every child factory; it reads the outer fields, so both values
        // are fixed at construction.
        this.beanPostProcessor = new ServletContextAwareProcessor();
    }

    protected Object postProcessChildBeanFactory(PathedBeanFactory beanFactory, String beanName) {
        // Other factory types are returned unchanged, and their beans get no servlet injection.
        if (beanFactory instanceof ConfigurableBeanFactory) {
            ((ConfigurableBeanFactory) beanFactory).addBeanPostProcessor(this.beanPostProcessor);
        }

        return beanFactory;
    }

    private class ServletContextAwareProcessor implements BeanPostProcessor {

        public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
            return bean;
        }

        public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {

            // A null context or config is skipped per interface, so a bean still receives
            // whichever one is available.
            if (servletContext != null && bean instanceof ServletContextAware) {
                ((ServletContextAware) bean).setServletContext(servletContext);
            }

            if (servletConfig != null && bean instanceof ServletConfigAware) {
                ((ServletConfigAware) bean).setServletConfig(servletConfig);
            }

            return bean;
        }
    }
}
