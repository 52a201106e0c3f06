/*
 * Checks global property templates across layered files. The first test shows that a global name
 * reaches plain beans and beans in child contexts but not a bean with its own name, while the
 * layered file adds the item to all three. replace.xml swaps in a global that sets no name, and
 * enable.xml applies a global bean defined in XML that sets a name and no items.
 */
package com.renrotia.boxspring.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrotia.boxspring.path.Fixtures;
import com.renrotia.boxspring.path.TestBean;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

public class GlobalTemplateTest {

    @Test
    public void globalPropertiesLayerAndReachEveryBeanOfChildContextsToo() {
        ConfigurableApplicationContext context = Fixtures.context("global", "applicationContext.xml", "layer.xml");
        assertBean(context, "plain", "global", "layered");
        assertBean(context, "own", "own", "layered");
        assertBean(context, "child/inChild", "global", "layered");
        context.close();
    }

    @Test
    public void aReplacingGlobalDropsTheEarlierOne() {
        ConfigurableApplicationContext context = Fixtures.context("global", "applicationContext.xml", "replace.xml");
        assertBean(context, "plain", null, "replaced");
        context.close();
    }

    @Test
    public void enableGlobalAppliesAGlobalBeanDefinedInXml() {
        ConfigurableApplicationContext context = Fixtures.context("global", "enable.xml");
        assertEquals("enabled", ((TestBean) context.getBean("plain")).getName());
        assertNull(((TestBean) context.getBean("plain")).getItems());
        context.close();
    }

    /**
     * Expects exactly one item, so a list with extra entries fails as well.
     */
    private void assertBean(ConfigurableApplicationContext context, String path, String name, String item) {
        TestBean bean = (TestBean) context.getBean(path);
        assertEquals(name, bean.getName());
        assertEquals(Arrays.asList(item), bean.getItems());
    }

}
