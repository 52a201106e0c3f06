/*
 * Dispatcher servlet that, unless configured otherwise, builds a pathed OSGi web context from the
 * shared default config locations. Two flags record whether the context class or the config
 * location was set explicitly. Until then the getters return overridable defaults instead of the
 * superclass values.
 */
package com.renrotia.boxspring.osgi.web.support;

import com.renrotia.boxspring.osgi.web.context.PathedOsgiBundleXmlWebApplicationContext;
import com.renrotia.boxspring.osgi.web.context.WebConstants;

import org.springframework.beans.BeansException;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

public class PathedOsgiBundleDispatcherServlet extends DispatcherServlet {
	@Override
    protected WebApplicationContext initWebApplicationContext() throws BeansException {
    	if(logger.isInfoEnabled()) {
    		logger.info("There will be some errors in the logs now about missing placeholders. These are normal.");
    	}
        return super.initWebApplicationContext();
    }

    /**
     * Turned on by the setters below, which run when matching init parameters are bound to the
     * servlet; once true they are never reset.
     */
    private boolean customClassSet = false;
    private boolean customConfigLocationSet = false;

    /**
     * Example: with no contextClass init parameter this returns getDefaultContextClass, which
     * subclasses override.
     */
    public Class getContextClass() {
        if(!customClassSet) {
            return getDefaultContextClass();
        }
        return super.getContextClass();
    }

    protected Class<? extends WebApplicationContext> getDefaultContextClass() {
        return PathedOsgiBundleXmlWebApplicationContext.class;
    }

    /**
     * Without a contextConfigLocation init parameter this returns the comma-separated default
     * list, which the context splits into locations.
     */
    public String getContextConfigLocation() {
        if(!customConfigLocationSet) {
            return getDefaultContextConfigLocation();
        }
        return super.getContextConfigLocation();
    }

    protected String getDefaultContextConfigLocation() {
        return WebConstants.DEFAULT_CONFIG_LOCATIONS;
    }

    public void setContextClass(Class contextClass) {
        super.setContextClass(contextClass);
        customClassSet = true;
    }

    public void setContextConfigLocation(String contextConfigLocation) {
        super.setContextConfigLocation(contextConfigLocation);
        customConfigLocationSet = true;
    }
}
