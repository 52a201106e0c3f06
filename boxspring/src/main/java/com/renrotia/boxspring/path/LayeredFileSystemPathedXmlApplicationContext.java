/*
 * A file-system pathed XML application context whose only change is the document reader. Each
 * constructor passes its roots and file names straight to the parent class, and the override swaps
 * in LayeredBeanDefinitionDocumentReader.
 */
package com.renrotia.boxspring.path;

import com.renrotia.boxspring.layers.LayeredBeanDefinitionDocumentReader;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

public class LayeredFileSystemPathedXmlApplicationContext extends FileSystemPathedXmlApplicationContext {

	public LayeredFileSystemPathedXmlApplicationContext(String rootResourceName, String[] fileNames) {
		super(rootResourceName, fileNames);
	}

	public LayeredFileSystemPathedXmlApplicationContext(String[] rootResourceNames, String fileName) {
		super(rootResourceNames, fileName);
	}

	public LayeredFileSystemPathedXmlApplicationContext(String[] rootResourceNames, String[] fileNames) {
		super(rootResourceNames, fileNames);
	}

	/**
	 * Replaces the reader's document reader class, so XML loaded by this context is parsed with
	 * the layered reader instead of the default one.
	 */
	@Override
	protected void initBeanDefinitionReader(XmlBeanDefinitionReader beanDefinitionReader) {
		beanDefinitionReader.setDocumentReaderClass(LayeredBeanDefinitionDocumentReader.class);
    }
}
