/*
 * A pathed XML application context built from root resources and file names given up front. Every
 * shorter constructor widens single values into one-element arrays and defaults the parent to
 * null. Each ends in the full constructor, which stores both arrays. The base class reads them
 * back only through the two final getters, which subclasses cannot change.
 */
package com.renrotia.boxspring.path;

import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;

public class ResourcePathedXmlApplicationContext extends AbstractPathedXmlApplicationContext {

	private String[] fileNames;
	private Resource[] rootResources;

	public ResourcePathedXmlApplicationContext(Resource rootResource, String fileName) {
		this(new Resource[] {rootResource}, new String[] {fileName});
	}

	public ResourcePathedXmlApplicationContext(Resource rootResource, String[] fileNames) {
		this(new Resource [] {rootResource}, fileNames);
	}

	public ResourcePathedXmlApplicationContext(Resource[] rootResources, String fileName) {
		this(rootResources, new String[] {fileName});
	}

	public ResourcePathedXmlApplicationContext(Resource rootResource, String fileName, ApplicationContext parent) {
		this(new Resource[] {rootResource}, new String[] {fileName}, parent);
	}

	public ResourcePathedXmlApplicationContext(Resource rootResource, String[] fileNames, ApplicationContext parent) {
		this(new Resource[] {rootResource}, fileNames, parent);
	}

	public ResourcePathedXmlApplicationContext(Resource[] rootResources, String fileName, ApplicationContext parent) {
		this(rootResources, new String[] { fileName}, parent);
	}

	public ResourcePathedXmlApplicationContext(Resource[] rootResources, String[] fileNames) {
		this(rootResources, fileNames, null);
	}

	/**
	 * The arrays are kept as passed, not copied, so changing them afterwards changes what the
	 * getters return. A null parent leaves this context without a parent.
	 */
	public ResourcePathedXmlApplicationContext(Resource[] rootResources, String[] fileNames, ApplicationContext parent) {
		super(parent);
		this.rootResources = rootResources;
		this.fileNames = fileNames;
	}

	@Override
	protected final String[] getFileNames() {
		return fileNames;
	}

	@Override
	protected final Resource[] getRootResources() {
		return rootResources;
	}

}
