/*
 * A pathed XML bean factory that parses its files with LayeredBeanDefinitionDocumentReader. The
 * constructors funnel into one another, widening single values into one-element arrays. The last
 * of them hands the arrays and the reader class to PathedXmlBeanFactory, which loads the
 * definitions at once. The no-argument and name-only forms take the missing roots, and the file
 * names when none are given, from Defaults.
 */
package com.renrotia.boxspring.path;

import com.renrotia.boxspring.layers.LayeredBeanDefinitionDocumentReader;

import java.io.IOException;

import org.springframework.core.io.Resource;

public class LayeredPathedXmlBeanFactory extends PathedXmlBeanFactory {

	public LayeredPathedXmlBeanFactory() throws IOException {
        this(Defaults.getDefaultRootResources(), Defaults.getDefaultFileNames());
    }

    public LayeredPathedXmlBeanFactory(String fileName) throws IOException {
        this(Defaults.getDefaultRootResources(), fileName);
    }

    public LayeredPathedXmlBeanFactory(String[] fileNames) throws IOException {
        this(Defaults.getDefaultRootResources(), fileNames);
    }

    public LayeredPathedXmlBeanFactory(Resource rootResource, String[] fileNames) throws IOException {
        this(new Resource[] { rootResource }, fileNames);
    }

    public LayeredPathedXmlBeanFactory(Resource[] rootResources, String fileName) throws IOException {
        this(rootResources, new String[] { fileName });
    }

    public LayeredPathedXmlBeanFactory(Resource[] rootResources, String[] fileNames) throws IOException {
        super(rootResources, fileNames, LayeredBeanDefinitionDocumentReader.class);
    }

}
