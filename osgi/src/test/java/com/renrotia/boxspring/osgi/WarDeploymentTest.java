/*
 * Before each test, the framework configuration is read from conf/config.properties and given its
 * own storage folder and HTTP port. Every jar in the bundle folder is installed first and started
 * only afterwards, so a bundle's imports can resolve against bundles installed after it. The test
 * polls the example's URLs until the deployment answers, checks two pages, a static file and the
 * deployment service, then stops the example bundle and polls until its URLs answer 404. The
 * framework is stopped after each test and waited for, up to the timeout.
 */
package com.renrotia.boxspring.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Boots the bundle set of target/felix in an embedded Felix, as the launcher does, and checks the
 * example WAR bundle deployed by the boxspring web extender plug-in onto the HttpService.
 */
public class WarDeploymentTest {

    private static final File FELIX = new File("target/felix");
    private static final String PORT = "18182";
    /**
     * Ninety seconds in milliseconds, the limit both for polling and for framework shutdown.
     */
    private static final long TIMEOUT = 90 * 1000;

    private Framework framework;

    @Before
    public void start() throws Exception {
        Properties conf = new Properties();
        InputStream in = new FileInputStream(new File(FELIX, "conf/config.properties"));
        conf.load(in);
        in.close();
        Map<String, String> config = new HashMap<String, String>();
        for (String name : conf.stringPropertyNames()) {
            config.put(name, conf.getProperty(name));
        }
        // Bundle storage goes under target.
        config.put(Constants.FRAMEWORK_STORAGE, new File("target/felix-test-cache").getAbsolutePath());
        // The HTTP service listens on this port, and open builds its URLs with the same constant.
        config.put("org.osgi.service.http.port", PORT);
        framework = new FrameworkFactory().newFramework(config);
        framework.start();

        BundleContext context = framework.getBundleContext();
        File[] jars = new File(FELIX, "bundle").listFiles();
        // listFiles gives no fixed order, so sorting makes the install order repeatable.
        Arrays.sort(jars);
        List<Bundle> bundles = new ArrayList<Bundle>();
        for (File jar : jars) {
            bundles.add(context.installBundle(jar.toURI().toString()));
        }
        for (Bundle bundle : bundles) {
            // Fragments cannot be started; they attach to their host when it resolves.
            if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
                bundle.start();
            }
        }
    }

    @After
    public void stop() throws Exception {
        framework.stop();
        framework.waitForStop(TIMEOUT);
    }

    @Test
    public void theExampleWarBundleIsDeployedOntoTheHttpServiceAndUndeployed() throws Exception {
        // Deployment happens after startup returns, so the test first waits for 200; dump supplies
        // the bundle states as the failure message.
        assertEquals(dump(), 200, waitForStatus("/example/hello.html", 200));
        assertEquals("Hello world", get("/example/hello.html").trim());
        assertEquals("Status OK", get("/example/admin/status.html").trim());
        HttpURLConnection css = open("/example/static/site.css");
        assertEquals(200, css.getResponseCode());
        // The static file must also come with its content type.
        assertEquals("text/css", css.getContentType());

        BundleContext context = framework.getBundleContext();
        // all: the test's own class path holds another copy of the WarDeployment interface
        ServiceReference[] deployments = context.getAllServiceReferences("org.springframework.osgi.web.deployer.WarDeployment",
                "(com.renrotia.boxspring.osgi.webapp.name=com.renrotia.boxspring.example)");
        // Null means no deployment service carries the example's webapp name.
        assertNotNull(deployments);

        // Stopping the example bundle alone must undeploy its web application.
        for (Bundle bundle : context.getBundles()) {
            if ("com.renrotia.boxspring.example".equals(bundle.getSymbolicName())) {
                bundle.stop();
            }
        }
        // Undeployment is not immediate either, so the test polls for 404.
        assertEquals(404, waitForStatus("/example/hello.html", 404));
        assertEquals(404, open("/example/static/site.css").getResponseCode());
    }

    /**
     * Polls every half second until the path answers the wanted status or the timeout passes, and
     * returns the last code seen. A connection failure counts as -1, so polling goes on while the
     * server is not yet listening.
     */
    private int waitForStatus(String path, int status) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        int code = -1;
        while (System.currentTimeMillis() < end) {
            try {
                code = open(path).getResponseCode();
            } catch (IOException e) {
                code = -1;
            }
            if (code == status) {
                break;
            }
            Thread.sleep(500);
        }
        return code;
    }

    private static HttpURLConnection open(String path) throws IOException {
        // The per-connection timeouts keep a single stalled request from using up the whole
        // polling time.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static String get(String path) throws IOException {
        HttpURLConnection connection = open(path);
        // Fails unless the status is 200, before any body is read.
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads to the end of the stream, then decodes the collected bytes as UTF-8.
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Lists each bundle's symbolic name and numeric state for assertion messages.
     */
    private String dump() {
        StringBuilder states = new StringBuilder("bundle states:");
        for (Bundle bundle : framework.getBundleContext().getBundles()) {
            states.append('\n').append(bundle.getSymbolicName()).append(' ').append(bundle.getState());
        }
        return states.toString();
    }

}
