/*
 * Dispatcher servlet whose only change is a default context class of the layered context, keeping
 * the shared default config locations.
 */
package com.renrotia.boxspring.osgi.web.support;

import com.renrotia.boxspring.osgi.web.context.LayeredPathedOsgiBundleXmlWebApplicationContext;

import org.springframework.web.context.WebApplicationContext;

public class LayeredPathedOsgiBundleDispatcherServlet extends PathedOsgiBundleDispatcherServlet {
	@Override
	protected Class<? extends WebApplicationContext> getDefaultContextClass() {
		return LayeredPathedOsgiBundleXmlWebApplicationContext.class;
	}
}
