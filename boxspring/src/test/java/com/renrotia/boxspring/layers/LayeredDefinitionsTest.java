/*
 * Checks layered bean definitions. A factory over two roots merges a bean defined in both, and the
 * default layered context picks a stage folder through a system property. The stage test sets the
 * property before building the context and clears it in a finally block, because the last test
 * expects the property unset and a leftover value would change its result.
 */
package com.renrotia.boxspring.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrotia.boxspring.path.Fixtures;
import com.renrotia.boxspring.path.LayeredPathedXmlBeanFactory;
import com.renrotia.boxspring.path.LayeredResourcePathedXmlApplicationContext;
import com.renrotia.boxspring.path.TestBean;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class LayeredDefinitionsTest {

    @Test
    public void aBeanDefinedAgainInALaterRootIsMergedWithItsOperators() throws Exception {
        // root2 comes second in the array, so its definition of layered is the later one.
        LayeredPathedXmlBeanFactory factory = new LayeredPathedXmlBeanFactory(new Resource[] {
                new FileSystemResource(Fixtures.root("layers/root1")), new FileSystemResource(Fixtures.root("layers/root2")) },
                "applicationContext.xml");
        TestBean layered = (TestBean) factory.getBean("layered");

        // The later root's name wins. The expected items and entries are what remains after the
        // later definition's operators act on the earlier values.
        assertEquals("second", layered.getName());
        assertEquals(Arrays.asList("z", "a", "c"), layered.getItems());
        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put("k2", "v2");
        expected.put("k3", "v3");
        assertEquals(expected, layered.getEntries());
    }

    @Test
    public void theDefaultContextReadsTheStageFolderOverTheGeneralOne() throws Exception {
        // application, instance and the others stay unset: their locations are skipped
        System.setProperty("stage", "test");
        try {
            LayeredResourcePathedXmlApplicationContext context = new LayeredResourcePathedXmlApplicationContext();
            // The no-argument context reads nothing until refresh is called.
            context.refresh();
            TestBean staged = (TestBean) context.getBean("staged");
            assertEquals("test", staged.getName());
            // The general folder's item comes first, then the stage folder's.
            assertEquals(Arrays.asList("default", "test"), staged.getItems());
            context.close();
        } finally {
            System.clearProperty("stage");
        }
    }

    @Test
    public void withoutTheStagePropertyOnlyTheGeneralFolderIsRead() throws Exception {
        LayeredResourcePathedXmlApplicationContext context = new LayeredResourcePathedXmlApplicationContext();
        context.refresh();
        assertEquals("default", ((TestBean) context.getBean("staged")).getName());
        // Without the stage folder, nothing sets entries.
        assertNull(((TestBean) context.getBean("staged")).getEntries());
        context.close();
    }

}
