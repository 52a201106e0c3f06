package com.renrotia.boxspring.path;

import com.renrotia.boxspring.util.SubstringUtils;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyEditorRegistrar;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.TypeConverter;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.SmartFactoryBean;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.beans.factory.config.DependencyDescriptor;
import org.springframework.beans.factory.support.AbstractBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReader;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.core.MethodParameter;
import org.springframework.core.io.Resource;

/**
 * A form of Spring {@link BeanFactory} that can handle path-addressing of beans using delimited names. Typical bean
 * path names would be something like:
 * <ul>
 * <li>myBean/childBean</li>
 * <li>myBean/subContext1/anotherBean/finalChild</li>
 * <li>/topLevelBean</li>
 * <li>/emptySubContext/</li> (AKA the context's root bean)
 * </ul>
 * Note that these are really just a file-path-lite style of naming, as opposed to a true hierarchical system. Because
 * they are paths, ".." and "." are meaningful bean names within them, so it each root from a "real" parent context to
 * sub-contexts involves creating a new {@link DefaultPathedBeanFactory} bean with the same identifier as the parent in
 * the delimited path, and this new bean factory will create nested contexts as required to address children.
 */

public class DefaultPathedBeanFactory extends DefaultListableBeanFactory implements ResourceBasedPathedBeanFactory,
        InitializingBean, DisposableBean {

    /**
     * Created in the constructor from beanDefinitionReaderFactory, so a null factory fails
     * construction with a NullPointerException.
     */
    private BeanDefinitionReader beanDefinitionReader;

    private BeanDefinitionReaderFactory beanDefinitionReaderFactory;

    private String beanName;

    /**
     * Null marks this factory as a path root: absolute paths are then resolved locally, and ".."
     * as a first segment throws.
     */
    private PathedBeanFactory containingBeanFactory;

    private String[] fileNames;

    /**
     * Created per instance before any constructor body runs, so the PathAwarePostProcessor
     * registered in the constructor gets a non-null manager.
     */
    private PathManager pathManager = new DefaultPathManager();

    private Resource[] rootResources;

    public DefaultPathedBeanFactory(Resource rootResource, String fileName,
            BeanDefinitionReaderFactory beanDefinitionReaderFactory) {
        this(rootResource, fileName, beanDefinitionReaderFactory, null);
    }

    public DefaultPathedBeanFactory(Resource rootResource, String fileName,
            BeanDefinitionReaderFactory beanDefinitionReaderFactory, PathedBeanFactory containingBeanFactory) {
        this(rootResource, fileName, beanDefinitionReaderFactory, containingBeanFactory, null);
    }

    public DefaultPathedBeanFactory(Resource rootResource, String fileName,
            BeanDefinitionReaderFactory beanDefinitionReaderFactory, PathedBeanFactory containingBeanFactory,
            BeanFactory parentBeanFactory) {
        this(new Resource[] { rootResource }, new String[] { fileName }, beanDefinitionReaderFactory,
                containingBeanFactory, parentBeanFactory);
    }

    public DefaultPathedBeanFactory(Resource[] rootResourcess, String[] fileNames,
            BeanDefinitionReaderFactory beanDefinitionReaderFactory) {
        this(rootResourcess, fileNames, beanDefinitionReaderFactory, null, null);
    }

    /**
     * Every other constructor ends here. The reader is created before the containing factory is
     * stored, and configuration is copied only after the field is set, because copyConfiguration
     * reads it.
     */
    public DefaultPathedBeanFactory(Resource[] rootResources, String[] fileNames,
            BeanDefinitionReaderFactory beanDefinitionReaderFactory, PathedBeanFactory containingBeanFactory,
            BeanFactory parentBeanFactory) {
        super(parentBeanFactory);
        this.rootResources = rootResources;
        this.fileNames = fileNames;
        this.beanDefinitionReaderFactory = beanDefinitionReaderFactory;
        this.beanDefinitionReader = beanDefinitionReaderFactory.createReader(this);
        this.containingBeanFactory = containingBeanFactory;
        // Scopes, class loader and editors must be copied before any bean of this factory is
        // created, or children would convert values differently from their container.
        copyConfiguration();
        addBeanPostProcessor(new PathAwarePostProcessor(this, pathManager));
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Definitions are read only here, not in the constructor, so a child factory created as a
        // bean loads its files during its own initialization.
        loadBeanDefinitions();
    }

    @Override
    public boolean containsBean(String name) {
        // Path-shaped names go through doWithPath; plain names keep the inherited lookup.
        if (pathManager.isPath(name)) {
            Path path = pathManager.parsePath(name);
            return containsBean(path);
        } else {
            return super.containsBean(name);
        }
    }

    @Override
    public void destroy() throws Exception {
        // Singletons in child factories registered as beans are destroyed with them, as child
        // factories are singletons of this one.
        destroySingletons();
    }

    @Override
    public Object getBean(String name) throws BeansException {
        return getBean(name, (Class) null, (Object[]) null);
    }

    @Override
    public <T> T getBean(String name, Class<T> requiredType) throws BeansException {
        return getBean(name, requiredType, (Object[]) null);
    }

    @Override
    public Object getBean(String name, Object... args) throws BeansException {
        return getBean(name, (Class) null, args);
    }

    @Override
    public <T> T getBean(String name, Class<T> requiredType, Object... args) throws BeansException {
        if (pathManager.isPath(name)) {
            Path path = pathManager.parsePath(name);
            return getBean(path, requiredType, args);
        } else {
            // A bare "." names this factory itself, whatever type was asked for; the unchecked
            // cast means a wrong requiredType fails only at the caller.
            if (name.equals(".")) {
                return (T) this;
            } else {
                return super.getBean(name, requiredType, args);
            }
        }
    }

    @Override
    public BeanDefinition getBeanDefinition(String name) {
        if (pathManager.isPath(name)) {
            Path path = pathManager.parsePath(name);
            return getBeanDefinition(path);
        } else {
            return super.getBeanDefinition(name);
        }
    }

    @Override
    public String getBeanName() {
        return beanName;
    }

    public PathedBeanFactory getContainingBeanFactory() {
        return containingBeanFactory;
    }

    public String[] getFileNames() {
        return fileNames;
    }

    public Resource[] getRootResources() {
        return rootResources;
    }

    @Override
    public boolean isPathRootBeanFactory() {
        // True only when no containing factory was given; a parent bean factory does not count.
        return containingBeanFactory == null;
    }

    /**
     * Traverses the configured root resources, and for each of those, loads the bean definitions of every configured
     * file name relative to it. Missing files are logged and skipped.
     *
     * @throws IOException
     */
    @Override
    public void loadBeanDefinitions() throws IOException {
        // Order is every file under the first root, then every file under the next, so later
        // definitions with the same name override earlier ones. Empty arrays load nothing.
        for (Resource rootResource : rootResources) {
            for (String fileName : fileNames) {
                try {
                    Resource resource = rootResource.createRelative(fileName);
                    beanDefinitionReader.loadBeanDefinitions(resource);
                } catch (BeanDefinitionStoreException e) {
                    // A missing file is expected for optional roots and logged at debug; any other
                    // store failure is logged as a warning and loading goes on with the next file.
                    if (e.getCause() != null && e.getCause() instanceof FileNotFoundException) {
                        logger.debug("Can't find file to load bean defintions named " + fileName + " under "
                                + rootResource.toString());
                    } else {
                        logger.warn("Unable to load bean defintions from " + fileName + " under "
                                + rootResource.toString() + " due to " + e.getClass().getName() + " : "
                                + e.getMessage());
                    }

                }
            }
        }
    }

    /**
     * Ensure that all non-lazy singleton beans are actually instantiated, beyond or instead of what
     * {@link AbstractAutowireCapableBeanFactory} normally instantiates on registration as possible dependencies of
     * other beans.
     */
    @Override
    public void preInstantiateSingletons() {
        if (logger.isInfoEnabled()) {
            logger.info("Pre-instantiating singletons in " + this);
        }

        // Iterate over a copy to allow for init methods which in turn register new bean definitions.
        String[] beanDefinitionNames = getBeanDefinitionNames();
        // The array is taken before the loop, so definitions registered while creating beans here
        // are not instantiated in this pass.
        for (int i = 0; i < beanDefinitionNames.length; i++) {
            String beanName = beanDefinitionNames[i];
            RootBeanDefinition bd = getMergedLocalBeanDefinition(beanName);
            if (!bd.isAbstract() && bd.isSingleton() && !bd.isLazyInit()) {
                if (isFactoryBean(beanName)) {
                    // A factory bean is fetched by its prefixed name; its product is created
                    // eagerly only when it is a SmartFactoryBean asking for eager init.
                    final FactoryBean factory = (FactoryBean) getBean(FACTORY_BEAN_PREFIX + beanName);
                    if (factory instanceof SmartFactoryBean && ((SmartFactoryBean) factory).isEagerInit()) {
                        getBean(beanName);
                    }
                } else {
                    getBean(beanName);
                }
            }
        }
    }

    @Override
    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    @Override
    protected void applyPropertyValues(String beanName, BeanDefinition mbd, BeanWrapper bw, PropertyValues pvs) {
        // apply the values through a lenient wrapper around the given bean wrapper
        LaxBeanWrapperImpl beanWrapper = new LaxBeanWrapperImpl(bw);
        // The access control context is passed on only when a security manager is present, as the
        // inherited property application does.
        if (System.getSecurityManager() != null) {
            beanWrapper.setSecurityContext(getAccessControlContext());
        }
        super.applyPropertyValues(beanName, mbd, beanWrapper, pvs);
    }

    /**
     * Same check as {@link AbstractBeanFactory#containsBean(String)} but the execution is relative to a path
     */
    protected boolean containsBean(Path path) {
        return doWithPath(path, new BeanFactoryOperation<Boolean>() {
            @Override
            public Boolean getFromFactory(BeanFactory beanFactory, String beanName) {
                return beanFactory.containsBean(beanName);
            }

            @Override
            public Boolean getFromSuper(String beanName) {
                return DefaultPathedBeanFactory.super.containsBean(beanName);
            }
        });
    }

    @Override
    protected Object createBean(String beanName, RootBeanDefinition mbd, Object[] args) throws BeanCreationException {
        return super.createBean(beanName, mbd, args);
    }

    /**
     * If the provided path is absolute and this factory has a containing factory, invoke
     * {@link BeanFactoryOperation#getFromFactory(BeanFactory, String)} on the containing factory. If the full path is
     * defined locally, or the path has only one segment, call {@link BeanFactoryOperation#getFromSuper(String)}.
     * Otherwise, traverse up to the containing factory or down to a (possibly newly created) child factory and invoke
     * {@link BeanFactoryOperation#getFromFactory(BeanFactory, String)} on that (which will traverse down any further
     * paths if needed).
     *
     * @param path
     * @param op
     * @return the result of the operation
     */
    protected <T> T doWithPath(Path path, BeanFactoryOperation<T> op) {
        // An absolute path from a child is handed whole to the containing factory, so "/x" always
        // resolves from the path root downward.
        if (path.isAbsolute() && containingBeanFactory != null) {
            // CASE 1: absolute path, delegate directly to containing factory
            return op.getFromFactory(containingBeanFactory, path.getOriginalName());
        } else {
            // A bean registered under the full delimited name wins over path traversal, so "a/b"
            // can be defined directly without a child context.
            if (containsBeanDefinition(path.getOriginalName())) {
                // CASE 2: defined path in current context
                return op.getFromSuper(path.getOriginalName());
            } else {
                // examine first part of path
                String localPart = path.getLocalPart();

                /** handle deeper path - go down to child context (if), then invoke and return */
                if (path.hasChildPart()) {
                    String childPart = path.getChildPart();
                    PathedBeanFactory childFactory = null;
                    // the first segment is a traversal up a containing context
                    if (localPart.equals("..")) {
                        // ".." has nowhere to go above the path root.
                        if (containingBeanFactory == null) {
                            throw new RuntimeException("bad bean path reference: " + path.getOriginalName());
                        } else {
                            return op.getFromFactory(containingBeanFactory, childPart);
                        }
                        // the first segment names a child context
                    } else {
                        // synchronized because we don't want to accidentally have
                        // two paths starting with the same root instantiate a child factory twice
                        synchronized (getSingletonMutex()) {
                            if (containsBeanDefinition(localPart)) {
                                // There's a defined bean in the current context
                                // the end of this path should be resolved in a child context
                                childFactory = getBean(localPart, PathedBeanFactory.class);
                            } else {
                                // dynamic creation, e.g. '/foo/bar' with no '/foo' registered
                                childFactory = createChildBeanFactory(path);
                            }
                        }
                        // A trailing delimiter such as "foo/" leaves an empty child part and
                        // returns the child factory itself from this factory, not a bean inside
                        // it.
                        if (childPart.equals("")) {
                            // empty string for a trailing part means the child context itself
                            return op.getFromFactory(this, localPart);
                        } else {
                            // invoke operation on child factory
                            return op.getFromFactory(childFactory, childPart);
                        }
                    }
                } else {
                    // CASE 3: single-segment path, delegate to our own context
                    return op.getFromSuper(localPart);
                }
            }
        }
    }

    @Override
    protected Object evaluateBeanDefinitionString(String value, BeanDefinition beanDefinition) {
        return super.evaluateBeanDefinitionString(value, beanDefinition);
    }

    @Override
    protected Map<String, Object> findAutowireCandidates(String beanName, Class requiredType,
            DependencyDescriptor descriptor) {
        Map<String, Object> candidates = super.findAutowireCandidates(beanName, requiredType, descriptor);
        // Only when the normal type lookup found nothing is a path built from the class name
        // tried, e.g. com.a.FooService becomes "/com/a/FooService", then "/com/a/fooService".
        // Lookup failures are swallowed so the caller sees empty candidates as before.
        if (candidates.isEmpty()) {
            // fall back to looking by class
            String candidatePath = "/" + requiredType.getName().replace(".", "/");
            try {
                Object bean = getBean(candidatePath);
                candidates = Collections.singletonMap(candidatePath, bean);
            } catch (BeansException ex) {
                // try again
            }
            if (candidates.isEmpty()) {
                // also consider a variant with first char lower-cased as is used commonly for bean IDs
                String localPart = SubstringUtils.substringAfterLast(candidatePath, "/");
                // Assumes a non-empty simple name; substring(0, 1) on an empty string would throw.
                localPart = localPart.substring(0, 1).toLowerCase() + localPart.substring(1);
                candidatePath = SubstringUtils.substringBeforeLast(candidatePath, "/") + "/" + localPart;
                try {
                    Object bean = getBean(candidatePath);
                    candidates = Collections.singletonMap(candidatePath, bean);
                } catch (BeansException ex) {
                    // ignore if still not found
                }
            }
        }
        return candidates;
    }

    protected <T> T getBean(final Path path, final Class<T> requiredType, final Object[] args) {
        return doWithPath(path, new BeanFactoryOperation<T>() {
            @Override
            public T getFromFactory(BeanFactory beanFactory, String beanName) {
                return ((PathedBeanFactory) beanFactory).getBean(beanName, requiredType, args);
            }

            @Override
            public T getFromSuper(String beanName) {
                return DefaultPathedBeanFactory.super.getBean(beanName, requiredType, args);
            }
        });
    }

    protected BeanDefinition getBeanDefinition(final Path path) {
        return doWithPath(path, new BeanFactoryOperation<BeanDefinition>() {
            @Override
            public BeanDefinition getFromFactory(BeanFactory beanFactory, String beanName) {
                return ((PathedBeanFactory) beanFactory).getBeanDefinition(beanName);
            }

            @Override
            public BeanDefinition getFromSuper(String beanName) {
                return DefaultPathedBeanFactory.super.getBeanDefinition(beanName);
            }
        });
    }

    @Override
    protected RootBeanDefinition getMergedBeanDefinition(String beanName, BeanDefinition bd, BeanDefinition containingBd)
            throws BeanDefinitionStoreException {
        return super.getMergedBeanDefinition(beanName, bd, containingBd);
    }

    @Override
    protected Object getObjectFromFactoryBean(FactoryBean factory, String beanName, boolean shouldPostProcess) {
        return super.getObjectFromFactoryBean(factory, beanName, shouldPostProcess);
    }

    /**
     * Converts the given value to the type of the named property, using the property's write method as the target.
     */
    private Object convertForProperty(Object value, String propertyName, BeanWrapper bw, TypeConverter converter) {
        // A BeanWrapperImpl converts using its own property metadata; other converters are given
        // the type and first parameter of the setter.
        if (converter instanceof BeanWrapperImpl) {
            return ((BeanWrapperImpl) converter).convertForProperty(value, propertyName);
        } else {
            PropertyDescriptor pd = bw.getPropertyDescriptor(propertyName);
            return converter.convertIfNecessary(value, pd.getPropertyType(), new MethodParameter(pd.getWriteMethod(), 0));
        }
    }

    /**
     * Copy the configured scopes, custom editors, etc. from the containing context.
     */
    private void copyConfiguration() {
        // Copying happens only from a configurable containing factory; custom editors need an
        // AbstractBeanFactory too.
        if (containingBeanFactory != null && containingBeanFactory instanceof ConfigurableBeanFactory) {
            ConfigurableBeanFactory containingConfigurableBeanFactory = (ConfigurableBeanFactory) containingBeanFactory;
            for (String scopeName : containingConfigurableBeanFactory.getRegisteredScopeNames()) {
                registerScope(scopeName, containingConfigurableBeanFactory.getRegisteredScope(scopeName));
            }
            setBeanClassLoader(containingConfigurableBeanFactory.getBeanClassLoader());
            setCacheBeanMetadata(containingConfigurableBeanFactory.isCacheBeanMetadata());

            if (containingBeanFactory instanceof AbstractBeanFactory) {
                AbstractBeanFactory otherAbstractFactory = (AbstractBeanFactory) containingBeanFactory;
                for (Class<?> key : otherAbstractFactory.getCustomEditors().keySet()) {
                    Class<? extends PropertyEditor> value = otherAbstractFactory.getCustomEditors().get(key);
                    registerCustomEditor(key, value);
                }
                for (PropertyEditorRegistrar value : otherAbstractFactory.getPropertyEditorRegistrars()) {
                    addPropertyEditorRegistrar(value);
                }
            }
        }
    }

    /**
     * The child is registered as a singleton bean named by the first segment, so later lookups on
     * that segment reach the same factory.
     */
    private PathedBeanFactory createChildBeanFactory(Path path) {
        String localPart = path.getLocalPart();
        BeanDefinitionBuilder defBuilder = BeanDefinitionBuilder
                .rootBeanDefinition(DefaultPathedBeanFactory.class);
        // override the rootresource and filenames to be path-relative to this file
        try {
            Resource[] childResources = new Resource[rootResources.length];
            for (int i = 0; i < rootResources.length; i++) {
                // If a relative resource cannot be made, creating the child fails with that cause.
                childResources[i] = path.createRelative(rootResources[i]);
            }
            defBuilder.addConstructorArgValue(childResources);
        } catch (IOException e) {
            throw new BeanCreationException(localPart, "Cannot make the child context's root resources", e);
        }
        // use our own filenames so that child files relative to the usual location are the same
        defBuilder.addConstructorArgValue(fileNames);
        defBuilder.addConstructorArgValue(beanDefinitionReaderFactory);
        defBuilder.addConstructorArgValue(this);
        // The parent of the new child is the matching child context of this factory's parent,
        // found as "segment/", so a hierarchy of parents is mirrored per segment.
        defBuilder.addConstructorArgValue(getParentBeanFactoryFromContainingFactory(localPart));

        registerBeanDefinition(localPart, defBuilder.getBeanDefinition());
        return getBean(localPart, PathedBeanFactory.class);
    }

    private PathedBeanFactory getParentBeanFactoryFromContainingFactory(String localPart) {
        // Only a pathed parent can supply a matching child; otherwise the child has no parent.
        if (getParentBeanFactory() instanceof PathedBeanFactory) {
            return ((PathedBeanFactory) getParentBeanFactory()).getBean(localPart + "/", PathedBeanFactory.class);
        }
        return null;
    }

    /**
     * getFromFactory resolves a name against another factory, possibly recursing; getFromSuper
     * resolves it in this factory's own registry without path handling.
     */
    protected static interface BeanFactoryOperation<T> {

        T getFromFactory(BeanFactory beanFactory, String beanName);

        T getFromSuper(String beanName);

    }

}
