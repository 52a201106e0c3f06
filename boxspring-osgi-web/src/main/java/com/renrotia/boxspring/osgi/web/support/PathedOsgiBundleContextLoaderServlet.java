/*
 * Context loader servlet whose loader creates the plain pathed OSGi web context unless another
 * class is configured.
 */
package com.renrotia.boxspring.osgi.web.support;

import com.renrotia.boxspring.osgi.web.context.PathedOsgiBundleXmlWebApplicationContext;

import org.springframework.web.context.ContextLoader;

public class PathedOsgiBundleContextLoaderServlet extends ContextLoaderServlet {
    protected ContextLoader createContextLoader() {
        return new PathedOsgiBundleContextLoader(PathedOsgiBundleXmlWebApplicationContext.class);
    }
}
