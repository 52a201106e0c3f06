/*
 * Connects the HttpService-based deployment to the abstract WAR deployer. createDeployment builds
 * one HttpServiceWarDeployment per bundle and context path, and startDeployment later starts it,
 * so only deployments made here can be started.
 */
package com.renrotia.boxspring.osgi.web.extender.internal;

import org.osgi.framework.Bundle;
import org.osgi.service.http.HttpContext;
import org.springframework.osgi.web.deployer.WarDeployment;
import org.springframework.osgi.web.deployer.support.AbstractWarDeployer;
import org.springframework.util.Assert;

/**
 * Creates HttpService based {@link HttpServiceWarDeployment} objects.
 */
public class HttpServiceWarDeployer extends AbstractWarDeployer {

    @Override
    protected WarDeployment createDeployment(final Bundle bundle, final String contextPath) throws Exception {
        final HttpContext httpContext = new ResourceFindingHttpContext(bundle);
        return new HttpServiceWarDeployment(bundle, contextPath, httpContext, getBundleContext());
    }

    @Override
    protected String getServerInfo() {
        return "Internal OSGi HttpService";
    }

    @Override
    protected void startDeployment(final WarDeployment deployment) throws Exception {
        // Any other WarDeployment type fails this assertion with IllegalArgumentException before
        // the cast is reached.
        Assert.isInstanceOf(HttpServiceWarDeployment.class, deployment,
                "HttpServiceWarDeployer was passed an invalid deployment object to start.");
        ((HttpServiceWarDeployment) deployment).start();
    }
}
