/*
 * Starts a pathed root web context over a mock servlet context and checks which XML files it
 * reads. Each test adds init parameters first. Then start sends the listener an initialization
 * event and fetches the context that the listener stored under the servlet context. viewName reads
 * one controller bean's view name, which marks the file that defined the bean. The listener is
 * kept in a field so the After method can close the context with the matching destroy event.
 */
package com.renrotia.boxspring.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.mvc.ParameterizableViewController;

public class PathedContextLoaderListenerTest {

    /**
     * A fresh mock context per test instance. Its classpath resource base makes /WEB-INF/... paths
     * resolve to resources under the webapp folder.
     */
    private final MockServletContext servletContext = new MockServletContext("classpath:webapp");
    private ContextLoaderListener listener;

    @After
    public void stop() {
        listener.contextDestroyed(new ServletContextEvent(servletContext));
    }

    @Test
    public void theRootContextReadsWebInfTheClasspathDefaultsAndAdditionalLocations() {
        // A folder location with a trailing slash. The fromExtra assertion shows it is read in
        // addition to the defaults, not instead of them.
        servletContext.addInitParameter("additionalContextConfigLocations", "/WEB-INF/extra/");
        WebApplicationContext context = start(new PathedContextLoaderListener());

        assertTrue(context instanceof PathedXmlWebApplicationContext);
        assertEquals("web-inf", viewName(context, "fromWebInf"));
        assertEquals("classpath", viewName(context, "fromClasspath"));
        assertEquals("extra", viewName(context, "fromExtra"));
        // child contexts get the servlet context and the web scopes
        assertSame(servletContext, context.getBean("child/servletContext"));
        // child/ names the child factory itself, so the cast exposes its registered scopes, and
        // request is one of the web scopes.
        assertNotNull(((ConfigurableBeanFactory) context.getBean("child/")).getRegisteredScope("request"));
    }

    @Test
    public void contextConfigFileNamesReplacesTheFileNames() {
        // Replaces the file name read in each folder. The containsBean check below shows the
        // default file is no longer read.
        servletContext.addInitParameter("contextConfigFileNames", "other.xml");
        WebApplicationContext context = start(new LayeredPathedContextLoaderListener());

        assertTrue(context instanceof LayeredPathedXmlWebApplicationContext);
        assertEquals("other", viewName(context, "fromOther"));
        assertFalse(context.containsBean("fromWebInf"));
    }

    @Test
    public void aContextClassParameterIsHonoured() {
        servletContext.addInitParameter("contextClass", LayeredXmlWebApplicationContext.class.getName());
        // Two locations separated by a space, handed to the context class named above.
        servletContext.addInitParameter("contextConfigLocation", "/WEB-INF/applicationContext.xml /WEB-INF/layer.xml");
        WebApplicationContext context = start(new PathedContextLoaderListener());

        assertTrue(context instanceof LayeredXmlWebApplicationContext);
        // the class-less redefinition in layer.xml is merged into the first definition
        assertEquals("layered", viewName(context, "fromWebInf"));
    }

    @Test
    public void aLocationWithAnUnresolvablePlaceholderIsSkipped() {
        // Comma-separated this time. The first location names a system property that is not set
        // and gives no default, so it is dropped and getConfigLocations holds only the second one.
        servletContext.addInitParameter("contextConfigLocation", "/WEB-INF/${no.such.property}/,/WEB-INF/");
        WebApplicationContext context = start(new PathedContextLoaderListener());

        assertEquals(1, ((ConfigurableWebApplicationContext) context).getConfigLocations().length);
        assertEquals("web-inf", viewName(context, "fromWebInf"));
    }

    /**
     * Runs the listener's initialization as a container would and returns the context it
     * registered. getRequiredWebApplicationContext throws if none was stored, so a failed start
     * fails the test here.
     */
    private WebApplicationContext start(ContextLoaderListener listener) {
        this.listener = listener;
        listener.contextInitialized(new ServletContextEvent(servletContext));
        return WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
    }

    /**
     * The beans read here are ParameterizableViewController instances whose view name marks the
     * defining file; any other bean type makes the cast throw.
     */
    private static String viewName(WebApplicationContext context, String name) {
        return ((ParameterizableViewController) context.getBean(name)).getViewName();
    }

}
