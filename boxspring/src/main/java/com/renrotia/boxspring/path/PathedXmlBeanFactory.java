/*
 * A pathed bean factory whose definitions come from XML files resolved against root resources, and
 * which loads them eagerly in the constructor.
 */
package com.renrotia.boxspring.path;

import java.io.IOException;

import org.springframework.core.io.Resource;

/**
 * A simple implementation that loads its bean definitions in XML from Resources.
 */
public class PathedXmlBeanFactory extends DefaultPathedBeanFactory {

    public PathedXmlBeanFactory(Resource rootResource, String fileName) throws IOException {
        this(rootResource, fileName, null);
    }

    public PathedXmlBeanFactory(Resource rootResource, String fileName, Class documentReaderClass) throws IOException {
        this(new Resource[]{rootResource}, new String[] {fileName}, documentReaderClass);
    }

    public PathedXmlBeanFactory(Resource[] rootResources, String fileName) throws IOException {
        this(rootResources, new String[] { fileName }, null);
    }

    /**
     * All constructors end here. A null documentReaderClass leaves the XML reader's default
     * document reader in place. Definitions are loaded before the constructor returns, so a
     * failing load makes construction itself fail.
     */
    public PathedXmlBeanFactory(Resource[] rootResources, String[] fileNames, Class documentReaderClass) throws IOException {
        super(rootResources, fileNames, new XMLBeanDefinitionReaderFactory(documentReaderClass));
        loadBeanDefinitions();
    }

}
