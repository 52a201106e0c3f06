/*
 * Base for the JMX namespace parsers: it supplies a builder for a ServerFindingMBeanExporter
 * definition, which subclasses extend with their own properties.
 */
package com.renrotia.boxspring.ns;

import com.renrotia.boxspring.jmx.ServerFindingMBeanExporter;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;

public abstract class AbstractJMXBeanDefinitionParser extends AbstractBeanDefinitionParser
{
	/**
	 * Returns a fresh builder on each call, so each parse gets its own exporter definition.
	 */
	protected BeanDefinitionBuilder createExporterBeanDefinition ()
	{
		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition ();
		builder.getRawBeanDefinition ().setBeanClass (ServerFindingMBeanExporter.class);
		builder.addPropertyValue ("registrationBehavior", ServerFindingMBeanExporter.REGISTRATION_REPLACE_EXISTING);
		return builder;
	}
}
