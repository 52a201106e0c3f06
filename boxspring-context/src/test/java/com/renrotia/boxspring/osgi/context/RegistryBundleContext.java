/*
 * A mock bundle context with a working service registry. Registered services live in an
 * insertion-ordered map keyed by their references. Lookups filter that map by objectClass and LDAP
 * filter, and the returned registration removes the entry again.
 */
package com.renrotia.boxspring.osgi.context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.springframework.osgi.mock.MockBundleContext;
import org.springframework.osgi.mock.MockServiceReference;

/**
 * A mock bundle context that keeps the services registered through it and answers lookups with
 * them only.
 */
public class RegistryBundleContext extends MockBundleContext {

    private final Map<ServiceReference, Object> services = new LinkedHashMap<ServiceReference, Object>();

    public ServiceRegistration registerService(String[] classes, Object service, Dictionary properties) {
        // The reference carries the given properties and class names. Properties may be null, as
        // the tests pass for unranked services.
        final ServiceReference reference = new MockServiceReference(getBundle(), properties, null, classes);
        services.put(reference, service);
        return new ServiceRegistration() {
            public ServiceReference getReference() {
                return reference;
            }

            public void setProperties(Dictionary properties) {
                ((MockServiceReference) reference).setProperties(properties);
            }

            public void unregister() {
                // After unregistering, lookups no longer find the service, and getService on its
                // reference yields null.
                services.remove(reference);
            }
        };
    }

    public ServiceReference[] getServiceReferences(String clazz, String filter) throws InvalidSyntaxException {
        List<ServiceReference> matches = new ArrayList<ServiceReference>();
        for (ServiceReference reference : services.keySet()) {
            // Class names are checked against the objectClass array, and the filter is evaluated
            // against the reference's properties. Each condition is skipped when its argument is
            // null.
            if ((clazz == null || Arrays.asList((String[]) reference.getProperty("objectClass")).contains(clazz))
                    && (filter == null || FrameworkUtil.createFilter(filter).match(reference))) {
                matches.add(reference);
            }
        }
        // Returns null rather than an empty array when nothing matches, which is what TrackingUtil
        // checks for.
        return matches.isEmpty() ? null : matches.toArray(new ServiceReference[matches.size()]);
    }

    public ServiceReference getServiceReference(String clazz) {
        try {
            ServiceReference[] references = getServiceReferences(clazz, null);
            // Returns the first match in registration order, not the highest ranked one.
            return references == null ? null : references[0];
        } catch (InvalidSyntaxException e) {
            // This cannot happen with a null filter. The checked exception is wrapped because this
            // method does not declare it.
            throw new IllegalArgumentException(e);
        }
    }

    public Object getService(ServiceReference reference) {
        return services.get(reference);
    }

}
