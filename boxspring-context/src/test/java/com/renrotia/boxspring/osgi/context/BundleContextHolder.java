/*
 * A test bean that records a name and, through the BundleContextAware callback, the bundle context
 * it was handed, so tests can check which context reached a bean.
 */
package com.renrotia.boxspring.osgi.context;

import org.osgi.framework.BundleContext;
import org.springframework.osgi.context.BundleContextAware;

/**
 * Keeps a name and the bundle context it is given.
 */
public class BundleContextHolder implements BundleContextAware {

    private String name;
    private BundleContext bundleContext;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BundleContext getBundleContext() {
        return bundleContext;
    }

    public void setBundleContext(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
    }

}
