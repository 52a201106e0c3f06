/*
 * Gives each PathAware bean its absolute path before initialisation. The path string is built from
 * the bean's name and the names of the factories that contain it, then parsed by the PathManager.
 * Other beans pass through unchanged, and nothing is done after initialisation.
 */
package com.renrotia.boxspring.path;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

public class PathAwarePostProcessor implements BeanPostProcessor {

  private PathedBeanFactory pathedBeanFactory;
  private PathManager pathManager;

  public PathAwarePostProcessor(PathedBeanFactory pathedBeanFactory, PathManager pathManager) {
    this.pathedBeanFactory = pathedBeanFactory;
    this.pathManager = pathManager;
  }

  public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
    return bean;
  }

  public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
    if (bean instanceof PathAware) {
      PathAware pathAwareBean = (PathAware) bean;
      String pathString = "/" + beanName;
      PathedBeanFactory localFactory = pathedBeanFactory;
      // Walks upward, prefixing each non-root factory's bean name, until the path root is reached;
      // the root itself adds nothing. Bean 'dao' in factory 'db' directly under the root gives
      // '/db/dao'.
      while (!localFactory.isPathRootBeanFactory()) {
        pathString = "/" + localFactory.getBeanName() + pathString;
        localFactory = localFactory.getContainingBeanFactory();
      }
      pathAwareBean.setPath(pathManager.parsePath(pathString));
    }

    return bean;
  }
}
