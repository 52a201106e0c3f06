/*
 * Context loader listener using the pathed OSGi context loader, with the plain pathed OSGi web
 * context as its default class.
 */
package com.renrotia.boxspring.osgi.web.support;

import com.renrotia.boxspring.osgi.web.context.PathedOsgiBundleXmlWebApplicationContext;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;

public class PathedOsgiBundleContextLoaderListener extends ContextLoaderListener {
    protected ContextLoader createContextLoader() {
        return new PathedOsgiBundleContextLoader(PathedOsgiBundleXmlWebApplicationContext.class);
    }
}
