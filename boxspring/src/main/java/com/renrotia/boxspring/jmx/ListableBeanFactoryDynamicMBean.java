/*
 * Publishes a Spring bean factory as a read-only JMX DynamicMBean with two attributes, the bean
 * definition names and their count, plus a getBeanDefinition operation that returns a definition
 * as text. setBeanFactory both stores the factory and builds the MBeanInfo, so it has to run
 * before the MBean is registered or queried. The operation is advertised only when a
 * getBeanDefinition(String) method can be found reflectively, either on the factory or, for a
 * configurable application context, on its internal factory. invoke resolves the definition
 * through that same lookup and formats it with formatBeanDefinition.
 */
package com.renrotia.boxspring.jmx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

import org.springframework.beans.PropertyValue;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.util.ReflectionUtils;

public class ListableBeanFactoryDynamicMBean implements DynamicMBean, BeanFactoryAware {
    private static final String ATTR_NAME_BEAN_DEFINITION_COUNT = "beanDefinitionCount";
    private static final String ATTR_NAME_BEAN_DEFINITION_NAMES = "beanDefinitionNames";
    private static final String OP_NAME_GET_BEAN_DEFINITION = "getBeanDefinition";

    /**
     * Set only when setBeanFactory receives a ListableBeanFactory; attribute reads and invoke all
     * go through it.
     */
    private ListableBeanFactory beanFactory;
    private MBeanInfo mbeanInfo;

    private static String formatBeanDefinition(BeanDefinition beanDef) {
        StringBuffer formattedDef = new StringBuffer();
        String output = beanDef.toString();

        // Turning each ';' of the definition's toString into a line break puts every part of the
        // summary on its own line.
        formattedDef.append(output.replace(';', '\n'));

        ConstructorArgumentValues constValues = beanDef.getConstructorArgumentValues();

        // Constructor values are listed only when at least one exists. Indexed ones come first as
        // "index - value", then generic ones by value alone; an indexed argument 0 holding x adds
        // the line " 0 - x".
        if (constValues.getArgumentCount() > 0) {
            formattedDef.append(" Constructor Values:\n");

            Map<Integer, ConstructorArgumentValues.ValueHolder> indexedArgs = constValues.getIndexedArgumentValues();

            for (Integer index : indexedArgs.keySet()) {
                ConstructorArgumentValues.ValueHolder value = indexedArgs.get(index);

                formattedDef.append("\n ").append(index).append(" - ").append(String.valueOf(value.getValue()));
            }

            List<ConstructorArgumentValues.ValueHolder> genericArgs = constValues.getGenericArgumentValues();

            for (ConstructorArgumentValues.ValueHolder value : genericArgs) {
                formattedDef.append("\n ").append(String.valueOf(value.getValue()));
            }
        }

        PropertyValues values = beanDef.getPropertyValues();

        // Each property adds a line "name - value", so a property url set to db adds " url - db".
        if (!values.isEmpty()) {
            for (PropertyValue value : values.getPropertyValues()) {
                formattedDef.append("\n ").append(value.getName()).append(" - ").append(String.valueOf(value.getValue()));
            }
        }

        return formattedDef.toString();
    }

    /**
     * Returns null when no getBeanDefinition method can be found. Any failure during the
     * reflective call, including the factory rejecting an unknown name, is wrapped in a
     * ReflectionException.
     */
    private static BeanDefinition getBeanDefinition(ListableBeanFactory beanFactory, String beanName) throws ReflectionException {
        ObjectMethodPair objectMethodPair = getBeanDefinitionClassMethodPair(beanFactory);

        if (objectMethodPair != null) {
            try {
                return (BeanDefinition) objectMethodPair.invoke(beanName);
            } catch (Exception e) {
                throw new ReflectionException(e);
            }
        }

        return null;
    }

    // looks up getBeanDefinition(String) reflectively, falling back to the internal factory of an application context
    private static ObjectMethodPair getBeanDefinitionClassMethodPair(Object beanFactory) {
        Class beanFactoryClass = beanFactory.getClass();
        // ReflectionUtils.findMethod searches the class and its superclasses for a method of that
        // name taking one String, so the factory need not declare it through an interface.
        Method beanDefinitionMethod = ReflectionUtils.findMethod(beanFactoryClass,
                OP_NAME_GET_BEAN_DEFINITION, new Class[]{String.class});

        if (beanDefinitionMethod != null) {
            return new ObjectMethodPair(beanFactory, beanDefinitionMethod);
        } else {
            // An application context may lack the method itself, so the search is repeated on the
            // factory it wraps.
            if (beanFactory instanceof ConfigurableApplicationContext) {
                return getBeanDefinitionClassMethodPair(((ConfigurableApplicationContext) beanFactory).getBeanFactory());
            }
        }

        return null;
    }

