/*
 * An integration test for a layered, pathed OSGi application context that reads bundle resources.
 * It builds a mock bundle whose class loader hides the Spring namespace metadata and publishes
 * namespace and entity resolvers as services in a RegistryBundleContext. It then refreshes the
 * context and checks bean layering, bundle context injection into a child factory, and MBean
 * registration.
 */
package com.renrotia.boxspring.osgi.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;
import org.springframework.beans.factory.xml.DefaultNamespaceHandlerResolver;
import org.springframework.beans.factory.xml.DelegatingEntityResolver;
import org.springframework.beans.factory.xml.NamespaceHandlerResolver;
import org.springframework.core.io.Resource;
import org.springframework.osgi.io.OsgiBundleResource;
import org.springframework.osgi.mock.MockBundle;
import org.xml.sax.EntityResolver;

public class OsgiBundleContextTest {

    /**
     * The bundle's own class loader sees no spring.handlers or spring.schemas, so the boxspring
     * namespace and the schemas can only come from the services the Spring DM extender publishes.
     */
    private static final ClassLoader BUNDLE_LOADER = new ClassLoader(OsgiBundleContextTest.class.getClassLoader()) {
        // Single and multiple resource lookups are both filtered, so neither path finds the hidden
        // META-INF files.
        public URL getResource(String name) {
            return name.startsWith("META-INF/spring.") ? null : super.getResource(name);
        }

        public Enumeration<URL> getResources(String name) throws IOException {
            return name.startsWith("META-INF/spring.") ? Collections.<URL> emptyEnumeration() : super.getResources(name);
        }
    };

    @Test
    public void aLayeredContextOverBundleResourcesWithNamespacesFromTheExtenderServices() throws Exception {
        RegistryBundleContext bundleContext = new RegistryBundleContext();
        Hashtable<String, String> headers = new Hashtable<String, String>();
        // The symbolic name and version reappear in the MBean object names asserted below.
        headers.put("Bundle-SymbolicName", "com.example.osgitest");
        headers.put("Bundle-Version", "1.2.3");
        MockBundle bundle = new MockBundle("com.example.osgitest", headers, bundleContext);
        bundle.setClassLoader(BUNDLE_LOADER);
        bundleContext.setBundle(bundle);
        ClassLoader extenderLoader = getClass().getClassLoader();
        // Both resolvers load from the test's own class loader, which does see the META-INF/spring
        // files, so the boxspring namespace can resolve only through these registered services.
        bundleContext.registerService(NamespaceHandlerResolver.class.getName(), new DefaultNamespaceHandlerResolver(extenderLoader), null);
        bundleContext.registerService(EntityResolver.class.getName(), new DelegatingEntityResolver(extenderLoader), null);

        // Two root folders inside the bundle, and one file name to look for under them.
        LayeredResourcePathedOsgiBundleXmlApplicationContext context = new LayeredResourcePathedOsgiBundleXmlApplicationContext(
                new Resource[] { new OsgiBundleResource(bundle, "osgi/root1/"), new OsgiBundleResource(bundle, "osgi/root2/") },
                "applicationContext.xml");
        // The bundle context is set before refresh, so refreshing can reach the resolver services
        // registered above.
        context.setBundleContext(bundleContext);
        context.refresh();

        // The expected name, second, shows which root's definition of the bean layered takes
        // effect.
        assertEquals("second", ((BundleContextHolder) context.getBean("layered")).getName());
        // A bean inside the child factory should receive the same bundle context. That is what
        // BundleContextAwareChildPostProcessor hands to BundleContextAware beans such as
        // BundleContextHolder.
        assertSame(bundleContext, ((BundleContextHolder) context.getBean("child/holder")).getBundleContext());

        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // One MBean per factory level is expected: the root as level0, and the child factory
        // nested under it as level1.
        assertTrue(server.isRegistered(new ObjectName("spring.com.example.osgitest.1.2.3:level0=osgitest")));
        assertTrue(server.isRegistered(new ObjectName("spring.com.example.osgitest.1.2.3:level0=osgitest,level1=child")));
        context.close();
    }

}
