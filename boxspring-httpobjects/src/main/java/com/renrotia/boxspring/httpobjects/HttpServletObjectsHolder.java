/*
 * Keeps the current HTTP request and response in per-thread slots and exposes them in two ways:
 * directly through the static getters, or through two shared proxy objects that forward each call
 * to whatever the calling thread has stored at that moment. Code handling a request must call
 * setRequest and setResponse on its own thread before anything on that thread reads them or uses a
 * proxy. The proxies hold no data of their own, and each forwarding method looks up the slot
 * afresh, so one proxy instance serves all threads. Request and response are stored separately, so
 * one can be set while the other is still unset.
 */
package com.renrotia.boxspring.httpobjects;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Static getters and setters to easily provide access to the current request and response anywhere.
 */
public class HttpServletObjectsHolder {
    /**
     * A single instance for the whole class, returned by getRequestFacade. Its constructor does
     * not read requestHolder, so creating it before the ThreadLocal fields below are initialized
     * causes no problem.
     */
    private static final HttpServletRequest currentHttpServletRequest =
            new CurrentHttpServletRequest();
    /**
     * The shared response proxy returned by getResponseFacade. Like the request proxy, it carries
     * no data, so sharing it across threads needs no locking.
     */
    private static final HttpServletResponse currentHttpServletResponse =
            new CurrentHttpServletResponse();
    /**
     * Each thread sees only the value it set itself. A thread that never called setRequest reads
     * null here.
     */
    private static final ThreadLocal<HttpServletRequest> requestHolder =
            new ThreadLocal<HttpServletRequest>();
    /**
     * Kept apart from requestHolder, so setting one never sets or clears the other.
     */
    private static final ThreadLocal<HttpServletResponse> responseHolder =
            new ThreadLocal<HttpServletResponse>();

    /**
     * Returns the real object bound to the calling thread at this moment, or null if none was set.
     * A caller that stores this result keeps that one request even after the thread moves on to
     * another, unlike the proxy from getRequestFacade.
     */
    public static HttpServletRequest getRequest() {
        return requestHolder.get();
    }

    /**
     * Always returns the same object, which can be captured once, for example in a long-lived
     * component, and still reach the right request. If thread A set request RA and thread B set
     * RB, a call to getMethod on this proxy from A reads RA, and from B reads RB.
     */
    public static HttpServletRequest getRequestFacade() {
        return currentHttpServletRequest;
    }

    /**
     * Performs the same lookup as getRequest, for the response slot, and returns null when the
     * calling thread has not set one.
     */
    public static HttpServletResponse getResponse() {
        return responseHolder.get();
    }

    /**
     * Always returns the same instance. Each call on it resolves the calling thread's response at
     * call time, as the request proxy does.
     */
    public static HttpServletResponse getResponseFacade() {
        return currentHttpServletResponse;
    }

    /**
     * Replaces any earlier value for this thread only. Passing null makes getRequest return null
     * and makes every request proxy call on this thread fail with NullPointerException.
     */
    public static void setRequest(HttpServletRequest request) {
        requestHolder.set(request);
    }

    /**
     * Follows the same per-thread rule as setRequest, applied to the response slot.
     */
    public static void setResponse(HttpServletResponse response) {
        responseHolder.set(response);
    }

    /**
     * Singleton proxy class that delegates to the current thread's request.
     */
    @SuppressWarnings("unchecked")
    private static class CurrentHttpServletRequest implements HttpServletRequest {
        /**
         * Every method in this proxy follows one pattern: fetch the calling thread's request
         * through getRequest, forward the call with its arguments unchanged, and return the result
         * as is. Nothing is cached, so two calls on the same thread can reach different requests
         * if setRequest runs between them. Any call made while no request is set throws
         * NullPointerException before reaching a request.
         */
        public Object getAttribute(String name) {
            return HttpServletObjectsHolder.getRequest().getAttribute(name);
        }

