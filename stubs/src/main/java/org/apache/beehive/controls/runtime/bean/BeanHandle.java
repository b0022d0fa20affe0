// Stand-in for the controls framework's serializable handle to a bean of a container context.
package org.apache.beehive.controls.runtime.bean;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.context.ControlContainerContext;
import org.apache.beehive.controls.api.context.ControlHandle;
import org.apache.beehive.controls.api.context.ControlThreadContext;
import org.apache.beehive.controls.api.events.EventRef;

/** Names its bean by container id and bean id, so it finds it again after deserialization. */
public class BeanHandle implements ControlHandle, Serializable {
    private static final long serialVersionUID = 1L;

    private final String containerId;
    private final String beanId;

    public BeanHandle(ControlContainerContext container, String beanId) {
        this.containerId = container.getId();
        this.beanId = beanId;
    }

    /** Dispatches inside a scope of the bean's container context, begun here unless it is the thread's current one. */
    public Object sendEvent(EventRef event, Object[] args) throws IllegalAccessException, InvocationTargetException {
        ControlContainerContext c = ControlContainerContext.lookup(containerId);
        ControlBean bean = c == null ? null : (ControlBean) c.getBean(beanId);
        if (bean == null)
            throw new ControlException("No control " + beanId + " in container context " + containerId);
        boolean begin = ControlThreadContext.getContext() != c;
        if (begin) c.beginContext();
        try {
            return bean.dispatchEvent(event, args);
        } finally {
            if (begin) c.endContext();
        }
    }
}
