// Stand-in for the controls framework's base class of control beans: implementation, context, properties, interceptors.
package org.apache.beehive.controls.runtime.bean;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlInterface;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ControlContainerContext;
import org.apache.beehive.controls.api.events.EventRef;
import org.apache.beehive.controls.api.properties.BaseProperties;
import org.apache.beehive.controls.api.properties.PropertyKey;
import org.apache.beehive.controls.api.properties.PropertyMap;
import org.apache.beehive.controls.spi.svc.Interceptor;
import org.apache.beehive.controls.spi.svc.InterceptorPivotException;

public abstract class ControlBean implements org.apache.beehive.controls.api.bean.ControlBean, Serializable {
    private static final long serialVersionUID = 1L;

    private static final PropertyKey IMPL_KEY = new PropertyKey(BaseProperties.class, "controlImplementation");
    private static final Map<Object, Object> sharedPropertyMapCache = new HashMap<>();

    private final BeanContextImpl context;
    private final Class<?> controlIntf;
    private final String id;
    private transient PropertyMap props;
    private final Map<PropertyKey, Object> properties = Collections.synchronizedMap(new HashMap<>());
    private final Map<Class<?>, Object> notifiers = Collections.synchronizedMap(new HashMap<>());
    private transient Map<String, Interceptor> interceptors;
    private transient Object impl;

    /** A bean whose parent chain ends in a container context is registered there under id (generated if null). */
    protected ControlBean(ControlBeanContext parent, String id, PropertyMap props, Class<?> controlIntf) {
        this.controlIntf = controlIntf;
        this.props = props;
        this.context = new BeanContextImpl(this, parent);
        ControlContainerContext c = parent == null ? null : parent.getService(ControlContainerContext.class, null);
        this.id = c == null ? id : c.addBean(this, id);
    }

    public ControlBeanContext getControlBeanContext() { return context; }

    public Class<?> getControlInterface() { return controlIntf; }

    public String getControlID() { return id; }

    /**
     * The implementation, created on first use: class from the controlImplementation property, else the
     * nearest @ControlInterface's name plus "Impl"; wired by its "Initializer" class when there is one,
     * then sent onCreate.
     */
    protected synchronized Object ensureControl() {
        if (impl == null) {
            String name = (String) getControlProperty(IMPL_KEY);
            if (name == null || name.isEmpty()) {
                Class<?> ci = controlInterfaceOf(controlIntf);
                name = (ci == null ? controlIntf : ci).getName() + "Impl";
            }
            try {
                Object o = loadClass(name).getDeclaredConstructor().newInstance();
                ImplInitializer init;
                try {
                    init = (ImplInitializer) loadClass(name + "Initializer").getDeclaredConstructor().newInstance();
                } catch (ClassNotFoundException e) {
                    init = new ImplInitializer();
                }
                init.initServices(this, o);
                context.fireOnCreate();
                impl = o;
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause(), "Cannot create control implementation " + name);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new ControlException("Cannot create control implementation " + name, e);
            }
        }
        return impl;
    }

    private static Class<?> controlInterfaceOf(Class<?> c) {
        if (c.isAnnotationPresent(ControlInterface.class)) return c;
        for (Class<?> s : c.getInterfaces()) {
            Class<?> found = controlInterfaceOf(s);
            if (found != null) return found;
        }
        return null;
    }

    private Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, getClass().getClassLoader());
    }

    private static RuntimeException rethrow(Throwable t, String message) {
        if (t instanceof Error) throw (Error) t;
        return t instanceof RuntimeException ? (RuntimeException) t : new ControlException(message, t);
    }

    /** Acquires the bean's resources if they are not held (onAcquire failures propagate) and counts the call. */
    protected void preInvoke(Method m, Object[] args) {
        context.resources.enter();
    }

    /** Ends the call; the outermost one releases resources not held by a container scope. */
    protected void postInvoke(Method m, Object[] args, Object retval, Throwable thrown) {
        context.resources.exit(thrown);
    }

    /** Runs the interceptors forward; a pivot is rethrown carrying the list entry's name. */
    protected void preInvoke(Method m, Object[] args, String[] interceptors) throws InterceptorPivotException {
        preInvoke(m, args);
        for (String name : interceptors) {
            try {
                ensureInterceptor(name).preInvoke(this, m, args);
            } catch (InterceptorPivotException e) {
                e.setInterceptorName(name);
                throw e;
            }
        }
    }

    /** Runs the interceptors in reverse, skipping those after the pivoting one, then ends the call. */
    protected void postInvoke(Method m, Object[] args, Object retval, Throwable thrown, String[] interceptors,
                              String pivotedInterceptor) {
        try {
            for (int i = interceptors.length - 1; i >= 0; i--) {
                if (pivotedInterceptor != null) {
                    if (!interceptors[i].equals(pivotedInterceptor)) continue;
                    pivotedInterceptor = null;
                }
                ensureInterceptor(interceptors[i]).postInvoke(this, m, args, retval, thrown);
            }
        } finally {
            postInvoke(m, args, retval, thrown);
        }
    }

    /**
     * The interceptor for a list entry, created once per bean: a concrete class is instantiated; for an
     * interface, the first provider in META-INF/services.
     */
    protected synchronized Interceptor ensureInterceptor(String name) {
        if (interceptors == null) interceptors = new HashMap<>();
        Interceptor i = interceptors.get(name);
        if (i == null) {
            try {
                Class<?> c = loadClass(name);
                Object o;
                if (c.isInterface()) {
                    Iterator<?> it = ServiceLoader.load(c, c.getClassLoader()).iterator();
                    if (!it.hasNext()) throw new ControlException("No implementation of interceptor " + name);
                    o = it.next();
                } else {
                    o = c.getDeclaredConstructor().newInstance();
                }
                i = (Interceptor) o;
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause(), "Cannot create interceptor " + name);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new ControlException("Cannot create interceptor " + name, e);
            }
            interceptors.put(name, i);
        }
        return i;
    }

    /** Names of m's parameters in declaration order, as reflection gives them. */
    protected String[] getParameterNames(Method m) {
        Parameter[] ps = m.getParameters();
        String[] names = new String[ps.length];
        for (int i = 0; i < ps.length; i++) names[i] = ps[i].getName();
        return names;
    }

    /** Class-wide cache of per-method property sets; subclasses hand back their own static map. */
    @SuppressWarnings("rawtypes")
    protected Map getPropertyMapCache() {
        return sharedPropertyMapCache;
    }

    protected void setControlProperty(PropertyKey key, Object value) {
        properties.put(key, value);
    }

    /** The value last set for key, else the constructor's default, else the property set member's default, else null. */
    protected Object getControlProperty(PropertyKey key) {
        synchronized (properties) {
            if (properties.containsKey(key)) return properties.get(key);
        }
        Object v = props == null ? null : props.getProperty(key);
        if (v != null) return v;
        try {
            return key.getPropertySet().getMethod(key.getPropertyName()).getDefaultValue();
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    protected void setEventNotifier(Class<?> eventSet, Object notifier) {
        notifiers.put(eventSet, notifier);
    }

    protected Object getEventNotifier(Class<?> eventSet) {
        return notifiers.get(eventSet);
    }

    /** Delivers event to the implementation, which implements the event set. */
    Object dispatchEvent(EventRef event, Object[] args) throws IllegalAccessException, InvocationTargetException {
        return event.getEventMethod().invoke(ensureControl(), args);
    }
}
