/*
 * Turns expose-annotated-beans into a ServerFindingMBeanExporter definition whose assembler and
 * naming strategy read JMX metadata from annotations. Each helper builds a definition with a
 * generated inner-bean name and wraps it in a holder that is set as a property value, so these
 * beans are nested in the exporter rather than registered on their own.
 */
package com.renrotia.boxspring.ns;

import com.renrotia.boxspring.jmx.PathedMetadataNamingStrategy;
import com.renrotia.boxspring.jmx.PathedNamingStrategy;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.jmx.export.annotation.AnnotationJmxAttributeSource;
import org.springframework.jmx.export.assembler.MetadataMBeanInfoAssembler;
import org.w3c.dom.Element;

public class ExposeAnnotatedBeanDefinitionParser extends AbstractJMXBeanDefinitionParser
{
	@Override
	protected AbstractBeanDefinition parseInternal (Element element, ParserContext parserContext)
	{
		// Inside Google App Engine no exporter is built, and returning null leaves the base parser
		// nothing to register.
		if (!NamespaceUtils.insideGoogleAppEngine)
		{
			//Check properties
			boolean byName = Boolean.parseBoolean (element.getAttribute ("byName"));

			//Configure the exporter
			BeanDefinitionBuilder builder = createExporterBeanDefinition ();
			builder.addPropertyValue ("assembler", createAssemblerDefinition (parserContext));
			// byName is true only when the attribute text is "true" in any letter case, and it
			// selects the naming strategy class.
			builder.addPropertyValue ("namingStrategy", createStrategyDefinition (byName, parserContext));
			// In this mode the exporter lets the assembler decide which beans are exposed.
			builder.addPropertyValue ("autodetectModeName", "AUTODETECT_ASSEMBLER");

			return builder.getBeanDefinition ();
		}
		else
		{
			return null;
		}
	}

	private BeanDefinitionHolder createAssemblerDefinition (ParserContext parserContext)
	{
		BeanDefinitionBuilder subBuilder = BeanDefinitionBuilder.genericBeanDefinition ();
		subBuilder.getRawBeanDefinition ().setBeanClass (MetadataMBeanInfoAssembler.class);
		subBuilder.addPropertyValue ("attributeSource", createAttributeSourceDefinition (parserContext));
		BeanDefinition definition = subBuilder.getBeanDefinition ();

		// Passing true generates an inner-bean name, matching the holder's use as a nested
		// property value.
		String beanName = BeanDefinitionReaderUtils.generateBeanName (definition, parserContext.getRegistry (), true);
		return new BeanDefinitionHolder (definition, beanName);
	}

	/**
	 * Each call builds a new attribute source, so when byName is false the assembler and the
	 * naming strategy each get their own instance.
	 */
	private BeanDefinitionHolder createAttributeSourceDefinition (ParserContext parserContext)
	{
		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition ();
		builder.getRawBeanDefinition ().setBeanClass (AnnotationJmxAttributeSource.class);

		BeanDefinition definition = builder.getBeanDefinition ();

		String beanName = BeanDefinitionReaderUtils.generateBeanName (definition, parserContext.getRegistry (), true);
		return new BeanDefinitionHolder (definition, beanName);
	}

	private BeanDefinitionHolder createStrategyDefinition (boolean byName, ParserContext parserContext)
	{
		BeanDefinitionBuilder subBuilder = BeanDefinitionBuilder.genericBeanDefinition ();

		// PathedNamingStrategy gets no attribute source; PathedMetadataNamingStrategy is given its
		// own.
		if (byName)
		{
			subBuilder.getRawBeanDefinition ().setBeanClass (PathedNamingStrategy.class);
		}
		else
		{
			subBuilder.getRawBeanDefinition ().setBeanClass (PathedMetadataNamingStrategy.class);
			subBuilder.addPropertyValue ("attributeSource", createAttributeSourceDefinition (parserContext));
		}

		BeanDefinition strategyDefinition = subBuilder.getBeanDefinition ();
		String beanName = BeanDefinitionReaderUtils.generateBeanName (strategyDefinition, parserContext.getRegistry (), true);
		return new BeanDefinitionHolder (strategyDefinition, beanName);
	}

	@Override
	protected boolean shouldGenerateId ()
	{
		return true;
	}
}
