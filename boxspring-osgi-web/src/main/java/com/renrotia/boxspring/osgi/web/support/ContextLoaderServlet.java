package com.renrotia.boxspring.osgi.web.support;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.ContextLoader;

/**
 * Starts the root web application context when the servlet is initialized and closes it when the
 * servlet is destroyed, for containers where a listener cannot be registered. It serves no
 * requests.
 */
public abstract class ContextLoaderServlet extends HttpServlet {

    private ContextLoader contextLoader;

    /**
     * The loader that creates the root context; subclasses choose its context class.
     */
    protected abstract ContextLoader createContextLoader();

    @Override
    public void init() throws ServletException {
        // The loader is kept in a field so destroy closes the same context it started. If
        // createContextLoader throws, the field stays null and destroy skips the close.
        this.contextLoader = createContextLoader();
        this.contextLoader.initWebApplicationContext(getServletContext());
    }

    @Override
    public void destroy() {
        if (this.contextLoader != null) {
            this.contextLoader.closeWebApplicationContext(getServletContext());
        }
    }

    /**
     * Direct requests to the loader servlet always receive 400.
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        getServletContext().log("Attempt to call service method on ContextLoaderServlet as [" + request.getRequestURI() + "] was ignored");
        // No context work happens here; the request is only logged and refused with 400.
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    }

}
