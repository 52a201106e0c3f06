/*
 * Builds a context over two roots, pathed/root1 and pathed/root2, reading applicationContext.xml
 * in each, and checks how bean names act as paths. Lookups work with or without a leading slash,
 * reach beans in child folders, and resolve . and .. segments. Path-aware beans get their absolute
 * path, and autowiring by type falls back to a bean at a path built from the type's name. A fresh
 * context is started before each test and closed after it.
 */
package com.renrotia.boxspring.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PathedLookupTest {

    private FileSystemPathedXmlApplicationContext context;

    @Before
    public void start() {
        context = new FileSystemPathedXmlApplicationContext(new String[] { Fixtures.root("pathed/root1"),
                Fixtures.root("pathed/root2") }, "applicationContext.xml");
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
        // .. steps back out of child, so child/../x and child/ignored/../../x both normalize to
        // the root's x.
        assertSame(context.getBean("x"), context.getBean("child/../x"));
        assertSame(context.getBean("x"), context.getBean("child/ignored/../../x"));
        // . stays in place, so child/. is the child context itself.
        assertSame(context.getBean("child/"), context.getBean("child/."));
    }

    @Test
    public void pathAwareBeansGetTheirAbsolutePath() {
        assertEquals("/x", ((TestBean) context.getBean("x")).getPath().getOriginalName());
        assertEquals("/child/x", ((TestBean) context.getBean("child/x")).getPath().getOriginalName());
    }

    @Test
    public void autowiringFallsBackToTheBeanAtThePathOfTheClassName() {
        PathManagerConsumer wired = (PathManagerConsumer) context.getBean("wired");
        // No PathManager bean exists, so the consumer gets the bean at the package path of
        // PathManager with the simple name's first letter lowered.
        assertSame(context.getBean("/com/renrotia/boxspring/path/pathManager"), wired.getPathManager());
    }

    @Test
    public void pathRulesAndErrors() {
        // ".." has nowhere to go above the path root
        try {
            context.getBean("../x");
            fail();
        } catch (RuntimeException e) {
            // The message quotes the path exactly as given.
            assertEquals("bad bean path reference: ../x", e.getMessage());
        }
        // a bean defined under the full delimited name wins over traversal
        assertTrue(context.containsBean("child/x"));
        // A missing bean in a child folder is reported as absent rather than throwing.
        assertFalse(context.containsBean("child/nothing"));
        // a root without the file still leaves the other roots' beans
        FileSystemPathedXmlApplicationContext partial = new FileSystemPathedXmlApplicationContext(new String[] {
                Fixtures.root("pathed/root1") + "missing/", Fixtures.root("pathed/root2") }, "applicationContext.xml");
        partial.refresh();
        // root2 still supplies y although the first root folder does not exist.
        assertEquals("root2-y", ((TestBean) partial.getBean("y")).getName());
        partial.close();
    }

    private String name(String path) {
        return ((TestBean) context.getBean(path)).getName();
    }

}
