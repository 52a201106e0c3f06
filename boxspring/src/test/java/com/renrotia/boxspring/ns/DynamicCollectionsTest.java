/*
 * Checks that the list, set and map beans of the dynamic fixture are live views of the beans under
 * plugins/. A singleton registered in that child factory after the collections were fetched shows
 * up in all three without fetching them again.
 */
package com.renrotia.boxspring.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrotia.boxspring.path.Fixtures;
import com.renrotia.boxspring.path.TestBean;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;

public class DynamicCollectionsTest {

    @Test
    public void dynamicCollectionsSeeBeansAddedToTheContextPathLater() {
        ConfigurableApplicationContext context = Fixtures.context("dynamic");
        List<TestBean> list = (List<TestBean>) context.getBean("list");
        Set<TestBean> set = (Set<TestBean>) context.getBean("set");
        Map<String, TestBean> map = (Map<String, TestBean>) context.getBean("map");
        TestBean b = (TestBean) context.getBean("plugins/b");
        // At first only b is under plugins.
        assertEquals(Arrays.asList(b), list);

        TestBean a = new TestBean();
        ((ConfigurableListableBeanFactory) context.getBean("plugins/")).registerSingleton("a", a);

        assertEquals(Arrays.asList(a, b), list);
        assertEquals(2, set.size());
        assertTrue(set.contains(a));
        assertEquals(a, map.get("a"));
        assertEquals(2, map.size());
        context.close();
    }

}
