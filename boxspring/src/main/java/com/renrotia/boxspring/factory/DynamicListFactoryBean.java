/*
 * Presents the beans of the value class as a read-only list ordered by bean name. Each access
 * queries the factory again, so the list follows changes in its contents.
 */
package com.renrotia.boxspring.factory;

import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.springframework.beans.factory.ListableBeanFactory;

public class DynamicListFactoryBean<T> extends
		AbstractDynamicObjectFactoryBean<List<T>, T> {

	@Override
	protected List<T> createDynamicCollection(ListableBeanFactory beanFactory) {
		return new BeanFactoryBackedList(beanFactory);
	}
	
	/**
	 * AbstractList's iterator calls get for each index, so a full iteration re-fetches and
	 * re-sorts the beans once per element.
	 */
	private class BeanFactoryBackedList extends AbstractList<T> {

		private ListableBeanFactory beanFactory;
		
		/**
		 * Orders entries by bean name; names are unique map keys, so the TreeSet drops no entry.
		 */
		private Comparator<Entry<String,T>> comparator = new Comparator<Entry<String,T>>(){

			public int compare(Entry<String, T> o1, Entry<String, T> o2) {
				return o1.getKey().compareTo(o2.getKey());
			}
			
		};
		
		private BeanFactoryBackedList(ListableBeanFactory beanFactory) {
			this.beanFactory = beanFactory;
		}
		
		/**
		 * Example: beans named "c", "a" and "b" sort to a, b, c, so get(1) returns bean "b"; an
		 * index outside the range throws ArrayIndexOutOfBoundsException from the array access.
		 */
		@Override
		public T get(int index) {
			Set<Entry<String, T>> entries = getBeansMap(beanFactory).entrySet();
			
			SortedSet<Map.Entry<String, T>> sorted = new TreeSet<Entry<String, T>>(comparator);
			sorted.addAll(entries);
			
			Map.Entry<String, T> entry = (Map.Entry<String, T>) sorted.toArray()[index];
			return entry.getValue();
		}

		/**
		 * Counts through a separate fetch, so size and get can disagree if beans change between
		 * calls.
		 */
		@Override
		public int size() {
			return getBeansMap(beanFactory).size();
		}
		
	}

	/**
	 * Null tells Spring that the product type is not known before creation.
	 */
	public Class<? extends List<T>> getObjectType() {
		return null;
	}
}
