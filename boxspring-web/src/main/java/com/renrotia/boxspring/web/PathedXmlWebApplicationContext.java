/*
 * Builds its bean factory from a set of root resources and a list of file names rather than from
 * plain config locations. setConfigLocations resolves each location into resources after
 * placeholder resolution, dropping duplicates while keeping order. createBeanFactory hands those
 * roots, the file names and the JMX name postfix init parameter to
 * ObjectNamePostfixProvidingDefaultPathedBeanFactory. When nothing is set, the roots default to
 * /WEB-INF/ and the file names to applicationContext.xml or the namespace plus .xml. The servlet
 * context must be set, directly or through the servlet config, before the bean factory is created,
 * because createBeanFactory and the default roots read it.
 */
package com.renrotia.boxspring.web;

import com.renrotia.boxspring.jmx.ObjectNamePostfixProvidingDefaultPathedBeanFactory;
import com.renrotia.boxspring.path.AbstractPathedXmlApplicationContext;
import com.renrotia.boxspring.util.GentleSystemPropertyUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.ui.context.Theme;
import org.springframework.ui.context.ThemeSource;
import org.springframework.ui.context.support.UiApplicationContextUtils;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ServletConfigAware;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestScope;
import org.springframework.web.context.request.SessionScope;
import org.springframework.web.context.support.ServletContextAwareProcessor;
import org.springframework.web.context.support.ServletContextResource;
import org.springframework.web.context.support.ServletContextResourcePatternResolver;

public class PathedXmlWebApplicationContext extends AbstractPathedXmlApplicationContext implements ConfigurableWebApplicationContext, ThemeSource {

    public static final String DEFAULT_FILE_NAME_PREFIX = "";
    public static final String DEFAULT_FILE_NAME_SUFFIX = ".xml";
    public static final String DEFAULT_FILE_NAME = "applicationContext" + DEFAULT_FILE_NAME_SUFFIX;
    public static final String FILE_NAME_PARAM = "contextConfigFileNames";
    public static final String DEFAULT_RESOURCE_ROOT = "/WEB-INF/";

    private String namespace;
    private ServletContext servletContext;
    private ServletConfig servletConfig;
    /**
     * Null means getDefaultFileNames applies; it is filled from the contextConfigFileNames init
     * parameter.
     */
    private String[] fileNames;
    /**
     * Null means getDefaultRootResources applies.
     */
    private Resource[] rootResources;
    /**
     * It is assigned in onRefresh, so getTheme needs a completed refresh first.
     */
    private ThemeSource themeSource;

    public PathedXmlWebApplicationContext() {
        setDisplayName("Root WebApplicationContext");
    }

    /**
     * Reports the resolved resources as URI strings, falling back to toString when a resource
     * cannot give a URI, so the values differ from what was passed to setConfigLocation.
     */
    public String[] getConfigLocations() {
        Resource[] resources = getRootResources();
        String[] locations = new String[resources.length];
        for (int i = 0; i < resources.length; i++) {
            try {
                locations[i] = resources[i].getURI().toString();
            } catch (IOException e) {
                locations[i] = resources[i].toString();
            }
        }
        return locations;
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

    public Theme getTheme(String themeName) {
        return themeSource.getTheme(themeName);
    }

    /**
     * The location is split on CONFIG_LOCATION_DELIMITERS, which are commas, semicolons and
     * whitespace.
     */
    public void setConfigLocation(String location) {
        setConfigLocations(StringUtils.tokenizeToStringArray(location, CONFIG_LOCATION_DELIMITERS));
    }

    public void setConfigLocations(String[] locations) {
        if (locations != null) {
            Assert.noNullElements(locations, "Config locations must not be null");
            // The LinkedHashSet drops resources reached by more than one location and keeps
            // first-seen order; a location that resolves to nothing contributes nothing. A null
            // array clears the roots so the defaults apply.
            LinkedHashSet<Resource> resources = new LinkedHashSet<Resource>();
            for (int i = 0; i < locations.length; i++) {
                Resource[] resourcesToAdd = resolveResources(locations[i]);
                resources.addAll(Arrays.asList(resourcesToAdd));
            }
            this.rootResources = resources.toArray(new Resource[0]);
        }
        else {
            this.rootResources = null;
        }
    }

    /**
     * The servlet context is read here, so setServletContext or setServletConfig must already have
     * run.
     */
    protected DefaultListableBeanFactory createBeanFactory() {
        return new ObjectNamePostfixProvidingDefaultPathedBeanFactory(
                getServletContext().getInitParameter(WebConstants.OBJECT_NAME_POSTFIX_INIT_PARAM),
                getRootResources(), getFileNames(),
                createBeanDefinitionReaderFactory(), null,
                getInternalParentBeanFactory());
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
        if (namespace != null) {
            setDisplayName("WebApplicationContext for namespace '" + namespace + "'");
        }
    }

    /**
     * The servlet context is derived from the config only when none was set. Unlike
     * setServletContext, a missing contextConfigFileNames parameter here resets fileNames to null,
     * so when this runs later the servlet's own parameter, or its absence, overrides the
     * context-wide one. The servlet config must not be null, because getInitParameter is called on
     * it.
     */
    public void setServletConfig(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
        if (servletConfig != null && servletContext == null) {
            servletContext = servletConfig.getServletContext();
        }

        String fileNameParam = servletConfig.getInitParameter(FILE_NAME_PARAM);
        if (fileNameParam != null) {
            fileNames = StringUtils.tokenizeToStringArray(fileNameParam, CONFIG_LOCATION_DELIMITERS);
        }
        else {
            fileNames = null;
        }
    }

    /**
     * Any earlier fileNames are kept when the parameter is absent.
     */
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;

        String fileNameParam = servletContext.getInitParameter(FILE_NAME_PARAM);
        if (fileNameParam != null) {
            fileNames = StringUtils.tokenizeToStringArray(fileNameParam, CONFIG_LOCATION_DELIMITERS);
        }
    }

