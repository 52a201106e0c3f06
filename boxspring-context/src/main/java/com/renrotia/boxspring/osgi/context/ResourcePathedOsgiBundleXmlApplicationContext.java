/*
 * Holds the root resources and bean definition file names that the pathed context reads, and
 * supplies them through the two hooks the abstract parent calls when it builds its bean factory
 * and reports config locations. Each convenience constructor wraps a single resource or file name
 * in a one-element array and chains to the full three-argument constructor, which is the only
 * place the fields are set.
 */
package com.renrotia.boxspring.osgi.context;

import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;

/**
 * Concrete {@link AbstractPathedOsgiBundleXmlApplicationContext} loading the given file names from the given root
 * resources.
 */
public class ResourcePathedOsgiBundleXmlApplicationContext extends AbstractPathedOsgiBundleXmlApplicationContext {

    /**
     * Names of the files to read from each root resource.
     */
    private String[] fileNames;

    private Resource[] rootResources;

    public ResourcePathedOsgiBundleXmlApplicationContext(Resource rootResource, String fileName) {
        // For example, (root, "beans.xml") becomes one root resource holding one file name.
        this(new Resource[] { rootResource }, new String[] { fileName });
    }

    public ResourcePathedOsgiBundleXmlApplicationContext(Resource rootResource, String[] fileNames) {
        this(new Resource[] { rootResource }, fileNames);
    }

    public ResourcePathedOsgiBundleXmlApplicationContext(Resource[] rootResources, String fileName) {
        this(rootResources, new String[] { fileName });
    }

    public ResourcePathedOsgiBundleXmlApplicationContext(Resource rootResource, String fileName,
            ApplicationContext parent) {
        this(new Resource[] { rootResource }, new String[] { fileName }, parent);
    }

    public ResourcePathedOsgiBundleXmlApplicationContext(Resource rootResource, String[] fileNames,
            ApplicationContext parent) {
        this(new Resource[] { rootResource }, fileNames, parent);
    }

    public ResourcePathedOsgiBundleXmlApplicationContext(Resource[] rootResources, String fileName,
            ApplicationContext parent) {
        this(rootResources, new String[] { fileName }, parent);
    }

    /**
     * A null parent leaves the context without a parent context.
     */
    public ResourcePathedOsgiBundleXmlApplicationContext(Resource[] rootResources, String[] fileNames) {
        this(rootResources, fileNames, null);
    }

    public ResourcePathedOsgiBundleXmlApplicationContext(Resource[] rootResources, String[] fileNames,
            ApplicationContext parent) {
        super(parent);
        // The fields are assigned only after the superclass constructor returns, so the hooks
        // below yield null if they are invoked during superclass construction.
        this.rootResources = rootResources;
        this.fileNames = fileNames;
    }

    /**
     * See {@link AbstractPathedOsgiBundleXmlApplicationContext}
     */
    @Override
    final protected String[] getFileNames() {
        return this.fileNames;
    }

    /**
     * See {@link AbstractPathedOsgiBundleXmlApplicationContext}
     */
    @Override
    final protected Resource[] getRootResources() {
        return this.rootResources;
    }
}