        /**
         * The raw Enumeration and Map types here and below follow the signatures of the
         * HttpServletRequest interface this class implements.
         */
        public Enumeration getAttributeNames() {
            return HttpServletObjectsHolder.getRequest().getAttributeNames();
        }

        public String getAuthType() {
            return HttpServletObjectsHolder.getRequest().getAuthType();
        }

        public String getCharacterEncoding() {
            return HttpServletObjectsHolder.getRequest().getCharacterEncoding();
        }

        public int getContentLength() {
            return HttpServletObjectsHolder.getRequest().getContentLength();
        }

        public String getContentType() {
            return HttpServletObjectsHolder.getRequest().getContentType();
        }

        public String getContextPath() {
            return HttpServletObjectsHolder.getRequest().getContextPath();
        }

        public Cookie[] getCookies() {
            return HttpServletObjectsHolder.getRequest().getCookies();
        }

        public long getDateHeader(String name) {
            return HttpServletObjectsHolder.getRequest().getDateHeader(name);
        }

        public String getHeader(String name) {
            return HttpServletObjectsHolder.getRequest().getHeader(name);
        }

        public Enumeration getHeaderNames() {
            return HttpServletObjectsHolder.getRequest().getHeaderNames();
        }

        public Enumeration getHeaders(String name) {
            return HttpServletObjectsHolder.getRequest().getHeaders(name);
        }

        /**
         * The servlet API lets a request body be read through getInputStream or getReader, but not
         * both. Both proxy methods go to the same underlying request, so mixing them through the
         * proxy, or alongside direct use of the request, breaks that same rule.
         */
        public ServletInputStream getInputStream() throws IOException {
            return HttpServletObjectsHolder.getRequest().getInputStream();
        }

        public int getIntHeader(String name) {
            return HttpServletObjectsHolder.getRequest().getIntHeader(name);
        }

        public String getLocalAddr() {
            return HttpServletObjectsHolder.getRequest().getLocalAddr();
        }

        public Locale getLocale() {
            return HttpServletObjectsHolder.getRequest().getLocale();
        }

        public Enumeration getLocales() {
            return HttpServletObjectsHolder.getRequest().getLocales();
        }

        public String getLocalName() {
            return HttpServletObjectsHolder.getRequest().getLocalName();
        }

        public int getLocalPort() {
            return HttpServletObjectsHolder.getRequest().getLocalPort();
        }

        public String getMethod() {
            return HttpServletObjectsHolder.getRequest().getMethod();
        }

        public String getParameter(String name) {
            return HttpServletObjectsHolder.getRequest().getParameter(name);
        }

        public Map getParameterMap() {
            return HttpServletObjectsHolder.getRequest().getParameterMap();
        }

        public Enumeration getParameterNames() {
            return HttpServletObjectsHolder.getRequest().getParameterNames();
        }

        public String[] getParameterValues(String name) {
            return HttpServletObjectsHolder.getRequest().getParameterValues(name);
        }

        public String getPathInfo() {
            return HttpServletObjectsHolder.getRequest().getPathInfo();
        }

        public String getPathTranslated() {
            return HttpServletObjectsHolder.getRequest().getPathTranslated();
        }

        public String getProtocol() {
            return HttpServletObjectsHolder.getRequest().getProtocol();
        }

        public String getQueryString() {
            return HttpServletObjectsHolder.getRequest().getQueryString();
        }

        public BufferedReader getReader() throws IOException {
            return HttpServletObjectsHolder.getRequest().getReader();
        }

        /**
         * Deprecated methods such as this one and isRequestedSessionIdFromUrl are forwarded like
         * the rest, because the interface still declares them.
         */
        public String getRealPath(String path) {
            return HttpServletObjectsHolder.getRequest().getRealPath(path);
        }

        public String getRemoteAddr() {
            return HttpServletObjectsHolder.getRequest().getRemoteAddr();
        }

        public String getRemoteHost() {
            return HttpServletObjectsHolder.getRequest().getRemoteHost();
        }

        public int getRemotePort() {
            return HttpServletObjectsHolder.getRequest().getRemotePort();
        }

