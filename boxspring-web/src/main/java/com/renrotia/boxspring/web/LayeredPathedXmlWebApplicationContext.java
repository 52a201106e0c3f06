package com.renrotia.boxspring.web;

import com.renrotia.boxspring.layers.LayeredBeanDefinitionDocumentReader;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

/**
 * {@link org.springframework.web.context.WebApplicationContext} implementation that extends
 * {@link PathedXmlWebApplicationContext} adding notion of layers and {@code BeanDefinition}
 * qualification based on them.
 *
 */
public class LayeredPathedXmlWebApplicationContext extends PathedXmlWebApplicationContext {

    /**
     * Swaps only the document reader, so layer qualification applies while path resolution is
     * inherited unchanged.
     */
    protected void initBeanDefinitionReader(XmlBeanDefinitionReader reader) {
        reader.setDocumentReaderClass(LayeredBeanDefinitionDocumentReader.class);
    }

}
