/*
 * Resolves a request to a handler by using its URL path, with the extension removed, as the name
 * of a bean in the application context.
 */
package com.renrotia.boxspring.web;

import com.renrotia.boxspring.util.SubstringUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.web.servlet.handler.AbstractUrlHandlerMapping;

public class BeanPathUrlHandlerMapping extends AbstractUrlHandlerMapping {

    /**
     * Defaults to true; it can be toggled through setEnabled at any time and is checked on each
     * lookup.
     */
    private boolean enabled = true;


    public boolean isEnabled() {
        return enabled;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    protected Object lookupHandler(String urlPath, HttpServletRequest request) {

        // A disabled mapping resolves no handlers
        if (!enabled) {
            return null;
        }

        // The bean name must match the path exactly, including any leading slash the lookup path
        // carries.
        String beanPath = stripExtension(urlPath);

        if (logger.isDebugEnabled()) {
            logger.debug("Searching for controller with beanName: " + beanPath);
        }

        try {
            return getApplicationContext().getBean(beanPath);
        } catch(NoSuchBeanDefinitionException ex) {
            // Returning null lets other handler mappings try the request instead of failing it.
            return null;
        }
    }


    protected String stripExtension(String path) {
        return SubstringUtils.substringBefore(path, ".");
    }
}
