/*
 * An XmlWebApplicationContext whose XML reader parses documents with
 * LayeredBeanDefinitionDocumentReader instead of the default document reader, without the pathed
 * resource handling.
 */
package com.renrotia.boxspring.web;

import com.renrotia.boxspring.layers.LayeredBeanDefinitionDocumentReader;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.web.context.support.XmlWebApplicationContext;

public class LayeredXmlWebApplicationContext extends XmlWebApplicationContext {
    protected void initBeanDefinitionReader(XmlBeanDefinitionReader reader) {
        reader.setDocumentReaderClass(LayeredBeanDefinitionDocumentReader.class);
    }
}
