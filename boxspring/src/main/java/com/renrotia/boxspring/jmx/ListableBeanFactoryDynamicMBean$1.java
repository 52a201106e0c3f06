package com.renrotia.boxspring.jmx;

/**
 * Package-private class that declares no fields or methods.
 */
class ListableBeanFactoryDynamicMBean$1 {
}
