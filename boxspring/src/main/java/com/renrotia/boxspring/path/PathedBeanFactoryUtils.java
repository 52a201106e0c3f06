/*
 * Finds the path root by recursing up the containing-factory chain from the given factory.
 */
package com.renrotia.boxspring.path;

public class PathedBeanFactoryUtils {

    public static PathedBeanFactory findPathRoot(PathedBeanFactory currentFactory) {

        // This check also catches a chain that ends before reaching a root: the null containing
        // factory is passed back in here and raises IllegalArgumentException.
        if (currentFactory == null) {
            throw new IllegalArgumentException("findPathRoot() requires a point to search from.");
        }

        if (currentFactory.isPathRootBeanFactory()) {
            return currentFactory;
        } else {
            return findPathRoot(currentFactory.getContainingBeanFactory());
        }
    }

}
