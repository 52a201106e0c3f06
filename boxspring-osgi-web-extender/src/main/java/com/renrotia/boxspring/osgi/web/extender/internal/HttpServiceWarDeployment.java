package com.renrotia.boxspring.osgi.web.extender.internal;

import com.renrotia.boxspring.osgi.web.support.LayeredPathedOsgiBundleContextLoaderServlet;
import com.renrotia.boxspring.osgi.web.support.LayeredPathedOsgiBundleDispatcherServlet;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Servlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;
import org.springframework.osgi.service.ServiceUnavailableException;
import org.springframework.osgi.web.deployer.OsgiWarDeploymentException;
import org.springframework.osgi.web.deployer.WarDeployment;
import org.springframework.osgi.web.deployer.WarDeploymentContext;
import org.springframework.util.Assert;

/**
 * Registers resources and servlets with the internal HttpService. DispatcherServlet and ContextBootstrapServlet need a reference to the
 * ServletContext. But the ServletContext is not available until {@link #start()} is called and the servlet's
 * {@link Servlet#init} method is called. So ServletContextBootstrapServlet is registered first, and its init()
 * method is used to push the bundle context into a ServletContext attribute. Subsequent servlets can query the ServletContext attribute in their init()
 * methods.
 * 
 * Resources will be made available at the contextPath, and servlets are mapped as follows:
 * contextPath/_INTERNAL_BOXSPRING_OSGI/boostrap/servlet_context
 * contextPath/_INTERNAL_BOXSPRING_OSGI/boostrap/application_context
 * contextPath
 */
public class HttpServiceWarDeployment implements WarDeployment {
    /**
     * Upper bound on how long start() blocks waiting for an HttpService to appear; after that the
     * null check fails the start.
     */
    private static final long SERVICE_TIMEOUT = 60 * 1000; /* sixty seconds */

    private static final Log logger = LogFactory.getLog(HttpServiceWarDeployment.class);

    private boolean active = false;
    private final ServletContextBootstrapServlet bootstrapServlet;
    private final HttpServiceWarDeploymentContext deploymentContext;
    private final HttpContext httpContext;
    /**
     * Insertion order matters: registration walks this map in order, so the bootstrap servlet must
     * stay the first entry.
     */
    private final Map<String, Servlet> servlets = new LinkedHashMap<String, Servlet>();
    private final Map<String, String> resources = new LinkedHashMap<String, String>();
    private final BundleContext bundleContext;
    private final ServiceTracker tracker;

    public HttpServiceWarDeployment(final Bundle bundle, final String contextPath, final HttpContext httpContext,
            final BundleContext bundleContext) {
        this.httpContext = httpContext;
        this.bundleContext = bundleContext;
        // The tracker is opened here and closed by undeploy().
        this.tracker = new ServiceTracker(bundleContext, HttpService.class.getName(), null);
        this.tracker.open();

        final String normalizedContextPath = normalizeContextPath(contextPath);

        // The bootstrapServlet *must* be the first servlet registered because
        // its init method is called. This, in turn, sets a ServletContext
        // attribute used by other servlets.
        bootstrapServlet = new ServletContextBootstrapServlet(bundle);
        // The alias uses the normalized path (trailing slash), so "/app" yields
        // "/app/_INTERNAL_BOXSPRING_OSGI/boostrap/servlet_context".
        servlets.put(normalizedContextPath + "_INTERNAL_BOXSPRING_OSGI/boostrap/servlet_context", bootstrapServlet);

        deploymentContext = new HttpServiceWarDeploymentContext(bundle, contextPath, bootstrapServlet);

        final LayeredPathedOsgiBundleContextLoaderServlet loaderServlet = new LayeredPathedOsgiBundleContextLoaderServlet();
        servlets.put(normalizedContextPath + "_INTERNAL_BOXSPRING_OSGI/boostrap/application_context", loaderServlet);
        final LayeredPathedOsgiBundleDispatcherServlet dispatcherServlet = new LayeredPathedOsgiBundleDispatcherServlet();
        dispatcherServlet.setNamespace("dispatcher-servlet");
        // The dispatcher is mapped to the raw context path, not the normalized one, so "/app"
        // stays "/app" and acts as the catch-all for that prefix.
        servlets.put(contextPath, dispatcherServlet);

        // Resources are collected once at construction; entries added to the bundle later are not
        // registered.
        findResources(normalizedContextPath, bundle);
    }

    @Override
    public WarDeploymentContext getDeploymentContext() {
        return deploymentContext;
    }

    @Override
    public synchronized boolean isActive() {
        return active;
    }

