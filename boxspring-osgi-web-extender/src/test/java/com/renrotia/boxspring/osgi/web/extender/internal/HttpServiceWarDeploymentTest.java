/*
 * Tests how HttpServiceWarDeployment handles registration failures on an HttpService. A recording
 * HttpService tracks registered aliases in the test's two sets and rejects taken or duplicate
 * ones. The tests check that a failed resource is tolerated, that a failed servlet undoes the
 * whole start, and that undeploy leaves nothing behind.
 */
package com.renrotia.boxspring.osgi.web.extender.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Servlet;

import org.junit.Test;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;
import org.springframework.osgi.mock.MockBundle;
import org.springframework.osgi.mock.MockBundleContext;

public class HttpServiceWarDeploymentTest {

    /** The aliases this deployment has registered. */
    private final Set<String> registered = new HashSet<String>();
    /** Aliases held by another bundle: registering them fails, unregistering them too. */
    private final Set<String> taken = new HashSet<String>();

    @Test
    public void undeployUnregistersEverythingAfterAResourceFailedToRegister() throws Exception {
        // Only a.css is blocked, yet the deployment is still expected to become active and
        // register b.css.
        taken.add("/app/a.css");
        HttpServiceWarDeployment deployment = deployment();

        deployment.start();
        assertTrue(deployment.isActive());
        assertTrue(registered.contains("/app/b.css"));

        deployment.undeploy();
        assertFalse(deployment.isActive());
        // Unregistering /app/a.css would throw in the recording service, so undeploy must finish
        // with an empty set without that exception escaping.
        assertEquals(Collections.emptySet(), registered);
    }

    @Test
    public void aServletThatFailsToRegisterUndoesTheWholeStart() throws Exception {
        // Taking /app itself, the alias the failure message calls the dispatcher's, must make
        // start fail with NamespaceException.
        taken.add("/app");
        HttpServiceWarDeployment deployment = deployment();

        try {
            deployment.start();
            fail("the dispatcher's alias is taken");
        } catch (NamespaceException expected) {
        }
        assertFalse(deployment.isActive());
        // Nothing may stay registered, whatever was registered before the failure.
        assertEquals(Collections.emptySet(), registered);
    }

    /** A deployment at "/app" of a bundle holding two style sheets, over an HttpService that keeps its aliases. */
    private HttpServiceWarDeployment deployment() throws Exception {
        // Aliases are expected to be the context path plus the entry path, as with "/app/b.css" in
        // the first test.
        final URL[] entries = { new URL("file", null, "/a.css"), new URL("file", null, "/b.css"),
                new URL("file", null, "/WEB-INF/web.xml") };
        MockBundle bundle = new MockBundle() {
            // Every findEntries query returns all three entries, whatever path or pattern is asked
            // for.
            public Enumeration findEntries(String path, String filePattern, boolean recurse) {
                return Collections.enumeration(Arrays.asList(entries));
            }
        };
        MockBundleContext extenderContext = new MockBundleContext() {
            // Each lookup yields a new RecordingHttpService, but they all share the test's two
            // sets, so register and unregister agree across instances.
            public Object getService(ServiceReference reference) {
                return new RecordingHttpService();
            }
        };
        return new HttpServiceWarDeployment(bundle, "/app", new ResourceFindingHttpContext(bundle), extenderContext);
    }

    private class RecordingHttpService implements HttpService {

        public void registerServlet(String alias, Servlet servlet, Dictionary initparams, HttpContext context)
                throws NamespaceException {
            register(alias);
        }

        public void registerResources(String alias, String name, HttpContext context) throws NamespaceException {
            register(alias);
        }

        private void register(String alias) throws NamespaceException {
            // A taken alias fails before it is added. An alias that is already registered also
            // fails, because Set.add returns false.
            if (taken.contains(alias) || !registered.add(alias)) {
                throw new NamespaceException(alias + " is already registered");
            }
        }

        public void unregister(String alias) {
            // Unregistering an alias that is not in registered fails, so an undeploy that touches
            // a failed or foreign alias shows up as an exception.
            if (!registered.remove(alias)) {
                throw new IllegalArgumentException(alias + " is not registered by this bundle");
            }
        }

        public HttpContext createDefaultHttpContext() {
            return null;
        }
    }

}
