/*
 * Switches the pathed OSGi web context to read bean definition XML with the layered document
 * reader, which it sets on the XML reader it is given.
 */
package com.renrotia.boxspring.osgi.web.context;

import com.renrotia.boxspring.layers.LayeredBeanDefinitionDocumentReader;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

public class LayeredPathedOsgiBundleXmlWebApplicationContext extends PathedOsgiBundleXmlWebApplicationContext {
	protected void initBeanDefinitionReader(final XmlBeanDefinitionReader reader) {
		reader.setDocumentReaderClass(LayeredBeanDefinitionDocumentReader.class);
	}
}
