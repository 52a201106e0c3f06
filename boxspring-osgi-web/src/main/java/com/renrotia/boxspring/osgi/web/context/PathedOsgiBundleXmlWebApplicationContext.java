/*
 * Web application context for an OSGi bundle that takes its root resources from config locations,
 * resolved when they are set, and its XML file names from init parameters or the servlet
 * namespace. A servlet config, when given, fills in the servlet context, the namespace and the
 * file names. The servlet context in turn supplies the bundle context unless one is already set.
 * After refresh a theme source is built and getTheme delegates to it, and the namespace is
 * published as a service property.
 */
package com.renrotia.boxspring.osgi.web.context;

import com.renrotia.boxspring.osgi.context.AbstractPathedOsgiBundleXmlApplicationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.osgi.framework.BundleContext;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.osgi.context.ConfigurableOsgiBundleApplicationContext;
import org.springframework.osgi.io.OsgiBundleResource;
import org.springframework.osgi.web.context.support.OsgiBundleXmlWebApplicationContext;
import org.springframework.ui.context.Theme;
import org.springframework.ui.context.ThemeSource;
import org.springframework.ui.context.support.UiApplicationContextUtils;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.util.SystemPropertyUtils;
import org.springframework.web.context.ConfigurableWebApplicationContext;

/**
 * This is a placeholder resolving OsgiBundleXmlWebApplicationContext.
 * 
 * @see org.springframework.osgi.web.context.support.OsgiBundleXmlWebApplicationContext
 */
