/*
 * Keeps what the container hands it: the application context through the ApplicationContextAware
 * callback, and a TestBean injected into the field by @Autowired. The injection only happens where
 * annotation processing is enabled for the context that builds the bean.
 */
package com.renrotia.boxspring.path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Records the application context it is given and an autowired TestBean.
 */
public class ChildServicesBean implements ApplicationContextAware {

    @Autowired
    private TestBean collaborator;

    private ApplicationContext applicationContext;

    public TestBean getCollaborator() {
        return collaborator;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

}
