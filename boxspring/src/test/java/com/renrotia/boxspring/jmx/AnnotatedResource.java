/*
 * Exposes one read-only managed attribute, Answer, always 42, which the JMX export test reads.
 */
package com.renrotia.boxspring.jmx;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource
public class AnnotatedResource {

    @ManagedAttribute
    public int getAnswer() {
        return 42;
    }

}
