/*
 * Presents the beans of the value class as a read-only map from bean name to bean, re-reading the
 * factory on every access.
 */
package com.renrotia.boxspring.factory;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.ListableBeanFactory;

public class DynamicMapFactoryBean<T> extends
		AbstractDynamicObjectFactoryBean<Map<String, T>, T> {

    public Class<? extends Map<String, T>> getObjectType() {
        return null;
    }

	@Override
	protected Map<String, T> createDynamicCollection(ListableBeanFactory beanFactory) {
		return new BeanFactoryBackedMap(beanFactory);
	}
	
	private class BeanFactoryBackedMap extends AbstractMap<String, T> {

		private ListableBeanFactory beanFactory;
		
		public BeanFactoryBackedMap(ListableBeanFactory beanFactory) {
			this.beanFactory = beanFactory;
		}
		
		/**
		 * AbstractMap answers get and containsKey by scanning this set, and its put throws, so the
		 * map is read-only.
		 */
		@Override
		public Set<java.util.Map.Entry<String, T>> entrySet() {
			return Collections.unmodifiableSet(getBeansMap(beanFactory).entrySet());
		}
	}
}
