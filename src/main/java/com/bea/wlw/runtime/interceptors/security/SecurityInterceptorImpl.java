package com.bea.wlw.runtime.interceptors.security;

import java.lang.reflect.Method;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlBean;
import org.apache.beehive.controls.spi.svc.Interceptor;

import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.ContextHandler;
import weblogic.security.service.SecurityRealm;

/**
 * Security interceptor for controls: before each operation, asks the container's security realm
 * whether the current subject may invoke it. The container tells the realm, the application and
 * the context of the call.
 */
public abstract class SecurityInterceptorImpl extends ControlSecurity implements Interceptor {

    /**
     * Refuse the call with a ControlException unless the current subject may access the resource
     * "application/control interface/method".
     */
    public void preInvoke(ControlBean cb, Method m, Object[] args) {
        // This is null when nothing was pushed on this thread, and it is passed to the realm as
        // is.
        AuthenticatedSubject subject = getCurrentSubject();
        String control = cb.getControlInterface().getName();
        // Example: "app/com.x.MyControl/doIt". Parameter types are not included, so overloads
        // share one resource.
        String resource = getApplicationName(cb) + "/" + control + "/" + m.getName();
        if(!SecurityRealm.getRealm(getSecurityRealm(cb)).isAccessAllowed(subject, resource,
                getContextHandler(cb, args)))
            throw new ControlException("Access denied: subject " + subject + " may not invoke "
                + control + "." + m.getName());
    }

    /**
     * Only operations are checked; events and results pass without a check.
     */
    public void postInvoke(ControlBean cb, Method m, Object[] args, Object retval, Throwable t) {
    }

    public void preEvent(ControlBean cb, Class eventSet, Method m, Object[] args) {
    }

    public void postEvent(ControlBean cb, Class eventSet, Method m, Object[] args, Object retval, Throwable t) {
    }

    /**
     * Return the context of the call (its arguments and surroundings) for the realm's policies.
     */
    protected abstract ContextHandler getContextHandler(ControlBean cb, Object[] args);

    protected abstract String getSecurityRealm(ControlBean cb);

    protected abstract String getApplicationName(ControlBean cb);
}
