/*
 * A pathed bean factory that exposes the root resources and file names it loads from.
 */
package com.renrotia.boxspring.path;

import org.springframework.core.io.Resource;

public interface ResourceBasedPathedBeanFactory extends PathedBeanFactory {

	public String[] getFileNames();
	public Resource[] getRootResources();

}
