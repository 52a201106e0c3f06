package com.renrotia.boxspring.external;

import java.util.List;
import java.util.Map;

/**
 * An external bean source is a way to expose an arbitrary bean source as
 * a bean factory through jemo.
 * 
 * Lifecycle callbacks are not available.
 * 
 */
public interface ExternalBeanSource {
	
	public int getBeanCount(Class<?> requiredType);
	
	public boolean containsBean(String name);
	
	/**
	 * The pathed factory passes a null required type for untyped lookups, so null here means no
	 * type constraint.
	 */
	public <T> T getBean(String name, Class<T> requiredType);
	
	public List<String> getBeanNames(Class<?> requiredType);
	
	public <T> Map<String, T> getBeansOfType(Class<T> type);

	/**
	 * Looks up a single bean by type alone; the pathed factory passes this through unchanged.
	 */
	public <T> T getBean(Class<T> requiredType);
}
