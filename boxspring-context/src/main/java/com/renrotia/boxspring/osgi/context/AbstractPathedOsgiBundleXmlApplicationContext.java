package com.renrotia.boxspring.osgi.context;

import com.renrotia.boxspring.jmx.ObjectNamePostfixProvidingDefaultPathedBeanFactory;
import com.renrotia.boxspring.osgi.context.internal.DelegatedEntityResolver;
import com.renrotia.boxspring.osgi.context.internal.DelegatedNamespaceHandlerResolver;
import com.renrotia.boxspring.osgi.context.internal.TrackingUtil;
import com.renrotia.boxspring.path.ApplicationContextAwareChildPostProcessor;
import com.renrotia.boxspring.path.BeanDefinitionReaderFactory;
import com.renrotia.boxspring.path.InstantiateSingletonsPostProcessor;
import com.renrotia.boxspring.path.PathedBeanFactory;
import com.renrotia.boxspring.path.PostProcessorRegistrationPostProcessor;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.osgi.framework.BundleContext;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReader;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.DefaultNamespaceHandlerResolver;
import org.springframework.beans.factory.xml.DelegatingEntityResolver;
import org.springframework.beans.factory.xml.NamespaceHandlerResolver;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.osgi.util.OsgiStringUtils;
import org.springframework.util.Assert;
import org.xml.sax.EntityResolver;

/**
 * Commonality for concrete, and testable, application context implementations for providing access to resources in an
 * OSGi bundle. This class uses a {@link PathedBeanFactory} implementation instead of a plain
 * {@link DefaultListableBeanFactory}. In practice its implementations such as
 * {@link ResourcePathedOsgiBundleXmlApplicationContext} are what most interest us here.
 */
public abstract class AbstractPathedOsgiBundleXmlApplicationContext extends Spring3CompatibleAbstractDelegatedExecutionApplicationContext {

    /**
     * See class documentation
     */
    public AbstractPathedOsgiBundleXmlApplicationContext() {
    }

    /**
     * See class documentation
     */
    public AbstractPathedOsgiBundleXmlApplicationContext(ApplicationContext parent) {
        super(parent);
    }

