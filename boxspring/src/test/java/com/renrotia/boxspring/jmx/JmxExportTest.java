/*
 * Starts the jmx fixture context and checks through the platform MBean server what it exported.
 * The root context appears as spring:level0=jmxtest with its definition names, count and a
 * getBeanDefinition operation. A child context appears once created, and single beans appear by
 * name, both plain and annotated. Closing the context must unregister the root again.
 */
package com.renrotia.boxspring.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrotia.boxspring.path.Fixtures;

import java.lang.management.ManagementFactory;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

public class JmxExportTest {

    @Test
    public void contextsAndNamedAndAnnotatedBeansAreExportedToThePlatformServer() throws Exception {
        ConfigurableApplicationContext context = Fixtures.context("jmx");
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();

        ObjectName root = new ObjectName("spring:level0=jmxtest");
        // Names and count come from the same MBean, so the count must equal the list size.
        List<String> names = (List<String>) server.getAttribute(root, "beanDefinitionNames");
        assertTrue(names.contains("exposed"));
        assertEquals(names.size(), server.getAttribute(root, "beanDefinitionCount"));
        String definition = (String) server.invoke(root, "getBeanDefinition", new Object[] { "exposed" },
                new String[] { String.class.getName() });
        assertTrue(definition, definition.contains("TestBean"));

        // Getting child/ creates the child context, and its MBean gets a level1 key under the
        // root's name.
        context.getBean("child/");
        assertTrue(server.isRegistered(new ObjectName("spring:level0=jmxtest,level1=child")));

        assertEquals("e", server.getAttribute(new ObjectName("spring:level0=jmxtest,name=exposed"), "Name"));
        // 42 is the value of AnnotatedResource's annotated getter.
        assertEquals(42, server.getAttribute(new ObjectName("spring:level0=jmxtest,name=annotated"), "Answer"));

        context.close();
        assertFalse(server.isRegistered(root));
    }

}