    /**
     * For example, namespace "dispatcher" gives "dispatcher.xml", and with no namespace the result
     * is "applicationContext.xml".
     */
    protected String[] getDefaultFileNames() {
        if (getNamespace() != null) {
            return new String[] {DEFAULT_FILE_NAME_PREFIX + getNamespace() + DEFAULT_FILE_NAME_SUFFIX};
        }
        else {
            return new String[] {DEFAULT_FILE_NAME};
        }
    }

    protected Resource[] getDefaultRootResources() {
        return new Resource[] {new ServletContextResource(getServletContext(), DEFAULT_RESOURCE_ROOT)};
    }

    protected String[] getFileNames() {
        return (this.fileNames != null ? this.fileNames : getDefaultFileNames());
    }

    /**
     * Relative paths resolve against the servlet context rather than the classpath or the file
     * system.
     */
    protected Resource getResourceByPath(String path) {
        return new ServletContextResource(this.servletContext, path);
    }

    /**
     * Lets location patterns be expanded within the web application's own resources as well as the
     * classpath.
     */
    protected ResourcePatternResolver getResourcePatternResolver() {
        return new ServletContextResourcePatternResolver(this);
    }

    protected Resource[] getRootResources() {
        return (this.rootResources != null ? this.rootResources : getDefaultRootResources());
    }

    /**
     * Builds the theme source once the beans exist; getTheme delegates to it.
     */
    protected void onRefresh() {
        this.themeSource = UiApplicationContextUtils.initThemeSource(this);
    }

    /**
     * Registers request, session and global session scopes, with global session using
     * SessionScope(true). The standard processor serves beans of this factory, while the child
     * processor installs injection into child pathed bean factories. Ignoring the Aware interfaces
     * keeps autowiring from trying to fill setServletContext and setServletConfig.
     */
    protected void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
        beanFactory.registerScope(WebApplicationContext.SCOPE_REQUEST, new RequestScope());
        beanFactory.registerScope(WebApplicationContext.SCOPE_SESSION, new SessionScope(false));
        beanFactory.registerScope(WebApplicationContext.SCOPE_GLOBAL_SESSION, new SessionScope(true));

        beanFactory.addBeanPostProcessor(new ServletContextAwareProcessor(this.servletContext, this.servletConfig));
        beanFactory.addBeanPostProcessor(new ServletContextAwareChildPostProcessor(this.servletContext, this.servletConfig));
        beanFactory.ignoreDependencyInterface(ServletContextAware.class);
        beanFactory.ignoreDependencyInterface(ServletConfigAware.class);
    }

    /**
     * An IllegalArgumentException, logged at debug, or an IOException, logged at error, yields an
     * empty array, so a location that cannot be resolved is skipped instead of stopping startup.
     */
    protected Resource[] resolveResources(String path) {
        try {
            return getResources(GentleSystemPropertyUtils.resolvePlaceholders(path));
        } catch(IllegalArgumentException ex) {
            logger.debug("Unable to resolve resources for path " + path, ex);
            return new Resource[0];
        } catch (IOException ex) {
            logger.error("Unable to resolve resources for path " + path, ex);
            return new Resource[0];
        }
    }


}
