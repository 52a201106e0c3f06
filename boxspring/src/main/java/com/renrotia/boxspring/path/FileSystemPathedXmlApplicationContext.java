/*
 * Builds a pathed XML application context from file-system locations: each root name is wrapped as
 * a FileSystemResource and handed, with the file names, to the resource-based superclass
 * constructor.
 */
package com.renrotia.boxspring.path;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * Example usage:
 *
 * <pre>
 * <code>
 * ApplicationContext ctx = new FileSystemPathedXmlApplicationContext(
 *   "/my/context/location",
 *   new String[] { "firstlevel.xml", "secondlevel.xml" }
 * );
 * </code>
 * </pre>
 */
public class FileSystemPathedXmlApplicationContext extends ResourcePathedXmlApplicationContext {

    public FileSystemPathedXmlApplicationContext(String rootResourceName, String fileName) {
        super(new FileSystemResource(rootResourceName), fileName);
    }

    public FileSystemPathedXmlApplicationContext(String rootResourceName, String[] fileNames) {
        super(new FileSystemResource(rootResourceName), fileNames);
    }

    public FileSystemPathedXmlApplicationContext(String[] rootResourceNames, String fileName) {
        super(toResourceArray(rootResourceNames), fileName);
    }

    public FileSystemPathedXmlApplicationContext(String[] rootResourceNames, String[] fileNames) {
        super(toResourceArray(rootResourceNames), fileNames);
    }

    /**
     * Keeps the order of the names, one resource per name, so an empty array yields an empty array
     * and a null array throws a NullPointerException at names.length.
     */
    private static Resource[] toResourceArray(String[] names) {
        Resource[] retval = new Resource[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            retval[i] = new FileSystemResource(name);
        }
        return retval;
    }

}
