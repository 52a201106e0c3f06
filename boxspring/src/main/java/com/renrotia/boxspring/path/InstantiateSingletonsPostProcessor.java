package com.renrotia.boxspring.path;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.PriorityOrdered;

/**
 * This post processor will force the instantiation of all configured singleton beans in child contexts. To disable
 * this behavior, simply define a bean named {@link #DISABLE_BEAN_NAME} in that context, and the context will not
 * pre-instantiate singletons nor pass this post processor on to its children.
 */
public class InstantiateSingletonsPostProcessor extends ChildPathedBeanFactoryPostProcessor implements PriorityOrdered {

    public static final String DISABLE_BEAN_NAME = "DisableSingletonPreInstantiation";

    @Override
    public int getOrder() {
        // Runs as a PriorityOrdered processor; lower order values run earlier.
        return 2;
    }

    @Override
    protected boolean addSelfToChild(ConfigurableListableBeanFactory childFactory) {
        // only propagate to the child while pre-instantiation is enabled there
        return singletonInstantiationEnabled(childFactory);
    }

    @Override
    protected Object postProcessChildBeanFactory(PathedBeanFactory beanFactory, String beanName) {
        // The disable bean is checked by definition only, so it is never instantiated and any bean
        // type will do.
        if (singletonInstantiationEnabled(beanFactory)) {
            if (beanFactory instanceof ConfigurableListableBeanFactory) {
                ((ConfigurableListableBeanFactory) beanFactory).preInstantiateSingletons();
            }
        }
        return beanFactory;
    }

    private boolean singletonInstantiationEnabled(ListableBeanFactory beanFactory) {
        // Looks only at local definitions, so a disable bean in a containing context does not turn
        // this context off.
        return !beanFactory.containsBeanDefinition(DISABLE_BEAN_NAME);
    }

}
