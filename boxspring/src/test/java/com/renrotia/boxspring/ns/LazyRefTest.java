/*
 * Checks lazy references from the lazy fixture. The bean a reference stands for is not created
 * when the reference is fetched, only on the first method call through it. One reference is used
 * through the interface PathAware and one through the class TestBean. containsSingleton on the
 * context's factory tells whether each target exists yet.
 */
package com.renrotia.boxspring.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renrotia.boxspring.path.DefaultPathManager;
import com.renrotia.boxspring.path.Fixtures;
import com.renrotia.boxspring.path.Path;
import com.renrotia.boxspring.path.PathAware;
import com.renrotia.boxspring.path.TestBean;

import org.junit.Test;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;

public class LazyRefTest {

    @Test
    public void lazyRefsCreateTheirTargetOnTheFirstCall() {
        ConfigurableApplicationContext context = Fixtures.context("lazy");
        ConfigurableListableBeanFactory factory = context.getBeanFactory();

        PathAware byInterface = (PathAware) context.getBean("byInterface");
        assertFalse(factory.containsSingleton("target1"));
        Path path = new DefaultPathManager().parsePath("/somewhere");
        // This call goes through to target1, which is created first and then receives the path.
        byInterface.setPath(path);
        assertTrue(factory.containsSingleton("target1"));
        assertSame(path, ((TestBean) context.getBean("target1")).getPath());

        TestBean byClass = (TestBean) context.getBean("byClass");
        assertFalse(factory.containsSingleton("target2"));
        // A getter call is enough to create target2.
        assertEquals("t2", byClass.getName());
        assertTrue(factory.containsSingleton("target2"));
        context.close();
    }

}
