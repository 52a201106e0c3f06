/*
 * Loads the root web application context through an inner ContextLoader that picks a pathed
 * context class by default and adjusts config locations before refresh. createContextLoader hands
 * Spring the inner loader, and that loader calls back into getDefaultContextClass on the enclosing
 * listener, so a subclass changes the default by overriding that one method. customizeContext
 * first falls back to the conventional locations when contextConfigLocation is absent, then
 * appends any additional locations.
 */
package com.renrotia.boxspring.web;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContextException;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;

public class PathedContextLoaderListener extends ContextLoaderListener {

    protected ContextLoader createContextLoader() {
        return new PathedContextLoader();
    }

    private static final Log logger = LogFactory.getLog(PathedContextLoaderListener.class);

    private class PathedContextLoader extends ContextLoader {

        /**
         * An explicit contextClass init parameter wins; a class name that cannot be loaded stops
         * startup with an ApplicationContextException.
         */
        protected Class determineContextClass(ServletContext servletContext) throws ApplicationContextException {
            String contextClassName = servletContext.getInitParameter(ContextLoader.CONTEXT_CLASS_PARAM);
            if (contextClassName != null) {
                try {
                    return ClassUtils.forName(contextClassName, ClassUtils.getDefaultClassLoader());
                }
                catch (ClassNotFoundException ex) {
                    throw new ApplicationContextException("Failed to load custom context class [" + contextClassName + "]", ex);
                }
            }
            else {
                return PathedContextLoaderListener.this.getDefaultContextClass();
            }
        }

        protected void customizeContext(ServletContext servletContext, ConfigurableWebApplicationContext applicationContext) {
            // The default is applied only when contextConfigLocation is absent, so an explicitly
            // configured value is left alone.
            if (servletContext.getInitParameter(ContextLoader.CONFIG_LOCATION_PARAM) == null) {
                applicationContext.setConfigLocation(WebConstants.DEFAULT_CONFIG_LOCATIONS);
            }

            addAdditionalResourceRoots(servletContext, applicationContext);
        }

        private void addAdditionalResourceRoots(ServletContext servletContext, ConfigurableWebApplicationContext applicationContext) {
            String additionalConfigLocations = servletContext.getInitParameter(WebConstants.EXTRA_CONFIG_LOCATIONS_PARAM);
            if (additionalConfigLocations != null) {
                String[] existingConfigLocations = applicationContext.getConfigLocations();
                // The extras go after the current locations, joined by a comma. With
                // PathedXmlWebApplicationContext, getConfigLocations returns resolved resource
                // URIs, so the new string mixes those URIs with the raw extra entries, and
                // setConfigLocation then resolves all of them again.
                String updatedConfigLocations = StringUtils.arrayToCommaDelimitedString(existingConfigLocations) + "," + additionalConfigLocations;
                applicationContext.setConfigLocation(updatedConfigLocations);
            }
        }
    }

    protected Class<? extends WebApplicationContext> getDefaultContextClass() {
        return PathedXmlWebApplicationContext.class;
    }
}
