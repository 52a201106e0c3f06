/*
 * Exists only to be initialised by the HttpService. Its init stores the bundle's BundleContext as
 * a ServletContext attribute that servlets initialised after it can read, and any request sent to
 * it is refused.
 */
package com.renrotia.boxspring.osgi.web.extender.internal;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.Bundle;
import org.springframework.osgi.util.OsgiBundleUtils;
import org.springframework.osgi.web.deployer.WarDeploymentContext;

public class ServletContextBootstrapServlet extends HttpServlet {
    private final Bundle bundle;

    public ServletContextBootstrapServlet(final Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void service(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        getServletContext().log("Attempt to call service method on ServletContextBootstrapServlet as [" + request.getRequestURI() + "] was ignored");
        // The servlet serves no content, so each request is logged with its URI and answered with
        // 400 Bad Request.
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    }

    @Override
    public void init() throws ServletException {
        super.init();
        getServletContext().setAttribute(WarDeploymentContext.OSGI_BUNDLE_CONTEXT_ATTRIBUTE, OsgiBundleUtils
                .getBundleContext(bundle));

    }

}