    /**
     * Returns the URIs of the root resources, falling back to their string form when no URI is available.
     */
    @Override
    public String[] getConfigLocations() {
        // Yields one entry per root resource, in the same order. A resource whose URI cannot be
        // resolved still gets an entry (its toString()), so the array always matches the root
        // resources in length.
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

    /**
     * Not supported; locations come from the root resources.
     */
    @Override
    public void setConfigLocations(String[] configLocations) {
        // Always throws. Locations are derived from getRootResources(), so there is nothing to
        // set.
        throw new UnsupportedOperationException("BoxSpring OSGi Context don't support setConfigLocations()");
    }

    /**
     * Creates the XML reader handed out by {@link #createBeanDefinitionReaderFactory()}.
     */
    protected BeanDefinitionReader createBeanDefinitionReader(final BeanDefinitionRegistry beanFactory) {
        // Writes definitions into the registry it is given, which need not be this context's own
        // factory. A new reader is built on every call.
        final XmlBeanDefinitionReader beanDefinitionReader = new XmlBeanDefinitionReader(beanFactory);

        // establish context as the main resource loader
        beanDefinitionReader.setResourceLoader(this);

        // create namespace handler resolver and add entity resolution to URL resolver
        final Object[] resolvers = new Object[2];

        // construct the namespace and entity resolvers in a privileged block
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                // The anonymous class cannot assign locals, so results go into the array: slot 0
                // holds the namespace resolver, slot 1 the entity resolver. Both need a non-null
                // bundle context.
                resolvers[0] = createNamespaceHandlerResolver(getBundleContext(), getClassLoader());
                // create entity resolver for working with DTDs/Schemas
                resolvers[1] = createEntityResolver(getBundleContext(), getClassLoader());
                return null;
            }
        });

        // run() has already returned here, so both slots are filled; the casts depend on the slot
        // order above.
        beanDefinitionReader.setNamespaceHandlerResolver((NamespaceHandlerResolver) resolvers[0]);
        beanDefinitionReader.setEntityResolver((EntityResolver) resolvers[1]);
        // Called last, after the resource loader and both resolvers are set, so an override sees
        // them and can replace them.
        initBeanDefinitionReader(beanDefinitionReader);
        return beanDefinitionReader;
    }

    /**
     * Returns a factory producing a customized {@link XmlBeanDefinitionReader}
     */
    protected BeanDefinitionReaderFactory createBeanDefinitionReaderFactory() {
        return new BeanDefinitionReaderFactory() {
            @Override
            public BeanDefinitionReader createReader(BeanDefinitionRegistry beanFactory) {
                // Each call repeats the privileged resolver lookup, since
                // createBeanDefinitionReader builds everything anew.
                return createBeanDefinitionReader(beanFactory);
            }
        };
    }

    /**
     * See class documentation
     */
    @Override
    protected DefaultListableBeanFactory createBeanFactory() {
        // Root resources and file names are read once, here, so a subclass must be able to return
        // them by the time the bean factory is created.
        return new ObjectNamePostfixProvidingDefaultPathedBeanFactory(createObjectNamePostfix(), getRootResources(),
                getFileNames(), createBeanDefinitionReaderFactory(), null, getInternalParentBeanFactory());
    }

    /**
     * @return Bundle symbolic name and version string joined with a dot separator, e.g. "my.bundle.1.0.0"
     */
    private String createObjectNamePostfix() {
        // The header value is concatenated as is. For symbolic name "my.bundle" and version
        // "1.0.0" the result is "my.bundle.1.0.0"; with no Bundle-Version header it becomes
        // "my.bundle.null".
        final String version = (String) getBundle().getHeaders().get("Bundle-Version");
        return getBundle().getSymbolicName() + '.' + version;
    }

    @Override
    protected void customizeBeanFactory(DefaultListableBeanFactory beanFactory) {
        // Make children aware of this application context
        beanFactory.addBeanPostProcessor(new ApplicationContextAwareChildPostProcessor(this));

        // Make children aware of the bundle context
        beanFactory.addBeanPostProcessor(new BundleContextAwareChildPostProcessor(getBundleContext()));

        // process any registered bean post processors before driving singleton initialization
        beanFactory.addBeanPostProcessor(new PostProcessorRegistrationPostProcessor());

        // Registered as a bean definition, not as an instance, so the factory itself creates it.
        // The fixed name is shared with the loaded files, which are read after this point.
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
        builder.getRawBeanDefinition().setBeanClass(InstantiateSingletonsPostProcessor.class);
        beanFactory.registerBeanDefinition("InstantiateSingletonsPostProcessor#0", builder.getBeanDefinition());
    }

    /**
     * @return Bean definition file names to retrieve from each root resource
     */
    protected abstract String[] getFileNames();

    /**
     * @return Resources in which to retrieve the configured file names
     */
    protected abstract Resource[] getRootResources();

    /**
     * Base configuration of a {@link XmlBeanDefinitionReader} after construction and before being passed to a
     * {@link PathedBeanFactory} for loading bean definitions adding special handling.
     */
    protected void initBeanDefinitionReader(XmlBeanDefinitionReader beanDefinitionReader) {
        // do nothing, subclasses can override
    }

    /**
     * Loads bean definitions through the {@link PathedBeanFactory}, which reads them across multiple resources.
     */
    @Override
    protected void loadBeanDefinitions(DefaultListableBeanFactory beanFactory) throws IOException, BeansException {
        // beanFactory will always be an instance of PathedBeanFactory since
        // we override createBeanFactory()
        ((PathedBeanFactory) beanFactory).loadBeanDefinitions();
    }

    /**
     * Creates an entity resolver consulting the bundle's local resolver first, then the OSGi service resolver.
     */
    private EntityResolver createEntityResolver(BundleContext bundleContext, ClassLoader bundleClassLoader) {
        // Assert throws IllegalArgumentException for a null context.
        Assert.notNull(bundleContext, "bundleContext is required");
        EntityResolver localEntityResolver = new DelegatingEntityResolver(bundleClassLoader);
        // The local resolver is the fallback, so without a service both delegate entries may be
        // the same resolver.
        EntityResolver osgiServiceEntityResolver = lookupEntityResolver(bundleContext, localEntityResolver);
        DelegatedEntityResolver delegate = new DelegatedEntityResolver();
        // Order matters: the bundle's own resolver is registered before the service one.
        delegate.addEntityResolver(localEntityResolver, "LocalEntityResolver for bundle "
                + OsgiStringUtils.nullSafeNameAndSymName(bundleContext.getBundle()));
        delegate.addEntityResolver(osgiServiceEntityResolver, "OSGi Service resolver");
        return delegate;
    }

    /**
     * Creates a namespace handler resolver consulting the bundle's local resolver first, then the OSGi service
     * resolver.
     */
    private NamespaceHandlerResolver createNamespaceHandlerResolver(BundleContext bundleContext,
            ClassLoader bundleClassLoader) {
        Assert.notNull(bundleContext, "bundleContext is required");
        NamespaceHandlerResolver localNamespaceResolver = new DefaultNamespaceHandlerResolver(bundleClassLoader);
        NamespaceHandlerResolver osgiServiceNamespaceResolver = lookupNamespaceHandlerResolver(bundleContext,
                localNamespaceResolver);
        DelegatedNamespaceHandlerResolver delegate = new DelegatedNamespaceHandlerResolver();
        // Local resolver goes first, so handlers found on the bundle class loader take precedence.
        delegate.addNamespaceHandler(localNamespaceResolver, "LocalNamespaceResolver for bundle "
                + OsgiStringUtils.nullSafeNameAndSymName(bundleContext.getBundle()));

        delegate.addNamespaceHandler(osgiServiceNamespaceResolver, "OSGi Service resolver");
        return delegate;
    }

    /**
     * Looks up an {@link EntityResolver} OSGi service, using the fallback object when none is available.
     */
    private EntityResolver lookupEntityResolver(BundleContext bundleContext, Object fallbackObject) {
        return (EntityResolver) TrackingUtil.getService(new Class[] { EntityResolver.class }, null,
                EntityResolver.class.getClassLoader(), bundleContext, fallbackObject);
    }

    /**
     * Looks up a {@link NamespaceHandlerResolver} OSGi service, using the fallback object when none is available.
     */
    private NamespaceHandlerResolver lookupNamespaceHandlerResolver(BundleContext bundleContext, Object fallbackObject) {
        return (NamespaceHandlerResolver) TrackingUtil.getService(new Class[] { NamespaceHandlerResolver.class }, null,
                NamespaceHandlerResolver.class.getClassLoader(), bundleContext, fallbackObject);
    }
}
