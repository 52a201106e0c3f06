package com.renrotia.boxspring.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PathedLookupTest {

    private FileSystemPathedXmlApplicationContext context;

    static String root(String name) {
        return PathedLookupTest.class.getResource("/pathed/" + name + "/").getFile();
    }

    @Before
    public void start() {
        context = new FileSystemPathedXmlApplicationContext(new String[] { root("root1"), root("root2") },
                "applicationContext.xml");
        context.refresh();
    }

    @After
    public void stop() {
        context.close();
    }

    @Test
    public void beansAreAddressedByPathAcrossRootsAndChildFolders() {
        assertEquals("root1-x", name("/x"));
        assertEquals("root2-y", name("y"));
        assertEquals("child-x", name("child/x"));
        assertEquals("child-z", name("child/z"));
        assertSame(context.getBean("x"), context.getBean("child/../x"));
        assertSame(context.getBean("x"), context.getBean("child/ignored/../../x"));
        assertSame(context.getBean("child/"), context.getBean("child/."));
    }

    private String name(String path) {
        return ((TestBean) context.getBean(path)).getName();
    }

}
