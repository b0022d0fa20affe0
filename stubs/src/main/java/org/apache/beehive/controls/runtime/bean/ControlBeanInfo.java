// Stand-in for the controls framework's base of generated bean-info classes.
package org.apache.beehive.controls.runtime.bean;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public abstract class ControlBeanInfo extends SimpleBeanInfo {
    private final Class<?> beanClass;

    protected ControlBeanInfo(Class<?> beanClass) {
        this.beanClass = beanClass;
    }

    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(beanClass);
    }
}
