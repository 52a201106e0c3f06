package com.renrotia.boxspring.osgi.context;

import com.renrotia.boxspring.layers.LayeredBeanDefinitionDocumentReader;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.Resource;

/**
 * A {@link ResourcePathedOsgiBundleXmlApplicationContext} customized for bean definition loading with the addition of
 * support for specifying layers and layer exclusions using {@link LayeredBeanDefinitionDocumentReader}.
 */
public class LayeredResourcePathedOsgiBundleXmlApplicationContext extends ResourcePathedOsgiBundleXmlApplicationContext {

    /**
     * See {@link ResourcePathedOsgiBundleXmlApplicationContext}
     */
    public LayeredResourcePathedOsgiBundleXmlApplicationContext(Resource rootResource, String[] fileNames) {
        // No parent is passed; the context is created without one.
        super(rootResource, fileNames);
    }

    /**
     * See {@link ResourcePathedOsgiBundleXmlApplicationContext}
     */
    public LayeredResourcePathedOsgiBundleXmlApplicationContext(Resource[] rootResources, String fileName) {
        super(rootResources, fileName);
    }

    /**
     * See {@link ResourcePathedOsgiBundleXmlApplicationContext}
     */
    public LayeredResourcePathedOsgiBundleXmlApplicationContext(Resource[] rootResources, String[] fileNames) {
        super(rootResources, fileNames);
    }

    /**
     * Customizes the {@link XmlBeanDefinitionReader} to use {@link LayeredBeanDefinitionDocumentReader}
     */
    @Override
    protected void initBeanDefinitionReader(XmlBeanDefinitionReader beanDefinitionReader) {
        // Only the document reader class changes. The resource loader and the namespace and entity
        // resolvers set by the superclass stay in place.
        beanDefinitionReader.setDocumentReaderClass(LayeredBeanDefinitionDocumentReader.class);
    }
}
