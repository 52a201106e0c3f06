/*
 * Registers, inside each child pathed factory, the BeanPostProcessor beans that factory defines.
 * The order follows Spring's context startup: a checker first, then PriorityOrdered processors
 * sorted by order, then Ordered ones sorted, then the rest in the order the factory lists them.
 * Factories that are not a ConfigurableListableBeanFactory are returned untouched. The checker
 * knows how many processors should exist once registration is done, and it logs any ordinary bean
 * finished while fewer are in place.
 */
package com.renrotia.boxspring.path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.OrderComparator;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;

public class PostProcessorRegistrationPostProcessor extends ChildPathedBeanFactoryPostProcessor {

	private static Log logger = LogFactory.getLog(PostProcessorRegistrationPostProcessor.class);

	@Override
	protected Object postProcessChildBeanFactory(PathedBeanFactory pathedBeanFactory, String rootBeanName) {

		if (pathedBeanFactory instanceof ConfigurableListableBeanFactory) {
			this.registerBeanPostProcessors((ConfigurableListableBeanFactory) pathedBeanFactory);
		}

		return pathedBeanFactory;
	}

	protected void registerBeanPostProcessors(ConfigurableListableBeanFactory beanFactory) {
		// Includes non-singletons (true) but disallows eager init (false), so FactoryBeans are not
		// instantiated just to learn their type.
		String[] postProcessorNames = beanFactory.getBeanNamesForType(BeanPostProcessor.class, true, false);

		// The target is the processors already present, plus this checker, plus each one found.
		// With 2 existing and 3 found, the checker stays quiet only once 6 are registered.
		int beanProcessorTargetCount = beanFactory.getBeanPostProcessorCount() + 1 + postProcessorNames.length;
		beanFactory.addBeanPostProcessor(new BeanPostProcessorChecker(beanFactory, beanProcessorTargetCount));

		List priorityOrderedPostProcessors = new ArrayList();
		List orderedPostProcessorNames = new ArrayList();
		List nonOrderedPostProcessorNames = new ArrayList();
		for (int i = 0; i < postProcessorNames.length; i++) {
			// PriorityOrdered processors are created during the scan itself, before any are
			// registered. Ordered and plain ones are only named now and created later, so the
			// earlier groups are already active when those beans are built.
			if (beanFactory.isTypeMatch(postProcessorNames[i], PriorityOrdered.class)) {
				priorityOrderedPostProcessors.add(beanFactory.getBean(postProcessorNames[i]));
			} else if (beanFactory.isTypeMatch(postProcessorNames[i], Ordered.class)) {
				orderedPostProcessorNames.add(postProcessorNames[i]);
			} else {
				nonOrderedPostProcessorNames.add(postProcessorNames[i]);
			}
		}

		// First, register the BeanPostProcessors that implement PriorityOrdered.
		Collections.sort(priorityOrderedPostProcessors, new OrderComparator());
		registerBeanPostProcessors(beanFactory, priorityOrderedPostProcessors);

		// Next, register the BeanPostProcessors that implement Ordered.
		List orderedPostProcessors = new ArrayList();
		for (Iterator it = orderedPostProcessorNames.iterator(); it.hasNext();) {
			String postProcessorName = (String) it.next();
			orderedPostProcessors.add(beanFactory.getBean(postProcessorName));
		}
		Collections.sort(orderedPostProcessors, new OrderComparator());
		registerBeanPostProcessors(beanFactory, orderedPostProcessors);

		// Finally, register all other BeanPostProcessors.
		List nonOrderedPostProcessors = new ArrayList();
		for (Iterator it = nonOrderedPostProcessorNames.iterator(); it.hasNext();) {
			String postProcessorName = (String) it.next();
			nonOrderedPostProcessors.add(beanFactory.getBean(postProcessorName));
		}
		// No sort here: these keep the order in which the factory listed their names.
		registerBeanPostProcessors(beanFactory, nonOrderedPostProcessors);

	}

	/**
	 * Adds each processor in list order, which is the order the factory then applies them to beans
	 * created afterwards.
	 */
	private void registerBeanPostProcessors(ConfigurableListableBeanFactory beanFactory, List postProcessors) {
		for (Iterator it = postProcessors.iterator(); it.hasNext();) {
			BeanPostProcessor postProcessor = (BeanPostProcessor) it.next();
			beanFactory.addBeanPostProcessor(postProcessor);
		}
	}

	/**
	 * BeanPostProcessor that logs an info message when a bean is created during
	 * BeanPostProcessor instantiation, i.e. when a bean is not eligible for getting processed by all BeanPostProcessors.
	 */
	private class BeanPostProcessorChecker implements BeanPostProcessor {

		private final ConfigurableListableBeanFactory beanFactory;

		private final int beanPostProcessorTargetCount;

		public BeanPostProcessorChecker(ConfigurableListableBeanFactory beanFactory, int beanPostProcessorTargetCount) {
			this.beanFactory = beanFactory;
			this.beanPostProcessorTargetCount = beanPostProcessorTargetCount;
		}

		public Object postProcessAfterInitialization(Object bean, String beanName) {
			// Beans that are themselves processors are exempt. Any other bean finished while the
			// count is still short of the target has missed at least one processor.
			if (!(bean instanceof BeanPostProcessor) && beanFactory.getBeanPostProcessorCount() < this.beanPostProcessorTargetCount) {
				if (logger.isInfoEnabled()) {
					logger.info("Bean '" + beanName + "' is not eligible for getting processed by all "
							+ "BeanPostProcessors (for example: not eligible for auto-proxying)");
				}
			}
			return bean;
		}

		public Object postProcessBeforeInitialization(Object bean, String beanName) {
			return bean;
		}
	}

}
