package com.renrotia.boxspring.path;

/**
 * An interface for components that wish to be aware of the Path in which they
 * have been defined.
 *
 */
public interface PathAware {

  /**
   * Sets the Path that within a path tree the component is located.
   *
   * @param path The path to set.
   */
  void setPath(Path path);
  
}
