/*
 * Makes LayeredPathedXmlWebApplicationContext the root context class used when no contextClass
 * init parameter names another.
 */
package com.renrotia.boxspring.web;

import org.springframework.web.context.WebApplicationContext;

public class LayeredPathedContextLoaderListener extends PathedContextLoaderListener {

    protected Class<? extends WebApplicationContext> getDefaultContextClass() {
        return LayeredPathedXmlWebApplicationContext.class;
    }
}