        public String getRemoteUser() {
            return HttpServletObjectsHolder.getRequest().getRemoteUser();
        }

        public RequestDispatcher getRequestDispatcher(String path) {
            return HttpServletObjectsHolder.getRequest().getRequestDispatcher(path);
        }

        public String getRequestedSessionId() {
            return HttpServletObjectsHolder.getRequest().getRequestedSessionId();
        }

        public String getRequestURI() {
            return HttpServletObjectsHolder.getRequest().getRequestURI();
        }

        public StringBuffer getRequestURL() {
            return HttpServletObjectsHolder.getRequest().getRequestURL();
        }

        public String getScheme() {
            return HttpServletObjectsHolder.getRequest().getScheme();
        }

        public String getServerName() {
            return HttpServletObjectsHolder.getRequest().getServerName();
        }

        public int getServerPort() {
            return HttpServletObjectsHolder.getRequest().getServerPort();
        }

        public String getServletPath() {
            return HttpServletObjectsHolder.getRequest().getServletPath();
        }

        /**
         * On the real request this creates a session when none exists. Use getSession(false) below
         * to look one up without creating it.
         */
        public HttpSession getSession() {
            return HttpServletObjectsHolder.getRequest().getSession();
        }

        /**
         * With create set to false, the underlying request returns null when there is no session,
         * and the proxy passes that null straight back.
         */
        public HttpSession getSession(boolean create) {
            return HttpServletObjectsHolder.getRequest().getSession(create);
        }

        public Principal getUserPrincipal() {
            return HttpServletObjectsHolder.getRequest().getUserPrincipal();
        }

        public boolean isRequestedSessionIdFromCookie() {
            return HttpServletObjectsHolder.getRequest().isRequestedSessionIdFromCookie();
        }

        public boolean isRequestedSessionIdFromUrl() {
            return HttpServletObjectsHolder.getRequest().isRequestedSessionIdFromUrl();
        }

        public boolean isRequestedSessionIdFromURL() {
            return HttpServletObjectsHolder.getRequest().isRequestedSessionIdFromURL();
        }

        public boolean isRequestedSessionIdValid() {
            return HttpServletObjectsHolder.getRequest().isRequestedSessionIdValid();
        }

        public boolean isSecure() {
            return HttpServletObjectsHolder.getRequest().isSecure();
        }

        public boolean isUserInRole(String role) {
            return HttpServletObjectsHolder.getRequest().isUserInRole(role);
        }

        public void removeAttribute(String name) {
            HttpServletObjectsHolder.getRequest().removeAttribute(name);
        }

        /**
         * Attributes set through the proxy land on the thread's current request. They are visible
         * to code that holds that request directly, and they go away with it.
         */
        public void setAttribute(String name, Object o) {
            HttpServletObjectsHolder.getRequest().setAttribute(name, o);
        }

