package com.renrotia.boxspring.path;

import java.io.IOException;

import org.springframework.core.io.Resource;

/**
 * This class represents an element in a Path.
 */
public interface Path {

    /**
     * The path delimiter for this context.
     */
    public static final String PATH_DELIM = "/";

    /**
     * Indicates that the containing context should be considered when
     * constructing a relative path.
     */
    public static final String CONTEXT_INDICATOR = ".";

    /**
     * @return the orignal string used to construct this path element.
     */
    String getOriginalName();

    /**
     * When this path is relative return a reference to a resource that is relative to the given context. Otherwise
     * createRelative() should return back a the resource represented by the original name String
     *
     * @param context A context Resource.
     * @return A resource representing this Path item.
     * @throws java.io.IOException
     */
    Resource createRelative(Resource context) throws IOException;

    /**
     * @return true if this Path has a child portion after its local part.
     */
    boolean hasChildPart();

    /**
     * @return The first part of the path segment (the bean name or FactoyBeanName)
     */
    String getLocalPart();

    /**
     * @return Any child portion of the path item.
     */
    String getChildPart();

    /**
     * The path is absolute or relative.
     *
     * @return true if the path represents an absolute address or false for relative
     */
    boolean isAbsolute();

}
