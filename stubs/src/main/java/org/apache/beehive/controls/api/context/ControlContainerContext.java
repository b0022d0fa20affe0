// Stand-in for the controls framework's container context: the host's scope that holds control beans.
package org.apache.beehive.controls.api.context;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.beehive.controls.api.bean.ControlBean;

/**
 * A host creates one, brackets each unit of work with {@link #beginContext()} / {@link #endContext()} (which
 * binds it to the thread for {@link ControlThreadContext} and releases the resources acquired in it), and
 * creates beans with it as parent, which registers them by id. Subclasses supply handles via
 * {@link #createHandle(String)}. Live contexts are found again by {@link #getId()} through {@link #lookup}.
 */
public class ControlContainerContext implements ControlBeanContext, Serializable {
    private static final long serialVersionUID = 1L;

    private static final Map<String, WeakReference<ControlContainerContext>> live = new HashMap<>();

    private final String id = UUID.randomUUID().toString();
    private transient Map<String, ControlBean> beans = new LinkedHashMap<>();
    private transient List<LifeCycle> lifeCycleListeners = new ArrayList<>();
    private transient int generatedIds;

    public ControlContainerContext() {
        synchronized (live) {
            live.values().removeIf(r -> r.get() == null);
            live.put(id, new WeakReference<>(this));
        }
    }

    /** The live container context with this id, or null. */
    public static ControlContainerContext lookup(String id) {
        synchronized (live) {
            WeakReference<ControlContainerContext> r = live.get(id);
            return r == null ? null : r.get();
        }
    }

    public String getId() { return id; }

    /** Starts a scope of this context on the calling thread. */
    public void beginContext() {
        ControlThreadContext.push(this);
    }

    /** Ends the calling thread's innermost scope (this context's), firing onRelease for what it acquired. */
    public void endContext() {
        RuntimeException failure = null;
        for (ResourceContext rc : ControlThreadContext.pop(this).acquired) {
            try {
                rc.release();
            } catch (RuntimeException e) {
                if (failure == null) failure = e;
            }
        }
        if (failure != null) throw failure;
    }

    /** Makes rc part of this context's innermost scope on the calling thread; false when none is begun. */
    public boolean enlistResource(ResourceContext rc) {
        ControlThreadContext.Scope s = ControlThreadContext.find(this);
        if (s == null) return false;
        s.acquired.add(rc);
        return true;
    }

    /** Registers bean under id (a generated one when id is null) and returns the id used. */
    public synchronized String addBean(ControlBean bean, String id) {
        if (id == null) {
            do id = "bean" + (++generatedIds); while (beans.containsKey(id));
        }
        beans.put(id, bean);
        return id;
    }

    /** The bean registered under id, or null. */
    public synchronized ControlBean getBean(String id) {
        return beans.get(id);
    }

    /** The handle for the bean registered under beanId, or null when there is none. */
    public ControlHandle getHandle(String beanId) {
        return getBean(beanId) == null ? null : createHandle(beanId);
    }

    /** Hook: the handle this container hands out for its bean beanId; none by default. */
    protected ControlHandle createHandle(String beanId) {
        return null;
    }

    public String[] getParameterNames(Method m) {
        Parameter[] ps = m.getParameters();
        String[] names = new String[ps.length];
        for (int i = 0; i < ps.length; i++) names[i] = ps[i].getName();
        return names;
    }

    public <T extends Annotation> T getMethodPropertySet(Method m, Class<T> propertySet) {
        return m.getAnnotation(propertySet);
    }

    public Class<?> getControlInterface() {
        return null;
    }

    public synchronized void addLifeCycleListener(LifeCycle listener) {
        lifeCycleListeners.add(listener);
    }

    /** This context itself when it is a c; subclasses add their services. */
    public <T> T getService(Class<T> c, Object selector) {
        return c.isInstance(this) ? c.cast(this) : null;
    }

    public ControlHandle getControlHandle() {
        return null;
    }
}
