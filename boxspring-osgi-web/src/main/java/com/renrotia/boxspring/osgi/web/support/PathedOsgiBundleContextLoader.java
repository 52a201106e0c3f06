/*
 * Context loader that creates the pathed OSGi web context class given at construction, unless the
 * servlet context names another class. When no config location is configured, it supplies the
 * shared default locations. It logs a note before handing startup to the standard loader.
 */
package com.renrotia.boxspring.osgi.web.support;

import com.renrotia.boxspring.osgi.web.context.PathedOsgiBundleXmlWebApplicationContext;
import com.renrotia.boxspring.osgi.web.context.WebConstants;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContextException;
import org.springframework.util.ClassUtils;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class PathedOsgiBundleContextLoader extends ContextLoader {
    private static final Log logger = LogFactory.getLog(PathedOsgiBundleContextLoader.class);
    
    /**
     * Used only when the contextClass init parameter is absent.
     */
    private Class<? extends PathedOsgiBundleXmlWebApplicationContext> defaultContextClass;
 
    public PathedOsgiBundleContextLoader(Class<? extends PathedOsgiBundleXmlWebApplicationContext> defaultContextClass) {
        this.defaultContextClass = defaultContextClass;
    }

    public WebApplicationContext initWebApplicationContext(ServletContext servletContext) throws IllegalStateException, BeansException {
        // The note warns that unresolved placeholders in the default locations will produce error
        // log lines during startup.
        if(logger.isInfoEnabled()) {
            logger.info("There will be some errors in the logs now about missing placeholders. These are normal.");
        }
        return super.initWebApplicationContext(servletContext);
    }

    protected void customizeContext(ServletContext servletContext, ConfigurableWebApplicationContext applicationContext) {
        // Runs on the created context before its refresh; an explicit contextConfigLocation
        // parameter is left to the standard loader, and otherwise the full default location list
        // is applied.
        if (servletContext.getInitParameter(ContextLoader.CONFIG_LOCATION_PARAM) == null) {
            applicationContext.setConfigLocation(WebConstants.DEFAULT_CONFIG_LOCATIONS);
        }
    }

    protected Class<?> determineContextClass(ServletContext servletContext) throws ApplicationContextException {
        // A named class is loaded with the default class loader, and a class that can't be found
        // stops startup with ApplicationContextException.
        String contextClassName = servletContext.getInitParameter(ContextLoader.CONTEXT_CLASS_PARAM);
        if(contextClassName != null) {
            try {
                return ClassUtils.forName(contextClassName, ClassUtils.getDefaultClassLoader());
            } catch (ClassNotFoundException ex) {
                throw new ApplicationContextException("Failed to load custom context class [" + contextClassName + "]", ex);
            }
        } else {
            return defaultContextClass;
        }
    }

}
