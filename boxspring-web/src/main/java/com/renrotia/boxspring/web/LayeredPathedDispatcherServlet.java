package com.renrotia.boxspring.web;

import org.springframework.web.context.WebApplicationContext;

/**
 * {@link PathedDispatcherServlet} that uses a {@link LayeredPathedXmlWebApplicationContext}
 * unless a custom context class is set.
 *
 */
public class LayeredPathedDispatcherServlet extends PathedDispatcherServlet {

    /**
     * Used only when no contextClass init parameter was set.
     */
    protected Class<? extends WebApplicationContext> getDefaultContextClass() {
        return LayeredPathedXmlWebApplicationContext.class;
    }
}
