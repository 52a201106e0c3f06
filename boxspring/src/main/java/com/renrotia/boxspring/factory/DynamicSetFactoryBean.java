/*
 * Presents the beans of the value class as a read-only set that re-reads the factory on each
 * access.
 */
package com.renrotia.boxspring.factory;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

import org.springframework.beans.factory.ListableBeanFactory;

public class DynamicSetFactoryBean<T> extends
        AbstractDynamicObjectFactoryBean<Set<T>, T> {

    @Override
    protected Set<T> createDynamicCollection(ListableBeanFactory beanFactory) {
        return new BeanFactoryBackedSet(beanFactory);
    }

    private class BeanFactoryBackedSet extends AbstractSet<T> {

        private ListableBeanFactory beanFactory;

        private BeanFactoryBackedSet(ListableBeanFactory beanFactory) {
            this.beanFactory = beanFactory;
        }

        /**
         * Each iterator walks the values of a freshly fetched map; AbstractSet's contains also
         * goes through here.
         */
        @Override
        public Iterator<T> iterator() {
            return getBeansMap(beanFactory).values().iterator();
        }

        /**
         * A separate fetch, so the count may differ from an iteration run while beans change.
         */
        @Override
        public int size() {
            return getBeansMap(beanFactory).size();
        }

    }

    public Class<? extends Set<T>> getObjectType() {
        return null;
    }
}
