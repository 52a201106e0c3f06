/*
 * Context loader servlet whose loader defaults to the layered pathed OSGi web context, so bean XML
 * is read with the layered reader.
 */
package com.renrotia.boxspring.osgi.web.support;

import com.renrotia.boxspring.osgi.web.context.LayeredPathedOsgiBundleXmlWebApplicationContext;

import org.springframework.web.context.ContextLoader;

public class LayeredPathedOsgiBundleContextLoaderServlet extends ContextLoaderServlet {
	@Override
    protected ContextLoader createContextLoader() {
        return new PathedOsgiBundleContextLoader(LayeredPathedOsgiBundleXmlWebApplicationContext.class);
    }
}
