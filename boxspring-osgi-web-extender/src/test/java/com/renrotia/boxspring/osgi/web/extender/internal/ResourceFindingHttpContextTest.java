/*
 * Tests the MIME type lookup and resource lookup of ResourceFindingHttpContext against a mock
 * bundle whose entries come from the test resources folder "bundle". A registered MimeTypeService
 * is asked first; otherwise the context's own table and the bundle's table answer. Path suffixes
 * such as ";jsessionid=1" and trailing slashes are expected to be ignored.
 */
package com.renrotia.boxspring.osgi.web.extender.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.sling.commons.mime.MimeTypeService;
import org.junit.Test;
import org.osgi.framework.ServiceReference;
import org.springframework.osgi.mock.MockBundle;
import org.springframework.osgi.mock.MockBundleContext;
import org.springframework.osgi.mock.MockServiceReference;

public class ResourceFindingHttpContextTest {

    @Test
    public void mimeTypesComeFromTheOwnTableAndTheBundlesTable() {
        ResourceFindingHttpContext httpContext = new ResourceFindingHttpContext(bundle(null));

        assertEquals("text/css", httpContext.getMimeType("static/site.css"));
        // The ";jsessionid=1" path parameter is expected not to affect the extension.
        assertEquals("text/css", httpContext.getMimeType("site.css;jsessionid=1"));
        // A trailing slash is ignored, so the last segment still counts as .html.
        assertEquals("text/html", httpContext.getMimeType("pages/index.html/"));
        // The test name attributes this type to the bundle's table rather than the context's own.
        assertEquals("text/x-example", httpContext.getMimeType("data.example"));
        // Unknown extensions get the generic binary type.
        assertEquals("application/octet-stream", httpContext.getMimeType("data.unknown"));
    }

    @Test
    public void aRegisteredMimeTypeServiceAnswersFirst() {
        MimeTypeService service = (MimeTypeService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { MimeTypeService.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Answers only for .css and returns null otherwise, which must let the
                        // context fall back to its tables, as index.html shows below.
                        return ((String) args[0]).endsWith(".css") ? "text/x-from-service" : null;
                    }
                });
        ResourceFindingHttpContext httpContext = new ResourceFindingHttpContext(bundle(service));

        assertEquals("text/x-from-service", httpContext.getMimeType("site.css"));
        // The service matches only names ending in .css, so it must be given the name without the
        // suffix.
        assertEquals("text/x-from-service", httpContext.getMimeType("site.css;jsessionid=1"));
        assertEquals("text/html", httpContext.getMimeType("index.html"));
    }

    @Test
    public void resourcesAreFoundInTheBundleWithoutSuffixOrTrailingSlash() {
        ResourceFindingHttpContext httpContext = new ResourceFindingHttpContext(bundle(null));

        assertNotNull(httpContext.getResource("/static/page.txt"));
        assertNotNull(httpContext.getResource("/static/page.txt;jsessionid=1"));
        assertNotNull(httpContext.getResource("/static/page.txt/"));
        // A missing entry yields null rather than an exception.
        assertNull(httpContext.getResource("/static/missing.txt"));
    }

    /**
     * A bundle whose entries are the folder "bundle" of the test resources, with the given
     * MimeTypeService registered, or none.
     */
    private MockBundle bundle(final MimeTypeService service) {
        MockBundleContext bundleContext = new MockBundleContext() {
            public ServiceReference getServiceReference(String clazz) {
                // With a service, any class name gets a fresh reference; without one, the lookup
                // finds nothing.
                return service == null ? null : new MockServiceReference(new String[] { clazz });
            }

            public Object getService(ServiceReference reference) {
                // Returns the given service for any reference, or null when none was given.
                return service;
            }
        };
        // The class loader set next has a null parent, so entries resolve only from the bundle
        // folder and not from the wider test classpath.
        MockBundle bundle = new MockBundle("com.example.web", null, bundleContext);
        // like a framework's bundle, it takes entry names with or without a leading slash
        bundle.setClassLoader(new URLClassLoader(new URL[] { getClass().getResource("/bundle/") }, null) {
            public URL getResource(String name) {
                return super.getResource(name.startsWith("/") ? name.substring(1) : name);
            }
        });
        bundleContext.setBundle(bundle);
        return bundle;
    }

}
