/*
 * Builds dynamic proxies that route each call to an OSGi service chosen afresh for that call.
 * getService turns the interfaces and an optional extra filter into one LDAP filter. The handler
 * uses that filter to query the bundle context and pick the best reference, then calls the method
 * on that service and releases it. When nothing matches, it calls the fallback instead.
 */
package com.renrotia.boxspring.osgi.context.internal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Creates proxies that look up an OSGi service on every call.
 */
public class TrackingUtil {

    private TrackingUtil() {
    }

    /**
     * Returns a proxy implementing the given interfaces. Each call goes to the best service of the
     * moment (highest ranking, then lowest id) that is registered under all the interfaces and
     * matches the optional filter; while no such service is registered, the call goes to the
     * fallback object.
     */
    public static Object getService(Class[] classes, String filter, ClassLoader classLoader, BundleContext bundleContext,
            Object fallback) {
        // Each interface becomes an objectClass clause inside one AND. For Callable with filter
        // "(kind=wanted)" the query is
        // "(&(objectClass=java.util.concurrent.Callable)(kind=wanted))", so the extra filter must
        // be a complete parenthesised expression.
        StringBuilder query = new StringBuilder("(&");
        for (Class clazz : classes) {
            query.append('(').append(Constants.OBJECTCLASS).append('=').append(clazz.getName()).append(')');
        }
        if (filter != null) {
            query.append(filter);
        }
        query.append(')');
        return Proxy.newProxyInstance(classLoader, classes, new ServiceInvocationHandler(bundleContext, query.toString(),
                fallback));
    }

    private static class ServiceInvocationHandler implements InvocationHandler {

        private final BundleContext bundleContext;
        private final String filter;
        private final Object fallback;

        private ServiceInvocationHandler(BundleContext bundleContext, String filter, Object fallback) {
            this.bundleContext = bundleContext;
            this.filter = filter;
            this.fallback = fallback;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            ServiceReference reference = findBestReference();
            // getService can return null if the service went away after the lookup, and the call
            // then goes to the fallback as well.
            Object service = (reference != null ? bundleContext.getService(reference) : null);
            try {
                return method.invoke(service != null ? service : fallback, args);
            } catch (InvocationTargetException e) {
                // Rethrowing the target exception lets callers see the service's own exception
                // instead of the reflection wrapper.
                throw e.getTargetException();
            } finally {
                // Only a service actually obtained is released, so the fallback path never calls
                // ungetService.
                if (service != null) {
                    bundleContext.ungetService(reference);
                }
            }
        }

        private ServiceReference findBestReference() throws InvalidSyntaxException {
            // The class argument is null because the objectClass clauses are already in the
            // filter. A malformed extra filter throws InvalidSyntaxException here. Unless the
            // interface method declares that exception, the caller receives it wrapped in
            // UndeclaredThrowableException.
            ServiceReference[] references = bundleContext.getServiceReferences(null, filter);
            ServiceReference best = null;
            if (references != null) {
                for (ServiceReference reference : references) {
                    // The higher ranking wins, and a tie goes to the lower service id. For
                    // example, ranking 5 beats an unranked service, which counts as 0.
                    if (best == null || ranking(reference) > ranking(best)
                            || (ranking(reference) == ranking(best) && id(reference) < id(best))) {
                        best = reference;
                    }
                }
            }
            return best;
        }

        private static int ranking(ServiceReference reference) {
            Object ranking = reference.getProperty(Constants.SERVICE_RANKING);
            // A missing or non-Integer ranking counts as 0.
            return (ranking instanceof Integer ? ((Integer) ranking).intValue() : 0);
        }

        private static long id(ServiceReference reference) {
            Object id = reference.getProperty(Constants.SERVICE_ID);
            return (id instanceof Long ? ((Long) id).longValue() : 0L);
        }
    }

}
