/*
 * Checks that TrackingUtil proxies route each call to the best matching service currently in a
 * RegistryBundleContext, fall back when none matches, and honour an extra filter.
 */
package com.renrotia.boxspring.osgi.context.internal;

import static org.junit.Assert.assertEquals;

import com.renrotia.boxspring.osgi.context.RegistryBundleContext;

import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

public class TrackingUtilTest {

    @Test
    public void eachCallGoesToTheBestServiceOfTheMomentOrElseTheFallback() throws Exception {
        RegistryBundleContext bundleContext = new RegistryBundleContext();
        // The proxy is created before any service exists, so each later assertion shows that the
        // lookup happens on every call.
        Callable<?> proxy = (Callable<?>) TrackingUtil.getService(new Class[] { Callable.class }, null,
                getClass().getClassLoader(), bundleContext, new Answer("fallback"));
        assertEquals("fallback", proxy.call());

        ServiceRegistration first = bundleContext.registerService(Callable.class.getName(), new Answer("first"), null);
        assertEquals("first", proxy.call());

        Hashtable<String, Object> ranked = new Hashtable<String, Object>();
        ranked.put(Constants.SERVICE_RANKING, Integer.valueOf(5));
        // Ranking 5 beats the unranked first service, which counts as 0.
        ServiceRegistration second = bundleContext.registerService(Callable.class.getName(), new Answer("ranked"), ranked);
        // Answer also implements Callable, but this instance is registered only under Runnable, so
        // the objectClass clause keeps it out.
        bundleContext.registerService(Runnable.class.getName(), new Answer("other interface"), null);
        assertEquals("ranked", proxy.call());

        second.unregister();
        first.unregister();
        // With both Callable services gone, the proxy goes back to the fallback.
        assertEquals("fallback", proxy.call());
    }

    @Test
    public void aFilterNarrowsTheServices() throws Exception {
        RegistryBundleContext bundleContext = new RegistryBundleContext();
        // The extra filter is ANDed with the objectClass clause.
        Callable<?> proxy = (Callable<?>) TrackingUtil.getService(new Class[] { Callable.class }, "(kind=wanted)",
                getClass().getClassLoader(), bundleContext, new Answer("fallback"));
        bundleContext.registerService(Callable.class.getName(), new Answer("unwanted"), null);
        // The service registered without properties lacks kind=wanted, so the fallback still
        // answers.
        assertEquals("fallback", proxy.call());

        Hashtable<String, Object> wanted = new Hashtable<String, Object>();
        wanted.put("kind", "wanted");
        bundleContext.registerService(Callable.class.getName(), new Answer("wanted"), wanted);
        assertEquals("wanted", proxy.call());
    }

    /**
     * Implements both interfaces so one class can be registered under either name. The name it is
     * registered under decides whether the proxy sees it.
     */
    private static class Answer implements Callable<String>, Runnable {
        private final String answer;

        Answer(String answer) {
            this.answer = answer;
        }

        public String call() {
            return answer;
        }

        public void run() {
        }
    }

}
