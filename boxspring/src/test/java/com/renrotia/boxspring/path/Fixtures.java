/*
 * root turns a test resource folder into a file-system path ending in a slash. context builds and
 * refreshes a file-system pathed context over that folder, reading applicationContext.xml when no
 * file names are given.
 */
package com.renrotia.boxspring.path;

/**
 * Starts contexts over the fixture folders of src/test/resources.
 */
public class Fixtures {

    public static String root(String folder) {
        // A folder missing from the class path makes getResource return null, so this call throws
        // NullPointerException.
        return Fixtures.class.getResource("/" + folder + "/").getFile();
    }

    public static FileSystemPathedXmlApplicationContext context(String folder, String... fileNames) {
        FileSystemPathedXmlApplicationContext context = new FileSystemPathedXmlApplicationContext(root(folder),
                fileNames.length == 0 ? new String[] { "applicationContext.xml" } : fileNames);
        context.refresh();
        return context;
    }

}
