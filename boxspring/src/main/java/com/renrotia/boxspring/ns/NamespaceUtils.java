/*
 * Records once, at class load, whether the App Engine users API class is present.
 */
package com.renrotia.boxspring.ns;

import org.springframework.util.ClassUtils;

public class NamespaceUtils {

	public static final boolean insideGoogleAppEngine = ClassUtils.isPresent("com.google.appengine.api.users.User", NamespaceUtils.class.getClassLoader());
	
}
