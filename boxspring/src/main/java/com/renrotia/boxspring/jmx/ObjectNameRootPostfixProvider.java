/*
 * Lets an object hand out a postfix string through getRootPostfix.
 */
package com.renrotia.boxspring.jmx;

public interface ObjectNameRootPostfixProvider {
    public String getRootPostfix();
}