    private static boolean supportsGetBeanDefinition(Object beanFactory) {
        return getBeanDefinitionClassMethodPair(beanFactory) != null;
    }

    public Object getAttribute(String attribute) throws AttributeNotFoundException {
        Object retval = getAttributeValue(attribute);
        // A null value means the name is not one of the two attributes, which JMX callers see as
        // AttributeNotFoundException.
        if (retval != null) {
            return retval;
        }

        throw new AttributeNotFoundException(attribute);
    }

    public AttributeList getAttributes(String[] attributes) {
        AttributeList attributeList = new AttributeList();
        for (int i = 0; i < attributes.length; i++) {
            String attributeName = attributes[i];
            Object attributeValue = getAttributeValue(attributeName);

            // Unknown names are left out of the result rather than failing the whole request.
            if (attributeValue != null) {
                attributeList.add(new Attribute(attributeName, attributeValue));
            }
        }
        return attributeList;
    }

    public MBeanInfo getMBeanInfo() {
        return mbeanInfo;
    }

    public Object invoke(String actionName, Object[] params, String[] signature) throws ReflectionException {
        if (OP_NAME_GET_BEAN_DEFINITION.equals(actionName)) {
            // params[0] carries the beanName parameter declared in the MBeanInfo; a null
            // definition yields a null result.
            BeanDefinition beanDef = getBeanDefinition(beanFactory, (String) params[0]);
            return beanDef == null ? null : formatBeanDefinition(beanDef);
        }

        return null;
    }

    public void setAttribute(Attribute attribute) {
    }

    public AttributeList setAttributes(AttributeList attributes) {
        return null;
    }

    public void setBeanFactory(BeanFactory bf) {
        if (bf instanceof ListableBeanFactory) {
            this.beanFactory = (ListableBeanFactory) bf;
        }

        // Both attributes are declared readable and not writable, with types List and Integer
        // matching what getAttributeValue returns.
        List<MBeanAttributeInfo> attrs = new ArrayList<MBeanAttributeInfo>();
        attrs.add(new MBeanAttributeInfo(ATTR_NAME_BEAN_DEFINITION_NAMES, List.class.getName(), "List of bean definition names", true, false, false));
        attrs.add(new MBeanAttributeInfo(ATTR_NAME_BEAN_DEFINITION_COUNT, Integer.class.getName(), "Count of bean definitions", true, false, false));

        List<MBeanOperationInfo> ops = new ArrayList<MBeanOperationInfo>();
        // The operation is advertised only when invoke can resolve a definition for this factory.
        if (supportsGetBeanDefinition(beanFactory)) {
            ops.add(new MBeanOperationInfo(OP_NAME_GET_BEAN_DEFINITION, "Outputs BeanDefinition Text",
                    new MBeanParameterInfo[]{new MBeanParameterInfo("beanName", String.class.getName(), "The name of the bean")},
                    String.class.getName(), MBeanOperationInfo.INFO));
        }

        // The MBean reports ApplicationContext as its class name and declares no constructors or
        // notifications.
        mbeanInfo = new MBeanInfo(ApplicationContext.class.getName(), "Spring Bean Factory",
                attrs.toArray(new MBeanAttributeInfo[0]), null,
                ops.toArray(new MBeanOperationInfo[0]), null);
    }

    private Object getAttributeValue(String attribute) {
        if (ATTR_NAME_BEAN_DEFINITION_NAMES.equals(attribute)) {
            return Arrays.asList(beanFactory.getBeanDefinitionNames());
        } else if (ATTR_NAME_BEAN_DEFINITION_COUNT.equals(attribute)) {
            // The int count is boxed to Integer, the type declared for this attribute.
            return beanFactory.getBeanDefinitionCount();
        } else {
            return null;
        }
    }

    /**
     * Binds a resolved Method to the object it must be invoked on, so the lookup result can be
     * called later with only the arguments.
     */
    private static final class ObjectMethodPair {
        private Method method;
        private Object object;

        private ObjectMethodPair(Object object, Method method) {
            this.object = object;
            this.method = method;
        }

        private Object invoke(Object... args) throws InvocationTargetException, IllegalAccessException {
            return method.invoke(object, args);
        }
    }
}
