/*
 * Wraps any BeanWrapper and forwards every BeanWrapper call to it unchanged, except that binding a
 * PropertyValues set on its own is made lenient: unknown and invalid properties are skipped
 * instead of failing the bind. The wrapper keeps no state beyond the delegate. Conversion
 * services, custom editors and auto-grow settings registered through it therefore live on the
 * delegate, and anyone else holding that delegate sees them. setSecurityContext is also offered,
 * and it reaches the delegate only when the delegate is a BeanWrapperImpl.
 */
package com.renrotia.boxspring.path;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.security.AccessControlContext;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.beans.InvalidPropertyException;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.TypeMismatchException;
import org.springframework.core.MethodParameter;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.TypeDescriptor;

public class LaxBeanWrapperImpl implements BeanWrapper {

    /**
     * Every method forwards here, so settings changed through this wrapper land on the delegate
     * itself.
     */
    private final BeanWrapper beanWrapper;

    /**
     * No null check is made: a null delegate only fails, with a NullPointerException, on the first
     * forwarded call.
     */
    public LaxBeanWrapperImpl(BeanWrapper beanWrapper) {
        this.beanWrapper = beanWrapper;
    }

    public <T> T convertIfNecessary(Object value, Class<T> requiredType) throws TypeMismatchException {
        return beanWrapper.convertIfNecessary(value, requiredType);
    }

    public <T> T convertIfNecessary(Object value, Class<T> requiredType, MethodParameter methodParam)
            throws TypeMismatchException {
        return beanWrapper.convertIfNecessary(value, requiredType, methodParam);
    }

    public PropertyEditor findCustomEditor(Class requiredType, String propertyPath) {
        return beanWrapper.findCustomEditor(requiredType, propertyPath);
    }

    public ConversionService getConversionService() {
        return beanWrapper.getConversionService();
    }

    public PropertyDescriptor getPropertyDescriptor(String propertyName) throws InvalidPropertyException {
        return beanWrapper.getPropertyDescriptor(propertyName);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return beanWrapper.getPropertyDescriptors();
    }

    public Class getPropertyType(String propertyName) throws BeansException {
        return beanWrapper.getPropertyType(propertyName);
    }

    public TypeDescriptor getPropertyTypeDescriptor(String propertyName) throws BeansException {
        return beanWrapper.getPropertyTypeDescriptor(propertyName);
    }

    public Object getPropertyValue(String propertyName) throws BeansException {
        return beanWrapper.getPropertyValue(propertyName);
    }

    public Class getWrappedClass() {
        return beanWrapper.getWrappedClass();
    }

    public Object getWrappedInstance() {
        return beanWrapper.getWrappedInstance();
    }

    public boolean isAutoGrowNestedPaths() {
        return beanWrapper.isAutoGrowNestedPaths();
    }

    public boolean isExtractOldValueForEditor() {
        return beanWrapper.isExtractOldValueForEditor();
    }

    public boolean isReadableProperty(String propertyName) {
        return beanWrapper.isReadableProperty(propertyName);
    }

    public boolean isWritableProperty(String propertyName) {
        return beanWrapper.isWritableProperty(propertyName);
    }

    public void registerCustomEditor(Class requiredType, PropertyEditor propertyEditor) {
        beanWrapper.registerCustomEditor(requiredType, propertyEditor);
    }

    public void registerCustomEditor(Class requiredType, String propertyPath, PropertyEditor propertyEditor) {
        beanWrapper.registerCustomEditor(requiredType, propertyPath, propertyEditor);
    }

    public void setAutoGrowNestedPaths(boolean autoGrowNestedPaths) {
        beanWrapper.setAutoGrowNestedPaths(autoGrowNestedPaths);
    }

    public void setConversionService(ConversionService conversionService) {
        beanWrapper.setConversionService(conversionService);
    }

    public void setExtractOldValueForEditor(boolean extractOldValueForEditor) {
        beanWrapper.setExtractOldValueForEditor(extractOldValueForEditor);
    }

    /**
     * Single-value sets keep the delegate's own strictness; only the one-argument PropertyValues
     * overload below is made lenient.
     */
    public void setPropertyValue(PropertyValue pv) throws BeansException {
        beanWrapper.setPropertyValue(pv);
    }

    public void setPropertyValue(String propertyName, Object value) throws BeansException {
        beanWrapper.setPropertyValue(propertyName, value);
    }

    /**
     * The Map form keeps the delegate's default handling rather than the lenient flags used for
     * PropertyValues below.
     */
    public void setPropertyValues(Map map) throws BeansException {
        beanWrapper.setPropertyValues(map);
    }

    /**
     * Passes ignoreUnknown=true and ignoreInvalid=true. A set holding 'name' and a misspelled
     * 'nmae' binds 'name' and silently drops 'nmae'. Callers that want failures must use the two-
     * or three-argument overloads, which forward their flags as given.
     */
    public void setPropertyValues(PropertyValues pvs) throws BeansException {
        beanWrapper.setPropertyValues(pvs, true, true);
    }

    public void setPropertyValues(PropertyValues pvs, boolean ignoreUnknown) throws BeansException {
        beanWrapper.setPropertyValues(pvs, ignoreUnknown);
    }

    public void setPropertyValues(PropertyValues pvs, boolean ignoreUnknown, boolean ignoreInvalid) throws BeansException {
        beanWrapper.setPropertyValues(pvs, ignoreUnknown, ignoreInvalid);
    }

    /**
     * Only a BeanWrapperImpl accepts a security context; for any other delegate the call does
     * nothing and reports nothing.
     */
    public void setSecurityContext(AccessControlContext acc) {
        if (beanWrapper instanceof BeanWrapperImpl) {
            ((BeanWrapperImpl) beanWrapper).setSecurityContext(acc);
        }
    }

}
