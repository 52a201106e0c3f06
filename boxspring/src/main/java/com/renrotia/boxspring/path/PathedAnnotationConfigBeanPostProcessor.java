/*
 * Registers Spring's annotation-config processors in each child pathed factory before it
 * initialises, so annotations are honoured inside child factories. As PriorityOrdered with order
 * 1, it runs ahead of ordinary Ordered processors.
 */
package com.renrotia.boxspring.path;

import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.core.PriorityOrdered;

public class PathedAnnotationConfigBeanPostProcessor extends ChildPathedBeanFactoryPostProcessor implements PriorityOrdered {

	public int getOrder() {
		return 1;
	}

	@Override
	protected Object postProcessChildBeanFactoryBeforeInitalization(PathedBeanFactory pathedBeanFactory, String rootBeanName) {
		AnnotationConfigUtils.registerAnnotationConfigProcessors(pathedBeanFactory, null);
		return pathedBeanFactory;
	}

	/**
	 * Nothing more is done once the child factory is built; it is returned unchanged.
	 */
	@Override
	protected Object postProcessChildBeanFactory(PathedBeanFactory pathedBeanFactory, String rootBeanName) {
		return pathedBeanFactory;
	}

}
