/*
 * Checks the per-thread storage of HttpServletObjectsHolder. Facades taken once forward each call
 * to the request and response set on the calling thread, and a second thread sees only its own
 * values.
 */
package com.renrotia.boxspring.httpobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class HttpServletObjectsHolderTest {

    @After
    public void clear() {
        // Clears the main thread's values so they do not leak into later tests that run on the
        // same thread.
        HttpServletObjectsHolder.setRequest(null);
        HttpServletObjectsHolder.setResponse(null);
    }

    @Test
    public void facadesForwardToTheCallingThreadsOwnRequestAndResponse() throws Exception {
        // The facades are obtained before anything is set, so forwarding must happen at call time.
        final HttpServletRequest requestFacade = HttpServletObjectsHolder.getRequestFacade();
        final HttpServletResponse responseFacade = HttpServletObjectsHolder.getResponseFacade();

        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/main");
        MockHttpServletResponse response = new MockHttpServletResponse();
        HttpServletObjectsHolder.setRequest(request);
        HttpServletObjectsHolder.setResponse(response);

        final String[] seenByOtherThread = new String[2];
        Thread other = new Thread() {
            public void run() {
                // String.valueOf turns a null request into "null", the value asserted below.
                seenByOtherThread[0] = String.valueOf(HttpServletObjectsHolder.getRequest());
                HttpServletObjectsHolder.setRequest(new MockHttpServletRequest("POST", "/other"));
                // The shared facade answers with this thread's request, not the main thread's.
                seenByOtherThread[1] = requestFacade.getRequestURI();
            }
        };
        other.start();
        // join waits for the other thread to finish and makes its array writes visible here.
        other.join();

        assertEquals("null", seenByOtherThread[0]);
        assertEquals("/other", seenByOtherThread[1]);
        assertEquals("/main", requestFacade.getRequestURI());
        requestFacade.setAttribute("a", "b");
        // Writing through the facade changes the underlying mock request.
        assertEquals("b", request.getAttribute("a"));

        responseFacade.setStatus(404);
        responseFacade.setHeader("X-Test", "yes");
        assertEquals(404, response.getStatus());
        assertEquals("yes", response.getHeader("X-Test"));
        assertSame(response, HttpServletObjectsHolder.getResponse());
    }

}
