/*
 * Context loader listener whose loader defaults to the layered pathed OSGi web context unless the
 * servlet context names another class.
 */
package com.renrotia.boxspring.osgi.web.support;

import com.renrotia.boxspring.osgi.web.context.LayeredPathedOsgiBundleXmlWebApplicationContext;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;

public class LayeredPathedOsgiBundleContextLoaderListener extends ContextLoaderListener {
	protected ContextLoader createContextLoader() {
        return new PathedOsgiBundleContextLoader(LayeredPathedOsgiBundleXmlWebApplicationContext.class);
    }
}