    public synchronized void start() throws Exception {
        if (!active) {
            // Blocks for up to SERVICE_TIMEOUT; a null result means no HttpService appeared in
            // time.
            final HttpService deployHttpService = (HttpService) tracker.waitForService(SERVICE_TIMEOUT);
            Assert.notNull(deployHttpService, "Unable to retreive an HttpService in the timeout window.");

            // Resources go first and their failures are only logged, while a servlet failure
            // aborts the start and undeploys everything.
            registerResources(deployHttpService);
            registerServlets(deployHttpService);

            // Set before publishing so that a consumer of the published service sees an active
            // deployment.
            active = true;

            publishService();
        }
    }

    @Override
    public synchronized void undeploy() throws OsgiWarDeploymentException {
        if (active) {
            performUndeploy();
            active = false;
        }
        tracker.close();
    }

    private void findResources(final String normalizedContextPath, final Bundle bundle) {
        // Recursively lists every entry of the bundle, directories included.
        Enumeration e = bundle.findEntries("/", null, true);
        while (e.hasMoreElements()) {
            final URL url = (URL) e.nextElement();
            String path = url.getPath();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            // WEB-INF and META-INF content is never exposed as a resource.
            if (!path.startsWith("WEB-INF") && !path.startsWith("META-INF")) {
                String alias = normalizedContextPath + path;
                // Directory entries end in "/" and are skipped, so only files get an alias, e.g.
                // "css/a.css" under "/app/" becomes "/app/css/a.css".
                if (!alias.endsWith("/")) {
                    resources.put(alias, path);
                }
            }
        }
    }

    /**
     * Adds a trailing slash so aliases can be built by plain concatenation; "/app" becomes "/app/"
     * and "/" stays "/".
     */
    private String normalizeContextPath(final String contextPath) {
        if (!contextPath.endsWith("/")) {
            return contextPath + "/";
        } else {
            return contextPath;
        }
    }

    private void performUndeploy() {
        // make sure there was a valid service
        final HttpService undeployHttpService = (HttpService) tracker.getService();
        // Without a current HttpService nothing can be unregistered, so servlet destroy() may
        // never run.
        if (undeployHttpService != null) {
            // do a best effort
            try {
                for (Map.Entry<String, Servlet> entry : servlets.entrySet()) {
                    unregister(undeployHttpService, entry.getKey());
                }
                for (Map.Entry<String, String> entry : resources.entrySet()) {
                    unregister(undeployHttpService, entry.getKey());
                }
            } catch (ServiceUnavailableException e) {
                // do nothing
            }
        } else {
            // otherwise just log a warning
            if (logger.isWarnEnabled()) {
                logger.warn("undeploy() called when httpService was null. destroy() methods of servlets may not have been called.");
            }
        }
    }

    /**
     * An alias that never got registered (its registration failed, or the start stopped before it)
     * makes the HttpService throw IllegalArgumentException; it is skipped so the others still go.
     */
    private void unregister(final HttpService httpService, final String alias) {
        try {
            httpService.unregister(alias);
        } catch (final IllegalArgumentException e) {
        }
    }

    private void publishService() {
        final Bundle bundle = getDeploymentContext().getBundle();
        final Hashtable serviceProperties = new Hashtable();
        serviceProperties.put("com.renrotia.boxspring.osgi.webapp.name", bundle.getSymbolicName());

        if (logger.isInfoEnabled()) {
            logger.info("Publishing webapp as OSGi service with properties " + serviceProperties);
        }

        // Registered through the web bundle's own context, so the service belongs to that bundle
        // rather than the extender.
        bundle.getBundleContext().registerService(WarDeployment.class.getName(), this, serviceProperties);
    }

    private void registerResources(final HttpService httpService) {
        for (final Map.Entry<String, String> entry : resources.entrySet()) {
            final String alias = entry.getKey();
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("Registering resource under alias " + alias);
                }
                // Each resource alias maps to its bundle-relative path, which the shared
                // HttpContext later resolves.
                httpService.registerResources(alias, entry.getValue(), httpContext);
            } catch (final Exception e) {
                if (logger.isWarnEnabled()) {
                    logger.warn("Exception occurred during resource registration for alias " + alias, e);
                }
            }
        }

    }

    private void registerServlets(final HttpService httpService) throws Exception {
        String alias = null;
        try {
            for (Map.Entry<String, Servlet> entry : servlets.entrySet()) {
                alias = entry.getKey();
                if (logger.isDebugEnabled()) {
                    logger.debug("Registering servlet under alias " + alias);
                }
                httpService.registerServlet(alias, entry.getValue(), null, httpContext);
            }
        } catch (Exception e) {
            if (logger.isWarnEnabled()) {
                logger.warn(String.format("Exception occurred during resource and servlet registration under alias %s. Undeploying...",
                        alias));
            }

            // undeploy and re-throw. don't really care about exceptions thrown here, just
            // do a best effort.
            try {
                // Unregisters every alias that did get registered, resources included; failures
                // here are swallowed so the original exception is the one rethrown.
                performUndeploy();
            } catch (Exception e1) {
            }
            throw e;
        }
    }
}
