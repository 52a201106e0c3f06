/*
 * Delegated-execution context base whose refresh hook sets up the lifecycle processor, so every
 * subclass inherits this behavior.
 */
package com.renrotia.boxspring.osgi.context;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.osgi.context.support.AbstractDelegatedExecutionApplicationContext;

/**
 * {@link AbstractDelegatedExecutionApplicationContext} extension whose refresh hook initializes the Spring 3 lifecycle
 * processor.
 */
abstract class Spring3CompatibleAbstractDelegatedExecutionApplicationContext extends
        AbstractDelegatedExecutionApplicationContext {

    public Spring3CompatibleAbstractDelegatedExecutionApplicationContext() {
        super();
    }

    public Spring3CompatibleAbstractDelegatedExecutionApplicationContext(ApplicationContext parent) {
        super(parent);
    }

    @Override
    protected void onRefresh() throws BeansException {
        // This override does not call super.onRefresh, so any superclass refresh behavior is
        // skipped and only the lifecycle processor is initialized here.
        initLifecycleProcessor();
    }
}
