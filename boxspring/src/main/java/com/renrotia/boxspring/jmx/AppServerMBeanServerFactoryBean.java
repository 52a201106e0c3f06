/*
 * Keeps an ordered table of static locator methods, filled once in afterPropertiesSet. In
 * getObject it asks each locator in insertion order for a server and returns the first non-null
 * one. Locators whose class or method cannot be loaded are dropped at setup with an info message,
 * and locators that throw at lookup count as not found. A host without those classes therefore
 * still gets JmxUtils.locateMBeanServer. getObject needs afterPropertiesSet to have run first,
 * since only it creates the table.
 */
package com.renrotia.boxspring.jmx;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.MBeanServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jmx.support.JmxUtils;
import org.springframework.util.MethodInvoker;

/**
 * Factory bean for an MBeanServer that optionally tries the JBoss MBeanServer locator first and otherwise
 * falls back to the default MBeanServer lookup.
 *
 */
public class AppServerMBeanServerFactoryBean implements FactoryBean<MBeanServer>, InitializingBean {
    private static final String JBOSS_LOCATOR_CLASS = "org.jboss.mx.util.MBeanServerLocator";
    private static final String JBOSS_LOCATOR_METHOD = "locateJBoss";
    private static final Log LOGGER = LogFactory.getLog(AppServerMBeanServerFactoryBean.class);

    /**
     * Read only in afterPropertiesSet, so setJboss must be called before it to change which
     * locators are registered.
     */
    private boolean jboss = true;
    private Map<String, MBeanServerLocator> locators;

    public void afterPropertiesSet() {
        // LinkedHashMap keeps insertion order, which is the order getObject tries locators in.
        locators = new LinkedHashMap<String, MBeanServerLocator>();
        if (jboss) {
            addLocator("jboss", JBOSS_LOCATOR_CLASS, JBOSS_LOCATOR_METHOD);
        }
    }

    public MBeanServer getObject() throws Exception {
        for (String locatorName : locators.keySet()) {
            LOGGER.info("Attempting to load MBean server for app server: " + locatorName);
            MBeanServer server = locators.get(locatorName).locateServer();
            if (server != null) {
                return server;
            }
        }
        return JmxUtils.locateMBeanServer();
    }

    public Class<MBeanServer> getObjectType() {
        return MBeanServer.class;
    }

    public boolean isJboss() {
        return jboss;
    }

    public boolean isSingleton() {
        return true;
    }

    public void setJboss(boolean jboss) {
        this.jboss = jboss;
    }


    private void addLocator(String name, String locatorClass, String locatorMethod) {
        try {
            // The constructor loads the class and resolves the method, so a missing class or
            // method ends here and the locator is never added.
            locators.put(name, new MBeanServerLocator(locatorClass, locatorMethod));
        } catch (ClassNotFoundException ex) {
            LOGGER.info("Adding locator: " + name + " failed. Might want to exclude it.");
        } catch (NoSuchMethodException nsmex) {
            LOGGER.info("Adding locator: " + name + " failed. Might want to exclude it.");
        }
    }

    private class MBeanServerLocator extends MethodInvoker {
        public MBeanServerLocator(String clazz, String method) throws ClassNotFoundException, NoSuchMethodException {
            Class<?> locatorClass = getClass().getClassLoader().loadClass(clazz);
            // Only a target class and method are set, so MethodInvoker calls a static method;
            // prepare resolves it now, which makes lookup errors surface in the constructor.
            setTargetClass(locatorClass);
            setTargetMethod(method);
            prepare();
        }

        public MBeanServer locateServer() {
            try {
                return (MBeanServer) invoke();
            } catch (Exception ex) {
                LOGGER.info("Exception while trying to locate server", ex);
                return null;
            }
        }
    }
}
