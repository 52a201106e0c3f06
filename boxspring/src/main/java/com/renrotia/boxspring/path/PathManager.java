package com.renrotia.boxspring.path;

/**
 * This interface is responsible for managing paths.
 */
public interface PathManager {

    /**
     * Returns true if the argument is a String that should be treated as a path.
     *
     * @param propertyName A property name or any other string (including an actual prop val)
     * @return true if it should be treated as path otherwise false.
     */
    boolean isPath(String propertyName);

    /**
     * Returns a Path out of the argument String.
     *
     * @param propertyval
     * @return a Path object consisting of elements in the path as well as the original string that is was generated
     * from.
     */
    Path parsePath(String propertyval);

}