        /**
         * Takes effect only on the underlying request. Under the servlet API it must run before
         * the body is read if it is to change how parameters and the reader decode it.
         */
        public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
            HttpServletObjectsHolder.getRequest().setCharacterEncoding(env);
        }
    }

    /**
     * Singleton proxy class that delegates to the current thread's response.
     */
    private static class CurrentHttpServletResponse implements HttpServletResponse {
        /**
         * Uses the same forwarding pattern as the request proxy: each call resolves getResponse
         * for the calling thread and fails with NullPointerException when none is set.
         */
        public void addCookie(Cookie cookie) {
            HttpServletObjectsHolder.getResponse().addCookie(cookie);
        }

        public void addDateHeader(String name, long date) {
            HttpServletObjectsHolder.getResponse().addDateHeader(name, date);
        }

        public void addHeader(String name, String value) {
            HttpServletObjectsHolder.getResponse().addHeader(name, value);
        }

        public void addIntHeader(String name, int value) {
            HttpServletObjectsHolder.getResponse().addIntHeader(name, value);
        }

        public boolean containsHeader(String name) {
            return HttpServletObjectsHolder.getResponse().containsHeader(name);
        }

        public String encodeRedirectUrl(String url) {
            return HttpServletObjectsHolder.getResponse().encodeRedirectUrl(url);
        }

        public String encodeRedirectURL(String url) {
            return HttpServletObjectsHolder.getResponse().encodeRedirectURL(url);
        }

        public String encodeUrl(String url) {
            return HttpServletObjectsHolder.getResponse().encodeUrl(url);
        }

        public String encodeURL(String url) {
            return HttpServletObjectsHolder.getResponse().encodeURL(url);
        }

        /**
         * Flushing commits the underlying response. Afterwards isCommitted below reports true, and
         * the servlet container refuses reset, sendError and sendRedirect on it with
         * IllegalStateException.
         */
        public void flushBuffer() throws IOException {
            HttpServletObjectsHolder.getResponse().flushBuffer();
        }

        public int getBufferSize() {
            return HttpServletObjectsHolder.getResponse().getBufferSize();
        }

        public String getCharacterEncoding() {
            return HttpServletObjectsHolder.getResponse().getCharacterEncoding();
        }

        public String getContentType() {
            return HttpServletObjectsHolder.getResponse().getContentType();
        }

        public Locale getLocale() {
            return HttpServletObjectsHolder.getResponse().getLocale();
        }

        public ServletOutputStream getOutputStream() throws IOException {
            return HttpServletObjectsHolder.getResponse().getOutputStream();
        }

        /**
         * As with the request body, the servlet API allows getOutputStream or getWriter for one
         * response, not both, and the proxy does not change that.
         */
        public PrintWriter getWriter() throws IOException {
            return HttpServletObjectsHolder.getResponse().getWriter();
        }

        public boolean isCommitted() {
            return HttpServletObjectsHolder.getResponse().isCommitted();
        }

        /**
         * Clears the headers, status and buffered body on the real response. resetBuffer below
         * clears only the buffered body.
         */
        public void reset() {
            HttpServletObjectsHolder.getResponse().reset();
        }

        public void resetBuffer() {
            HttpServletObjectsHolder.getResponse().resetBuffer();
        }

        /**
         * Status codes pass through without any check here, and the underlying response decides
         * what to send.
         */
        public void sendError(int sc) throws IOException {
            HttpServletObjectsHolder.getResponse().sendError(sc);
        }

        public void sendError(int sc, String msg) throws IOException {
            HttpServletObjectsHolder.getResponse().sendError(sc, msg);
        }

        /**
         * The location goes to the real response as given. encodeRedirectURL above can be applied
         * first when session IDs must be kept in the URL.
         */
        public void sendRedirect(String location) throws IOException {
            HttpServletObjectsHolder.getResponse().sendRedirect(location);
        }

        public void setBufferSize(int size) {
            HttpServletObjectsHolder.getResponse().setBufferSize(size);
        }

        public void setCharacterEncoding(String charset) {
            HttpServletObjectsHolder.getResponse().setCharacterEncoding(charset);
        }

        public void setContentLength(int len) {
            HttpServletObjectsHolder.getResponse().setContentLength(len);
        }

        public void setContentType(String type) {
            HttpServletObjectsHolder.getResponse().setContentType(type);
        }

        public void setDateHeader(String name, long date) {
            HttpServletObjectsHolder.getResponse().setDateHeader(name, date);
        }

        public void setHeader(String name, String value) {
            HttpServletObjectsHolder.getResponse().setHeader(name, value);
        }

        public void setIntHeader(String name, int value) {
            HttpServletObjectsHolder.getResponse().setIntHeader(name, value);
        }

        public void setLocale(Locale loc) {
            HttpServletObjectsHolder.getResponse().setLocale(loc);
        }

        public void setStatus(int sc) {
            HttpServletObjectsHolder.getResponse().setStatus(sc);
        }

        /**
         * Forwarded like setStatus(int), with the extra message argument handed over unchanged.
         */
        public void setStatus(int sc, String sm) {
            HttpServletObjectsHolder.getResponse().setStatus(sc, sm);
        }
    }
}
