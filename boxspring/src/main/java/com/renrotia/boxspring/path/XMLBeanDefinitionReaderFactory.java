/*
 * Builds an XmlBeanDefinitionReader for a given registry, optionally setting a document reader
 * class chosen at construction.
 */
package com.renrotia.boxspring.path;

import org.springframework.beans.factory.support.BeanDefinitionReader;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

public class XMLBeanDefinitionReaderFactory implements BeanDefinitionReaderFactory {

    private Class documentReaderClass;

    public XMLBeanDefinitionReaderFactory() {
        this(null);
    }

    public XMLBeanDefinitionReaderFactory(Class documentReaderClazz) {
        documentReaderClass = documentReaderClazz;
    }

    /**
     * Each call makes a new reader bound to the registry passed in. When the class is null, the
     * reader keeps its built-in default document reader.
     */
    public BeanDefinitionReader createReader(BeanDefinitionRegistry registry) {
        XmlBeanDefinitionReader xmlBeanDefinitionReader = new XmlBeanDefinitionReader(registry);

        if (documentReaderClass != null) {
            xmlBeanDefinitionReader.setDocumentReaderClass(documentReaderClass);
        }

        return xmlBeanDefinitionReader;
    }

}