public class PathedOsgiBundleXmlWebApplicationContext extends AbstractPathedOsgiBundleXmlApplicationContext implements ConfigurableWebApplicationContext,
        ThemeSource {

    /**
     * Default root for the config resources.
     */
    public static final String DEFAULT_RESOURCE_ROOT = "/WEB-INF/";

    /**
     * Default config file names for the root context.
     */
    public static final String[] DEFAULT_FILE_NAMES = { "applicationContext.xml", "osgi-context.xml" };

    /**
     * Service property that contains the servlet namespace.
     */
    private static final String APPLICATION_CONTEXT_SERVICE_NAMESPACE_PROPERTY = "org.springframework.web.context.namespace";

    /**
     * Default suffix for XML-based servlet namespace context definitions:
     * "-servlet".
     */
    private static final String DEFAULT_NAMESPACE_SUFFIX = "-servlet";

    /**
     * Null for a root context; when set it drives the display name, the default file name and the
     * published service property.
     */
    private String namespace;
    private ServletConfig servletConfig;
    private ServletContext servletContext;
    /**
     * Filled by setConfigLocations; null means fall back to the bundle's /WEB-INF/ root, while an
     * empty array does not fall back.
     */
    private Resource[] rootResources;
    /**
     * Null means use getDefaultFileNames; filled from the contextConfigFileNames init parameter of
     * the servlet config or servlet context.
     */
    private String[] fileNames;
    /**
     * Built in onRefresh, so getTheme has a source to delegate to only after a refresh.
     */
    private ThemeSource themeSource;

    /**
     * Creates a new <code>PathedOsgiBundleXmlWebApplicationContext</code> instance.
     */
    public PathedOsgiBundleXmlWebApplicationContext() {
        setDisplayName("Root PathedOsgiWebApplicationContext");
    }

    public String getNamespace() {
        return namespace;
    }

    public ServletConfig getServletConfig() {
        return servletConfig;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * {@inheritDoc}
     */
    public Theme getTheme(final String themeName) {
        return themeSource.getTheme(themeName);
    }

    public void setConfigLocation(final String location) {
        // Splits on the standard delimiters (comma, semicolon, whitespace) and drops empty tokens,
        // so "/WEB-INF/, /WEB-INF/classes/" yields two locations.
        setConfigLocations(StringUtils.tokenizeToStringArray(location, ConfigurableWebApplicationContext.CONFIG_LOCATION_DELIMITERS));
    }

    public void setConfigLocations(final String[] locations) {
        // Each location may expand to several resources or to none, and the results are
        // concatenated in location order; a null array clears the list so getRootResources returns
        // the default root.
        if (locations != null) {
            // A null element fails with IllegalArgumentException before any location is resolved.
            Assert.noNullElements(locations, "Config locations must not be null");
            List<Resource> resources = new ArrayList<Resource>();
            for (int i = 0; i < locations.length; i++) {
                Resource[] resourcesToAdd = resolveResources(locations[i]);
                resources.addAll(Arrays.asList(resourcesToAdd));
            }
            this.rootResources = resources.toArray(new Resource[0]);
        } else {
            this.rootResources = null;
        }
    }

    /**
     * Sets the namespace for this context in its parent context.
     * Default is "(servlet-name)-servlet".
     * 
     * @see org.springframework.web.context.support.XmlWebApplicationContext
     * @see #setParent
     */
    public void setNamespace(final String namespace) {
        this.namespace = namespace;
        // A null namespace leaves the current display name unchanged.
        if (this.namespace != null) {
            setDisplayName("WebApplicationContext for namespace '" + this.namespace + "'");
        }
    }

    public void setServletConfig(final ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
        if (this.servletConfig != null) {
            // An already set servlet context is kept; otherwise the config's own context is
            // adopted, which also looks up the bundle context and that context's file-name
            // parameter.
            if (servletContext == null) {
                setServletContext(servletConfig.getServletContext());
            }

            if (getNamespace() == null) {
                // Example: servlet name "dispatcher" gives namespace "dispatcher-servlet", and
                // hence the default file "dispatcher-servlet.xml".
                setNamespace(this.servletConfig.getServletName() + DEFAULT_NAMESPACE_SUFFIX);
            }

            // Runs after setServletContext, so the servlet-level parameter, or its absence as
            // null, replaces any file names the servlet context stored.
            String fileNameParam = servletConfig.getInitParameter("contextConfigFileNames");
            if (fileNameParam != null) {
                fileNames = StringUtils.tokenizeToStringArray(fileNameParam, ConfigurableWebApplicationContext.CONFIG_LOCATION_DELIMITERS);
            } else {
                fileNames = null; // use default
            }
        }
    }

    public void setServletContext(final ServletContext servletContext) {
        this.servletContext = servletContext;

        // An existing bundle context is never replaced. The servlet-context attribute is tried
        // first and then the parent's bundle context, so an OSGi parent wins when both exist; the
        // parent must be set before this call to count.
        if (getBundleContext() == null) {
            if (servletContext != null) {
                Object context = servletContext.getAttribute(OsgiBundleXmlWebApplicationContext.BUNDLE_CONTEXT_ATTRIBUTE);

                if (context != null) {
                    // An attribute value that is not a BundleContext fails with
                    // IllegalArgumentException instead of being skipped.
                    Assert.isInstanceOf(BundleContext.class, context);
                    logger.debug("Using the bundle context located in the servlet context at " + OsgiBundleXmlWebApplicationContext.BUNDLE_CONTEXT_ATTRIBUTE);
                    setBundleContext((BundleContext) context);
                }
            }

            ApplicationContext parent = getParent();

            if (parent instanceof ConfigurableOsgiBundleApplicationContext) {
                logger.debug("Using the application context parent's bundle context");
                setBundleContext(((ConfigurableOsgiBundleApplicationContext) parent).getBundleContext());
            }
        }

        // Only a present parameter overrides; a missing one leaves fileNames as it was.
        String fileNameParam = servletContext.getInitParameter("contextConfigFileNames");

        if (fileNameParam != null) {
            fileNames = StringUtils.tokenizeToStringArray(fileNameParam, ConfigurableWebApplicationContext.CONFIG_LOCATION_DELIMITERS);
        }
    }

    protected void customizeApplicationContextServiceProperties(final Map serviceProperties) {
        // Keeps the superclass properties and adds the namespace under the Spring web namespace
        // key only when one is set.
        super.customizeApplicationContextServiceProperties(serviceProperties);

        String ns = getNamespace();
        if (ns != null) {
            serviceProperties.put(APPLICATION_CONTEXT_SERVICE_NAMESPACE_PROPERTY, ns);
        }
    }

    /**
     * Return the default configuration files based on the servlet's namespace.
     * 
     * <code>&lt;namespace&gt;.xml</code> if a namespace is set, otherwise
     * the default file names.
     * 
     * @see #DEFAULT_FILE_NAMES
     */
    protected String[] getDefaultFileNames() {
        // Example: namespace "dispatcher-servlet" gives { "dispatcher-servlet.xml" }, while a
        // context with no namespace uses applicationContext.xml and osgi-context.xml.
        if (getNamespace() != null) {
            return new String[] { getNamespace() + ".xml" };
        } else {
            return DEFAULT_FILE_NAMES;
        }
    }

    /**
     * Return the config resources.
     * 
     * @see #DEFAULT_RESOURCE_ROOT
     */
    protected Resource[] getDefaultRootResources() {
        // Points at the /WEB-INF/ folder inside this context's bundle.
        return new Resource[] { new OsgiBundleResource(getBundle(), DEFAULT_RESOURCE_ROOT) };
    }

    protected String[] getFileNames() {
        return (fileNames != null ? fileNames : getDefaultFileNames());
    }

    protected Resource[] getRootResources() {
        return (rootResources != null ? rootResources : getDefaultRootResources());
    }

    protected void onRefresh() {
        super.onRefresh();
        // Runs after the superclass refresh so the bean factory can supply a themeSource bean, or
        // a default source is used otherwise.
        themeSource = UiApplicationContextUtils.initThemeSource(this);
    }

    /**
     * Attempt to resolve the supplied resource path into resources.
     * 
     * Logs and returns an empty array if the resource cannot
     * be resolved.
     * 
     * @param path The string containing the path.
     * @return An array of resources.
     */
    protected Resource[] resolveResources(final String path) {
        try {
            // Placeholders are replaced from system properties before resolution, so
            // "/WEB-INF/classes/META-INF/spring-${stage}/" with stage set to qa becomes
            // ".../spring-qa/".
            return getResources(SystemPropertyUtils.resolvePlaceholders(path));
        } catch (final IllegalArgumentException e) {
            logger.debug("Unable to resolve resources for path " + path, e);
            return new Resource[0];
        } catch (final IOException e) {
            logger.error("Unable to resolve resources for path " + path, e);
            return new Resource[0];
        }

    }

}
