/*
 * Parses each bean element as usual, then handles layering. A bean name already in the registry is
 * merged into the registered definition through LayeredBeanUtils and yields no holder. Otherwise,
 * properties whose names carry a collection operator are renamed to the plain name or dropped
 * before the holder is returned.
 */
package com.renrotia.boxspring.layers;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.BeanDefinitionParserDelegate;
import org.springframework.beans.factory.xml.XmlReaderContext;
import org.w3c.dom.Element;

public class LayeredBeanDefinitionParserDelegate extends BeanDefinitionParserDelegate
{
	public LayeredBeanDefinitionParserDelegate (XmlReaderContext readerContext)
	{
		super (readerContext);
	}

	@Override
	public BeanDefinitionHolder parseBeanDefinitionElement (Element ele, BeanDefinition containingBean)
	{
		BeanDefinitionHolder holder = super.parseBeanDefinitionElement (ele, containingBean);
		if (holder != null)
		{
			String beanName = holder.getBeanName ();
			BeanDefinition newDefinition = holder.getBeanDefinition ();

			BeanDefinitionRegistry registry = getReaderContext ().getRegistry ();

			//If the bean is already registered , merge its definition
			//and abort registration
			if (registry.containsBeanDefinition (beanName))
			{
				// With true, plain properties replace the registered ones, while operator
				// properties are applied to the registered collections and maps by
				// CollectionOpUtils.processOp.
				LayeredBeanUtils.applyBeanDefinition (newDefinition, beanName, registry, true);
				// Returning null hands back no holder, so the merge into the registered definition
				// is this element's whole effect.
				return null;
			}

			//Process the operators
			MutablePropertyValues propertyValues = holder.getBeanDefinition ().getPropertyValues ();

			// Maps each operator property to its replacement, or to null when it is only dropped:
			// "++items" and "items+" become "items" with the same value, while "-items" is removed
			// outright.
			Map<PropertyValue, PropertyValue> replacements = new HashMap<PropertyValue, PropertyValue> ();
			for (PropertyValue prop : propertyValues.getPropertyValues ())
			{
				if (CollectionOpUtils.hasOp (prop))
				{
					replacements.put (prop, CollectionOpUtils.createReplacementProperty (prop));
				}
			}

			//Do the replacement
			for (PropertyValue prop : replacements.keySet ())
			{
				propertyValues.removePropertyValue (prop);
				PropertyValue replacement = replacements.get (prop);
				if (replacement != null)
				{
					propertyValues.addPropertyValue (replacement);
				}
			}
		}
		return holder;
	}
}
