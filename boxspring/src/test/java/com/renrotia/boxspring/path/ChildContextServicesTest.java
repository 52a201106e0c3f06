/*
 * Starts the services fixture before each test and closes it after, checking what a child context
 * created under a path gives its beans. Those beans get the root application context through
 * ApplicationContextAware and are autowired from their own context. They also pass through
 * post-processors declared there. A child with pre-instantiation disabled creates its singletons
 * only on demand.
 */
package com.renrotia.boxspring.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class ChildContextServicesTest {

    private FileSystemPathedXmlApplicationContext context;

    @Before
    public void start() {
        context = Fixtures.context("services");
    }

    @After
    public void stop() {
        context.close();
    }

    @Test
    public void childContextsGetAwareCallbacksTheirOwnPostProcessorsAndAnnotationConfig() {
        ConfigurableListableBeanFactory child = (ConfigurableListableBeanFactory) context.getBean("child/");
        // singletons are created as soon as the child context is
        assertTrue(child.containsSingleton("aware"));

        ChildServicesBean aware = (ChildServicesBean) context.getBean("child/aware");
        assertSame(context, aware.getApplicationContext());
        assertSame(context.getBean("child/x"), aware.getCollaborator());
        // The trailing ! is the mark NamingPostProcessor appends, so a post-processor ran on the
        // child's x.
        assertEquals("x!", ((TestBean) context.getBean("child/x")).getName());
    }

    @Test
    public void disablePreInstantiationLeavesTheChildsSingletonsUncreated() {
        ConfigurableListableBeanFactory lazy = (ConfigurableListableBeanFactory) context.getBean("lazy/");
        // Fetching lazy/ created the child context but not x. Getting lazy/x then creates it.
        assertFalse(lazy.containsSingleton("x"));
        context.getBean("lazy/x");
        assertTrue(lazy.containsSingleton("x"));
    }

}
