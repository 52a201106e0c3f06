/*
 * Two flags record whether a context class or config location was set explicitly; until then the
 * getters answer DispatcherServlet with the defaults that subclasses can override.
 * getContextConfigLocation always appends any extra locations, looked up first on the servlet
 * config and then on the servlet context.
 */
package com.renrotia.boxspring.web;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * DispatcherServlet that defaults to a {@link PathedXmlWebApplicationContext} and the conventional
 * config locations, appending any additional config locations given as init parameter.
 *
 */
public class PathedDispatcherServlet extends DispatcherServlet {

    /**
     * These become true only in the overridden setters; while they are false, the getters ignore
     * whatever the base class holds.
     */
    private boolean customClassSet = false;
    private boolean customConfigLocationSet = false;

    public Class getContextClass() {
        if (!customClassSet) {
            return getDefaultContextClass();
        } else {
            return super.getContextClass();
        }
    }

    public String getContextConfigLocation() {
        String configLocations;
        if (!customConfigLocationSet) {
            configLocations = getDefaultContextConfigLocation();
        } else {
            configLocations = super.getContextConfigLocation();
        }

        // The extras are appended on each call to a freshly chosen string, so repeated calls do
        // not accumulate them.
        configLocations = addAdditionalResourceRoots(configLocations);

        return configLocations;
    }

    public void setContextClass(Class contextClass) {
        super.setContextClass(contextClass);
        this.customClassSet = true;
    }

    public void setContextConfigLocation(String contextConfigLocation) {
        super.setContextConfigLocation(contextConfigLocation);
        this.customConfigLocationSet = true;
    }

    private String addAdditionalResourceRoots(String configLocations) {
        String additionalConfigLocations = getServletConfig().getInitParameter(WebConstants.EXTRA_CONFIG_LOCATIONS_PARAM);
        // A servlet-level init parameter takes precedence, and the context-wide one is read only
        // when the servlet sets none. For example, "a.xml" with an extra of "b.xml" yields
        // "a.xml,b.xml".
        if (additionalConfigLocations == null) {
            additionalConfigLocations = getServletContext().getInitParameter(WebConstants.EXTRA_CONFIG_LOCATIONS_PARAM);
        }

        if (additionalConfigLocations != null) {
            configLocations = configLocations + "," + additionalConfigLocations;
        }
        return configLocations;
    }

    protected Class<? extends WebApplicationContext> getDefaultContextClass() {
        return PathedXmlWebApplicationContext.class;
    }

    protected String getDefaultContextConfigLocation() {
        return WebConstants.DEFAULT_CONFIG_LOCATIONS;
    }
}
