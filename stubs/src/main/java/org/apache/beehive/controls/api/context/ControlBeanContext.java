// Stand-in for the controls framework's context of a control bean, as its implementation sees it.
package org.apache.beehive.controls.api.context;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public interface ControlBeanContext {
    /** One name per parameter of m, in declaration order. */
    String[] getParameterNames(Method m);

    /** The property set m carries, or null when it carries none. */
    <T extends Annotation> T getMethodPropertySet(Method m, Class<T> propertySet);

    Class<?> getControlInterface();

    void addLifeCycleListener(LifeCycle listener);

    /**
     * The service of type c: the bean's ResourceContext, the enclosing container context (any type it is
     * an instance of), or null when nobody up the chain offers it.
     */
    <T> T getService(Class<T> c, Object selector);

    /** The handle the enclosing container supplies for this bean, or null when there is none. */
    ControlHandle getControlHandle();

    /** Life-cycle events of the bean's implementation. */
    interface LifeCycle {
        void onCreate();

        void onPropertyChange(PropertyChangeEvent evt);

        void onVetoableChange(PropertyChangeEvent evt) throws PropertyVetoException;
    }
}
