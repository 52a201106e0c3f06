/*
 * Holds the bundle, context path and bootstrap servlet of one deployment and answers the
 * WarDeploymentContext queries from them. The servlet context is not stored but read from the
 * bootstrap servlet on each call, so it is only available once the HttpService has initialised
 * that servlet.
 */
package com.renrotia.boxspring.osgi.web.extender.internal;

import javax.servlet.ServletContext;

import org.osgi.framework.Bundle;
import org.springframework.osgi.web.deployer.WarDeploymentContext;
import org.springframework.util.Assert;

/**
 * Very simple implementation of a WarDeploymentContext. 
 * 
 * See {@link HttpServiceWarDeployment} for how the HttpServiceWarDeploymentContext is used.
 * 
 */
public class HttpServiceWarDeploymentContext implements WarDeploymentContext {

    private final Bundle bundle;
    private final String contextPath;
    private final ServletContextBootstrapServlet bootstrapServlet;

    public HttpServiceWarDeploymentContext(final Bundle bundle, final String contextPath,
            final ServletContextBootstrapServlet bootstrapServlet) {
        Assert.notNull(bundle, "bundle is required");
        // hasText rejects null, empty and whitespace-only paths, and the path is kept exactly as
        // given, without any added trailing slash.
        Assert.hasText(contextPath, "a valid contextPath is required");
        Assert.notNull(bootstrapServlet, "a bootstrap servlet is required");

        this.bundle = bundle;
        this.contextPath = contextPath;
        this.bootstrapServlet = bootstrapServlet;
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String getContextPath() {
        return contextPath;
    }

    @Override
    public ServletContext getServletContext() {
        return bootstrapServlet.getServletContext();
    }

}
