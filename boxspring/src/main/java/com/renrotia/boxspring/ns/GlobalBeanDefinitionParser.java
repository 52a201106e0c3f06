package com.renrotia.boxspring.ns;

import com.renrotia.boxspring.global.GlobalBeanFactoryPostProcessor;
import com.renrotia.boxspring.global.PathedGlobalBeanPostProcessor;
import com.renrotia.boxspring.layers.LayeredBeanUtils;
import com.renrotia.boxspring.path.PathedBeanFactory;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.parsing.BeanComponentDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * The <code>GlobalBeanDefinitionParser</code> parses &lt;boxspring:global&gt;
 * elements from the spring xml configuration.
 */
public class GlobalBeanDefinitionParser implements BeanDefinitionParser {
	private static final String ATTR_REPLACE = "replace";
	
	/**
	 * Registers the parsed template under the fixed name "GLOBAL" unless nested; a null result
	 * from parseInternal means the settings were merged into an existing GLOBAL and nothing more
	 * is registered.
	 */
	public final BeanDefinition parse(final Element element, final ParserContext parserContext) {
		AbstractBeanDefinition definition = parseInternal(element, parserContext);
		
		if (definition == null) {
			return null;
		}

		if (! parserContext.isNested()) {
			try {
				final String id = "GLOBAL";
				
				BeanDefinitionHolder holder = new BeanDefinitionHolder(definition, id);
				BeanDefinitionReaderUtils.registerBeanDefinition(holder, parserContext.getRegistry());

				BeanComponentDefinition componentDefinition = new BeanComponentDefinition(holder);
				parserContext.registerComponent(componentDefinition);
			} catch (BeanDefinitionStoreException ex) {
				parserContext.getReaderContext().error(ex.getMessage(), element);
				return null;
			}
		}

		return definition;
	}

	/**
	 * Parse the specified {@link Element} and return an abstract {@link BeanDefinition}
	 * that is <strong>not</strong> registered in the <code>BeanDefinitionRegistry</code>,
	 * or <code>null</code> if its properties were applied to an existing "GLOBAL" definition.
	 *
	 * @param element       the XML element being parsed
	 * @param parserContext the object encapsulating the current state of the parsing process
	 * @return the parsed bean definition, or <code>null</code>
	 */
	protected final AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		BeanDefinitionBuilder builder = null;
		AbstractBeanDefinition beanDef = null;
		BeanDefinitionHolder holder = null;

		// The post processors are only registered in a plain registry or a path root, so child
		// pathed factories do not get second copies.
		if (!isChildPathedBeanFactory(parserContext.getRegistry())) {
			String beanName = null;
			
			// A pathed root additionally gets a processor that carries global settings down the
			// path.
			if (parserContext.getRegistry() instanceof PathedBeanFactory) {
				builder = BeanDefinitionBuilder.genericBeanDefinition();
				builder.getRawBeanDefinition().setBeanClass(PathedGlobalBeanPostProcessor.class);
				
				beanDef = builder.getBeanDefinition();
				
				beanName = parserContext.getReaderContext().generateBeanName(beanDef);
				holder = new BeanDefinitionHolder(beanDef, beanName);
				BeanDefinitionReaderUtils.registerBeanDefinition(holder, parserContext.getRegistry());
			}
			
			builder = BeanDefinitionBuilder.genericBeanDefinition();
			builder.getRawBeanDefinition().setBeanClass(GlobalBeanFactoryPostProcessor.class);
			beanDef = builder.getBeanDefinition();
			
			beanName = parserContext.getReaderContext().generateBeanName(beanDef);
			holder = new BeanDefinitionHolder(beanDef, beanName);
			BeanDefinitionReaderUtils.registerBeanDefinition(holder, parserContext.getRegistry());
		}
		
		// create an abstract template definition
		builder = BeanDefinitionBuilder.genericBeanDefinition();
		builder.setAbstract(true);
		beanDef = builder.getBeanDefinition();
		
		parserContext.getDelegate().parsePropertyElements(element, beanDef);
		
		// if there have been a "GLOBAL" registered in this registry already
		// and this definition is a plain one (not a replacement)
		// apply global properties to the GLOBAL bean definiton
		if (isLayeringGlobalDefintition(element) && parserContext.getRegistry().containsBeanDefinition("GLOBAL")) {
			LayeredBeanUtils.applyBeanDefinition(beanDef, "GLOBAL", parserContext.getRegistry(), true);
			return null;
		}
		
		return beanDef;
	}

	/**
	 * True only for a pathed factory that is not its path root; every other registry counts as a
	 * root.
	 */
	private boolean isChildPathedBeanFactory(BeanDefinitionRegistry beanFactory) {
		if (beanFactory instanceof PathedBeanFactory) {
			return ! ((PathedBeanFactory)beanFactory).isPathRootBeanFactory();
		}
		
		return false;
	}
	
	/**
	 * Check if the current <code>boxspring:global</code> element replaces
	 * the already defined global settings.
	 * Otherwise it's aimed to extend the already defined global settings.
	 * 
	 * @param element The current element, being parsed.
	 * 
	 * @return Is the current global settings layering global settings, or do they replace complete?
	 */
	private boolean isLayeringGlobalDefintition(Element element) {
		// no replace attribute? layering!
		if (element.hasAttribute(ATTR_REPLACE)) {
			// replace attribute? layering only if set to false.
			String attrValue = element.getAttribute(ATTR_REPLACE);
			// Any value other than a case-insensitive "true" keeps layering.
			return ! Boolean.parseBoolean(attrValue);
		}
		
		return true;
	}

}
