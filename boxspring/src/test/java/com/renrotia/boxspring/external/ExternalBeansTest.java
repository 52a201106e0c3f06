/*
 * Checks that an external pathed bean factory placed in a context answers lookups under its own
 * path. A standalone instance reports itself as its path root.
 */
package com.renrotia.boxspring.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renrotia.boxspring.path.Fixtures;
import com.renrotia.boxspring.path.PathedBeanFactory;
import com.renrotia.boxspring.path.PathedBeanFactoryUtils;
import com.renrotia.boxspring.path.TestBean;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

public class ExternalBeansTest {

    @Test
    public void anExternalFactoryAnswersLookupsUnderItsPath() {
        ConfigurableApplicationContext context = Fixtures.context("external");
        assertEquals("external", ((TestBean) context.getBean("ext/someBean")).getName());
        // A leading slash addresses the same bean from the path root.
        assertTrue(context.containsBean("/ext/someBean"));
        // Only names the external source holds are found beneath ext.
        assertFalse(context.containsBean("ext/otherBean"));
        // Inside a context, the path-root lookup climbs from the external factory up to the
        // context's bean factory.
        assertSame(context.getBeanFactory(),
                PathedBeanFactoryUtils.findPathRoot((PathedBeanFactory) context.getBean("ext")));
        context.close();
    }

    @Test
    public void aStandaloneExternalFactoryIsItsOwnPathRoot() {
        ExternalPathedBeanFactory standalone = new ExternalPathedBeanFactory();
        assertSame(standalone, PathedBeanFactoryUtils.findPathRoot(standalone));
    }

}
