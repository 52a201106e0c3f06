/*
 * Starts a pathed dispatcher servlet over the classpath webapp folder and sends it mock GET
 * requests, checking that the request path selects the handler bean of that name. start keeps the
 * servlet so the After method can destroy it. get builds each request against the same servlet
 * context and returns the response for status and forward checks.
 */
package com.renrotia.boxspring.web;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.DispatcherServlet;

public class PathedDispatcherServletTest {

    private final MockServletContext servletContext = new MockServletContext("classpath:webapp");
    private DispatcherServlet servlet;

    @After
    public void stop() {
        servlet.destroy();
    }

    @Test
    public void handlersAreTheBeansAtTheRequestPath() throws Exception {
        start(new PathedDispatcherServlet(), new MockServletConfig(servletContext, "dispatcher"));

        // A found handler forwards to its view, so the forwarded URL is the view name. A path with
        // no bean answers 404, inside the admin folder too.
        assertEquals("hello-view", get("/hello.html").getForwardedUrl());
        assertEquals("status-view", get("/admin/status.html").getForwardedUrl());
        assertEquals(404, get("/nothing.html").getStatus());
        assertEquals(404, get("/admin/nothing.html").getStatus());
    }

    @Test
    public void aDisabledMappingServesNothing() throws Exception {
        MockServletConfig config = new MockServletConfig(servletContext, "dispatcher");
        // Reads disabled.xml in place of the default file, and with it even /hello.html answers
        // 404.
        config.addInitParameter("contextConfigFileNames", "disabled.xml");
        start(new LayeredPathedDispatcherServlet(), config);

        assertEquals(404, get("/hello.html").getStatus());
    }

    private void start(DispatcherServlet servlet, MockServletConfig config) throws Exception {
        this.servlet = servlet;
        servlet.init(config);
    }

    private MockHttpServletResponse get(String uri) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(new MockHttpServletRequest(servletContext, "GET", uri), response);
        return response;
    }

}
