package com.renrotia.boxspring.layers;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.util.StringUtils;

/**
 * Bean definition operator utilities
 *
 */
public class LayeredBeanUtils
{
	/**
	 * Applies a new {@link BeanDefinition} to an existing definition.
	 * The differences are merged into the existing definition.
	 * No comment will be added to the resource description.
	 *
	 * @param newDefinition               {@link BeanDefinition} to be merged
	 * @param beanName                    Bean name in the registry
	 * @param registry                    {@link BeanDefinitionRegistry} to apply the definition
	 * @param overwriteExistingProperties <code>true</code> if an existing property should be
	 *                                    overwritten, <code>false</code> if it should be kept
	 */
	public static void applyBeanDefinition (BeanDefinition newDefinition,
			String beanName,
			BeanDefinitionRegistry registry,
			boolean overwriteExistingProperties)
	{
		applyBeanDefinition (newDefinition, beanName, registry, overwriteExistingProperties, null);
	}

	/**
	 * Applies a new {@link BeanDefinition} to an existing definition.
	 * The differences are merged into the existing definition.
	 * A comment may be specified that is added to the resource description.
	 *
	 * @param newDefinition               {@link BeanDefinition} to be merged
	 * @param beanName                    Bean name in the registry
	 * @param registry                    {@link BeanDefinitionRegistry} to apply the definition
	 * @param overwriteExistingProperties <code>true</code> if an existing property should be
	 *                                    overwritten, <code>false</code> if it should be kept
	 * @param comment                     Comment for the resource description of the existing bean.
	 */
	public static void applyBeanDefinition (BeanDefinition newDefinition,
			String beanName,
			BeanDefinitionRegistry registry,
			boolean overwriteExistingProperties,
			String comment)
	{

		// getBeanDefinition throws if the name is not registered, so callers must make sure it
		// already exists.
		BeanDefinition existingDefinition = registry.getBeanDefinition (beanName);

		// The class is copied before the constructor arguments because copyClass clears them. New
		// arguments given with a new class therefore survive, while old arguments are dropped
		// whenever the class changes.
		copyClass (newDefinition, existingDefinition);
		copyProperties (newDefinition, existingDefinition, overwriteExistingProperties);
		copyConstructorArguments (newDefinition, existingDefinition);

		if (existingDefinition instanceof AbstractBeanDefinition)
		{
			copyForAbstractBeanDefinition (newDefinition, (AbstractBeanDefinition) existingDefinition, comment);
		}
	}

	private static void copyConstructorArguments (
			BeanDefinition newDefinition,
			BeanDefinition existingDefinition)
	{
		// An empty argument list in the new definition keeps the existing arguments, unless
		// copyClass has already cleared them.
		if (!newDefinition.getConstructorArgumentValues ().isEmpty ())
		{
			existingDefinition.getConstructorArgumentValues ().clear ();
			existingDefinition.getConstructorArgumentValues ().addArgumentValues (newDefinition.getConstructorArgumentValues ());
		}
	}

	private static void copyClass (BeanDefinition newDefinition, BeanDefinition existingDefinition)
	{
		// A definition with no class name keeps the existing class, so a later layer can change
		// only properties.
		if (StringUtils.hasText (newDefinition.getBeanClassName ()))
		{
			existingDefinition.setBeanClassName (newDefinition.getBeanClassName ());
			existingDefinition.getConstructorArgumentValues ().clear ();

			//Copy implementation-specific settings
			if (newDefinition instanceof AbstractBeanDefinition
					&& existingDefinition instanceof AbstractBeanDefinition)
			{

				((AbstractBeanDefinition) existingDefinition).setInitMethodName (((AbstractBeanDefinition) newDefinition).getInitMethodName ());
				((AbstractBeanDefinition) existingDefinition).setDestroyMethodName (((AbstractBeanDefinition) newDefinition).getDestroyMethodName ());
			}
		}
	}

	private static void copyForAbstractBeanDefinition (
			BeanDefinition newDefinition,
			AbstractBeanDefinition existingDefinition,
			String comment)
	{

		//Add information about the new source
		StringBuilder newDescription = new StringBuilder ();
		// Descriptions build up per layer, for example "a.xml" merged with "b.xml" becomes "a.xml,
		// b.xml".
		newDescription.append (existingDefinition.getResourceDescription ())
				.append (", ").append (newDefinition.getResourceDescription ());

		if (comment != null)
		{
			newDescription.append (" [").append (comment).append ("]");
		}

		existingDefinition.setResourceDescription (newDescription.toString ());

		//Copy implementation-specific settings
		if (newDefinition instanceof AbstractBeanDefinition)
		{
			AbstractBeanDefinition newAbd = (AbstractBeanDefinition) newDefinition;

			// A null value here keeps the existing method, unlike the copy in copyClass.
			if (newAbd.getInitMethodName () != null)
				existingDefinition.setInitMethodName (newAbd.getInitMethodName ());

			if (newAbd.getDestroyMethodName () != null)
				existingDefinition.setDestroyMethodName (newAbd.getDestroyMethodName ());
		}
	}

	private static void copyProperties (BeanDefinition newDefinition, BeanDefinition existingDefinition, boolean overwriteExistingProperties)
	{

		MutablePropertyValues existingProperties = existingDefinition.getPropertyValues ();

		for (PropertyValue prop : newDefinition.getPropertyValues ().getPropertyValues ())
		{
			//Process collection operators
			if (CollectionOpUtils.hasOp (prop))
			{
				CollectionOpUtils.processOp (prop, existingProperties);
			}

			//Overwrite existing properties
			else if (overwriteExistingProperties)
			{
				// The old value is removed first so the new PropertyValue replaces it instead of
				// being merged into it.
				if (existingProperties.contains (prop.getName ()))
					existingProperties.removePropertyValue (prop.getName ());
				existingProperties.addPropertyValue (prop);
			}

			//Don't modify an existing property
			else if (!existingProperties.contains (prop.getName ()))
			{
				existingProperties.addPropertyValue (prop);
			}
		}
	}
}
