/*
 * A resource-pathed XML application context that differs from its parent only in reading XML with
 * LayeredBeanDefinitionDocumentReader. Constructors given explicit roots pass them straight to the
 * parent. The no-argument and name-only forms first fill the missing roots, and also the file
 * names when none are given, from Defaults.
 */
package com.renrotia.boxspring.path;

import com.renrotia.boxspring.layers.LayeredBeanDefinitionDocumentReader;

import java.io.IOException;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.Resource;

public class LayeredResourcePathedXmlApplicationContext extends ResourcePathedXmlApplicationContext {

	public LayeredResourcePathedXmlApplicationContext(Resource rootResource, String[] fileNames) {
        super(rootResource, fileNames);
    }

    public LayeredResourcePathedXmlApplicationContext(Resource[] rootResources, String fileName) {
        super(rootResources, fileName);
    }

    public LayeredResourcePathedXmlApplicationContext(Resource[] rootResources, String[] fileNames) {
        super(rootResources, fileNames);
    }

    public LayeredResourcePathedXmlApplicationContext() throws IOException {
        this(Defaults.getDefaultRootResources(), Defaults.getDefaultFileNames());
    }

    public LayeredResourcePathedXmlApplicationContext(String fileName) throws IOException {
        this(Defaults.getDefaultRootResources(), fileName);
    }

    public LayeredResourcePathedXmlApplicationContext(String[] fileNames) throws IOException {
        this(Defaults.getDefaultRootResources(), fileNames);
    }

    /**
     * Set on the reader this context hands in, so every XML file the context loads is parsed by
     * the layered reader rather than the default one.
     */
    @Override
	protected void initBeanDefinitionReader(XmlBeanDefinitionReader beanDefinitionReader) {
		beanDefinitionReader.setDocumentReaderClass(LayeredBeanDefinitionDocumentReader.class);
    }

}
