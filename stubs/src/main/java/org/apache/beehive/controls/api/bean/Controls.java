// Stand-in for the controls framework's factory of control beans by class name.
package org.apache.beehive.controls.api.bean;

import java.lang.reflect.InvocationTargetException;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.PropertyMap;

public class Controls {
    /** Creates bean class beanClassName through cl as a child of context, registered there under id. */
    public static ControlBean instantiate(ClassLoader cl, String beanClassName, PropertyMap props,
                                          ControlBeanContext context, String id) throws ClassNotFoundException {
        Class<?> c = Class.forName(beanClassName, true, cl);
        try {
            return (ControlBean) c.getConstructor(ControlBeanContext.class, String.class, PropertyMap.class)
                    .newInstance(context, id, props);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw new ControlException("Cannot create control bean " + beanClassName, e.getCause());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ControlException("Cannot create control bean " + beanClassName, e);
        }
    }
}
