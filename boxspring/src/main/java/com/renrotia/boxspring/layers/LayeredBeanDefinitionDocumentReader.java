/*
 * Makes Spring's XML document reading parse bean elements with LayeredBeanDefinitionParserDelegate
 * instead of the default delegate.
 */
package com.renrotia.boxspring.layers;

import org.springframework.beans.factory.xml.BeanDefinitionParserDelegate;
import org.springframework.beans.factory.xml.DefaultBeanDefinitionDocumentReader;
import org.springframework.beans.factory.xml.XmlReaderContext;
import org.w3c.dom.Element;

public class LayeredBeanDefinitionDocumentReader extends DefaultBeanDefinitionDocumentReader
{
	@Override
	protected BeanDefinitionParserDelegate createHelper (XmlReaderContext readerContext, Element root)
	{
		LayeredBeanDefinitionParserDelegate delegate = new LayeredBeanDefinitionParserDelegate (readerContext);
		// Loads the root element's document-wide defaults before any bean element is parsed with
		// this delegate.
		delegate.initDefaults (root);
		return delegate;
	}
}
