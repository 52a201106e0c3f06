/*
 * Decides whether a bean name is a path and splits a path into its first segment and the rest. A
 * name counts as a path when it contains a slash and either starts with one or has no colon in its
 * first segment. For example, "a/b" is a path, but "classpath:x/y" is not, because its local part
 * "classpath:x" holds a colon.
 */
package com.renrotia.boxspring.path;

import java.io.IOException;

import org.springframework.core.io.Resource;

public class DefaultPathManager implements PathManager {

	public boolean isPath(String name) {
		if (name.contains("/")) {
			Path p = parsePath(name);
			
			if (p.isAbsolute()) {
				return true;
			}
			
			return !p.getLocalPart().contains(":");
		}
		else {
			return false;
		}
	}

	public Path parsePath(String name) {
		return new DefaultPath(name);
	}
	
	private class DefaultPath implements Path {

		private boolean absolute;
		private String localPart;
		private String childPart;
		private String originalName;

		/**
		 * For "/a/b/c" the leading slash marks the path absolute and is removed, leaving local
		 * part "a" and child part "b/c".
		 */
		public DefaultPath(String name) {

			originalName = name;
			
			if (name.startsWith("/")) {

				absolute = true;
				name = name.substring(1);
				
				parse(name);
			}
			else {
				absolute = false;
				parse(name);
			}
		}
		
		/**
		 * The trailing slash makes later relative lookups resolve inside the folder named by the
		 * local part, not beside it.
		 */
		public Resource createRelative(Resource resource) throws IOException {
			return resource.createRelative(localPart + '/');
		}
		
		public String getChildPart() {
			return childPart;
		}
		
		public String getLocalPart() {
			return localPart;
		}
		
		public String getOriginalName() {
			return originalName;
		}
		
		public boolean hasChildPart() {
			return null != childPart;
		}
		
		public boolean isAbsolute() {
			return absolute;
		}
		
		public String toString() {
			return getOriginalName();
		}
		
		private void parse(String name) {
			// A limit of 2 splits only at the first slash. "a" leaves childPart null, while "a/"
			// gives an empty child part, so hasChildPart is true.
			String[] parts = name.split("/", 2);

			localPart = parts[0];
			if (parts.length > 1) {
				childPart = parts[1];
			}
		}
	}
	
}
