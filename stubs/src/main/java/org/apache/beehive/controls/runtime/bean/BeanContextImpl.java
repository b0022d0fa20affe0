// Stand-in for the controls framework's own context of one control bean (internal to the runtime).
package org.apache.beehive.controls.runtime.bean;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ControlContainerContext;
import org.apache.beehive.controls.api.context.ControlHandle;
import org.apache.beehive.controls.api.context.ResourceContext;

class BeanContextImpl implements ControlBeanContext, Serializable {
    private static final long serialVersionUID = 1L;

    private final ControlBean bean;
    private final ControlBeanContext parent;
    final ResourceContextImpl resources = new ResourceContextImpl(this);
    private transient List<LifeCycle> lifeCycleListeners = new ArrayList<>();

    BeanContextImpl(ControlBean bean, ControlBeanContext parent) {
        this.bean = bean;
        this.parent = parent;
    }

    public String[] getParameterNames(Method m) {
        return bean.getParameterNames(m);
    }

    /** The annotation m carries (the JDK's instance) or null, cached in the bean class's property map cache. */
    @SuppressWarnings("unchecked")
    public <T extends Annotation> T getMethodPropertySet(Method m, Class<T> propertySet) {
        Map<Object, Object> cache = bean.getPropertyMapCache();
        Object key = Arrays.asList(m, propertySet);
        synchronized (cache) {
            if (cache.containsKey(key)) return propertySet.cast(cache.get(key));
        }
        T value = m.getAnnotation(propertySet);
        synchronized (cache) {
            cache.put(key, value);
        }
        return value;
    }

    public Class<?> getControlInterface() {
        return bean.getControlInterface();
    }

    public synchronized void addLifeCycleListener(LifeCycle listener) {
        lifeCycleListeners.add(listener);
    }

    synchronized void fireOnCreate() {
        for (LifeCycle l : new ArrayList<>(lifeCycleListeners)) l.onCreate();
    }

    public <T> T getService(Class<T> c, Object selector) {
        if (c == ResourceContext.class) return c.cast(resources);
        return parent == null ? null : parent.getService(c, selector);
    }

    public ControlHandle getControlHandle() {
        ControlContainerContext c = getService(ControlContainerContext.class, null);
        return c == null || bean.getControlID() == null ? null : c.getHandle(bean.getControlID());
    }
}
