/*
 * Serves beans from a name-to-object map. Name lookups go straight to the map, while type lookups
 * filter it on each call. getBeanNames, getBeanCount and getBean by type all go through
 * getBeansOfType, so they follow the map's iteration order, which is insertion order for the
 * default LinkedHashMap.
 */
package com.renrotia.boxspring.external;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ExternalBeanSource over a map of names to beans.
 */
public class MapBeanSource implements ExternalBeanSource {

    private Map<String, Object> beans = new LinkedHashMap<String, Object>();

    public void setBeans(Map<String, Object> beans) {
        this.beans = beans;
    }

    public int getBeanCount(Class<?> requiredType) {
        return getBeanNames(requiredType).size();
    }

    public boolean containsBean(String name) {
        return beans.containsKey(name);
    }

    public <T> T getBean(String name, Class<T> requiredType) {
        Object bean = beans.get(name);
        // A null required type returns the bean uncast; otherwise cast throws ClassCastException
        // on a mismatch. A missing name gives null.
        return (T) (requiredType == null ? bean : requiredType.cast(bean));
    }

    public List<String> getBeanNames(Class<?> requiredType) {
        // Null means any type. Object.class matches every non-null value, so entries with null
        // values are never listed.
        Class<?> type = (requiredType == null ? Object.class : requiredType);
        return new ArrayList<String>(getBeansOfType(type).keySet());
    }

    public <T> Map<String, T> getBeansOfType(Class<T> type) {
        Map<String, T> result = new LinkedHashMap<String, T>();
        for (Map.Entry<String, Object> entry : beans.entrySet()) {
            if (type.isInstance(entry.getValue())) {
                result.put(entry.getKey(), type.cast(entry.getValue()));
            }
        }
        return result;
    }

    public <T> T getBean(Class<T> requiredType) {
        // Takes the first match in map order. With no match, next throws NoSuchElementException.
        return getBeansOfType(requiredType).values().iterator().next();
    }

}
