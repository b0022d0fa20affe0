package com.bea.wlw.runtime.interceptors.security;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlBean;

import weblogic.controls.container.WlsServletBeanContext;
import weblogic.security.service.ContextHandler;
import weblogic.servlet.internal.WebAppServletContext;

/**
 * Security interceptor for controls running inside a WebLogic servlet container.
 * The security realm, application name and request/response are taken
 * from the servlet bean context of the control.
 * 
 */
public class WlsServletContainerSecurityInterceptorImpl extends SecurityInterceptorImpl {
    
    /**
     * @see SecurityInterceptorImpl#getContextHandler(org.apache.beehive.controls.api.bean.ControlBean, java.lang.Object[])
     */
    protected ContextHandler getContextHandler(ControlBean cb, Object[] args) {
        // Both lookups throw ControlException when the control is not running inside an HTTP
        // request, so no handler is built outside one.
        return new ControlContextHandler(args, getHttpServletRequest(cb), 
                getHttpServletResponse(cb));
    }

    /**
     * Return the security realm of the enclosing web application.
     */
    protected String getSecurityRealm(ControlBean cb) {
        // Throws ControlException, never returns via a null context, when the servlet context is
        // not a WebLogic one.
        return (getWebAppServletContext(cb)).getSecurityRealmName();
    }

    /**
     * Return the application name of the enclosing web application.
     */
    protected String getApplicationName(ControlBean cb) {
        return (getWebAppServletContext(cb)).getApplicationName();
    }

    /**
     * Get the {@link HttpServletRequest}.
     */
    protected HttpServletRequest getHttpServletRequest(ControlBean cb) {
        Object obj = getWlsServletBeanContext(cb).getServletRequest();
        // The null test is redundant with instanceof but harmless; any non-HTTP request, such as a
        // plain ServletRequest, is rejected with a ControlException rather than a
        // ClassCastException.
        if(obj==null ||!(obj instanceof HttpServletRequest))
            throw new ControlException("Cannot obtain http-servlet-request");
        else
            return (HttpServletRequest) obj;
    }

    /**
     * Get the {@link HttpServletResponse}.
     */
    protected HttpServletResponse getHttpServletResponse(ControlBean cb) {
        Object obj = getWlsServletBeanContext(cb).getServletResponse();
        // Same rule as for the request: a missing or non-HTTP response fails with a
        // ControlException.
        if(obj==null ||!(obj instanceof HttpServletResponse))
            throw new ControlException("Cannot obtain http-servlet-response");
        else
            return (HttpServletResponse) obj;
    }
    
    /**
     * Get the {@link WebAppServletContext}.
     */
    protected WebAppServletContext getWebAppServletContext(ControlBean cb) {
        Object obj = getWlsServletBeanContext(cb).getServletContext();
        // Only a WebLogic WebAppServletContext carries the realm and application names, so a
        // generic ServletContext is rejected here.
        if(obj==null ||!(obj instanceof WebAppServletContext))
            throw new ControlException("Cannot obtain servlet-response context");
        else
            return (WebAppServletContext) obj;
    }
    
    /**
     * Get the {@link WlsServletBeanContext}.
     */
    protected WlsServletBeanContext getWlsServletBeanContext(ControlBean cb) {
        Object obj = getControlContainerContext(cb);
        // Unchecked cast: if the container context is not a WlsServletBeanContext this throws
        // ClassCastException, not ControlException.
        return (WlsServletBeanContext) obj;
    }
}
