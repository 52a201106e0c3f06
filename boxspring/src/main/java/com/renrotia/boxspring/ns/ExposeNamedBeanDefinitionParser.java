/*
 * Builds an exporter definition, starting from the base parser's builder, for beans listed by name
 * inside the element. Each matching name element becomes an entry in the "beans" map, keyed by an
 * object name and holding a runtime reference to that bean. The definition also receives a
 * PathedNamingStrategy as an inner bean for its "namingStrategy". The definition's own id is
 * always generated.
 */
package com.renrotia.boxspring.ns;

import com.renrotia.boxspring.jmx.PathedNamingStrategy;

import java.util.Map;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExposeNamedBeanDefinitionParser extends AbstractJMXBeanDefinitionParser {
	private static final String NAME_ELEMENT_NAME = "name";
	
	/**
	 * This is protected, so a subclass can change which namespace the name elements are matched
	 * in.
	 */
	protected String getNameElementNamespace() {
		return "http://www.box-spring.org/boxspring";
	}
	
	@Override
	protected boolean shouldGenerateId() {
		return true;
	}
	
	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		final BeanDefinitionBuilder builder = createExporterBeanDefinition();

		Map<String, RuntimeBeanReference> beans = new ManagedMap<String, RuntimeBeanReference>();
		// getElementsByTagNameNS matches descendants at any depth, not only direct children.
		addBeansToMap(element.getElementsByTagNameNS(getNameElementNamespace(), NAME_ELEMENT_NAME), beans);
		builder.addPropertyValue("beans", beans);
		
		BeanDefinitionHolder holder = createStrategyDefinition(parserContext);
		builder.addPropertyValue("namingStrategy", holder);
		
		return builder.getBeanDefinition();
	}

	private void addBeansToMap(NodeList nodes, Map<String, RuntimeBeanReference> beans) {
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			String beanName = node.getTextContent();
			// The text content is used as-is, without trimming. For example, "dataSource" gives
			// key "bean:name=dataSource" referring to bean "dataSource". A repeated name
			// overwrites its earlier entry with an equal one.
			beans.put("bean:name=" + beanName, new RuntimeBeanReference(beanName));
		}
	}
	
	private BeanDefinitionHolder createStrategyDefinition(ParserContext parserContext) {
		final BeanDefinitionBuilder subBuilder = BeanDefinitionBuilder.genericBeanDefinition();
		subBuilder.getRawBeanDefinition().setBeanClass(PathedNamingStrategy.class);
		BeanDefinition strategyDefinition = subBuilder.getBeanDefinition();
		
		// The name is generated as for an inner bean, and the holder is never registered in the
		// registry. It only exists as the property value set on the exporter.
		String beanName = BeanDefinitionReaderUtils.generateBeanName(strategyDefinition, parserContext.getRegistry(), true);
		return new BeanDefinitionHolder(strategyDefinition, beanName);
	}

}
