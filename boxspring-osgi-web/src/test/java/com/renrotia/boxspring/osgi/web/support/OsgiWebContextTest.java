/*
 * Tests the web-side loaders against a mock servlet context that carries a mock bundle context.
 * The loader listener, the layered loader servlet and the dispatcher servlet must each build their
 * pathed OSGi web context from that bundle context and read the expected configuration files. The
 * root context must also disappear again on shutdown.
 */
package com.renrotia.boxspring.osgi.web.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renrotia.boxspring.osgi.web.context.LayeredPathedOsgiBundleXmlWebApplicationContext;
import com.renrotia.boxspring.osgi.web.context.PathedOsgiBundleXmlWebApplicationContext;

import javax.servlet.ServletContextEvent;

import org.junit.Before;
import org.junit.Test;
import org.springframework.osgi.mock.MockBundle;
import org.springframework.osgi.mock.MockBundleContext;
import org.springframework.osgi.web.context.support.OsgiBundleXmlWebApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.mvc.ParameterizableViewController;

public class OsgiWebContextTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets fresh servlet and
     * bundle contexts.
     */
    private final MockServletContext servletContext = new MockServletContext();
    private final MockBundleContext bundleContext = new MockBundleContext(new MockBundle("com.example.web"));

    @Before
    public void publishTheBundleContext() {
        // Each loader under test is expected to take its bundle context from this servlet context
        // attribute, as the assertSame checks show.
        servletContext.setAttribute(OsgiBundleXmlWebApplicationContext.BUNDLE_CONTEXT_ATTRIBUTE, bundleContext);
    }

    @Test
    public void theLoaderListenerStartsTheRootContextFromTheServletContextsBundle() {
        PathedOsgiBundleContextLoaderListener listener = new PathedOsgiBundleContextLoaderListener();
        listener.contextInitialized(new ServletContextEvent(servletContext));
        // The root is read back from the servlet context, where the listener publishes it.
        PathedOsgiBundleXmlWebApplicationContext context = (PathedOsgiBundleXmlWebApplicationContext) root();

        assertSame(bundleContext, context.getBundleContext());
        // both default files are read, osgi-context.xml after applicationContext.xml
        assertEquals("osgi-context", viewName(context, "fromWebInf"));
        listener.contextDestroyed(new ServletContextEvent(servletContext));
        // Destroying removes the root context attribute again.
        assertNull(root());
    }

    @Test
    public void theLoaderServletStartsTheLayeredRootContextAndClosesIt() throws Exception {
        // Limiting the files to applicationContext.xml makes fromWebInf come out as web-inf,
        // instead of osgi-context as in the listener test.
        servletContext.addInitParameter("contextConfigFileNames", "applicationContext.xml");
        LayeredPathedOsgiBundleContextLoaderServlet servlet = new LayeredPathedOsgiBundleContextLoaderServlet();
        servlet.init(new MockServletConfig(servletContext, "loader"));
        WebApplicationContext context = root();

        assertTrue(context instanceof LayeredPathedOsgiBundleXmlWebApplicationContext);
        assertSame(bundleContext, ((LayeredPathedOsgiBundleXmlWebApplicationContext) context).getBundleContext());
        assertEquals("web-inf", viewName(context, "fromWebInf"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        // ContextLoaderServlet.service answers every request with 400 after logging the attempt.
        servlet.service(new MockHttpServletRequest("GET", "/loader"), response);
        assertEquals(400, response.getStatus());

        // destroy closes the root context through the loader created in init, so the attribute is
        // gone afterwards.
        servlet.destroy();
        assertNull(root());
    }

    @Test
    public void theDispatcherServletReadsTheFileOfItsNamespace() throws Exception {
        PathedOsgiBundleDispatcherServlet servlet = new PathedOsgiBundleDispatcherServlet();
        // The servlet name dispatcher determines the namespace whose file the test expects to be
        // read.
        servlet.init(new MockServletConfig(servletContext, "dispatcher"));

        MockHttpServletResponse response = new MockHttpServletResponse();
        // The expected forward to hello-view shows that a handler from that namespace file served
        // /hello.html.
        servlet.service(new MockHttpServletRequest(servletContext, "GET", "/hello.html"), response);
        assertEquals("hello-view", response.getForwardedUrl());
        assertTrue(servlet.getWebApplicationContext() instanceof PathedOsgiBundleXmlWebApplicationContext);
        servlet.destroy();
    }

    private WebApplicationContext root() {
        return WebApplicationContextUtils.getWebApplicationContext(servletContext);
    }

    private static String viewName(WebApplicationContext context, String name) {
        // Reads the view name of a ParameterizableViewController bean, which the tests use to tell
        // which configuration file defined it.
        return ((ParameterizableViewController) context.getBean(name)).getViewName();
    }

}
