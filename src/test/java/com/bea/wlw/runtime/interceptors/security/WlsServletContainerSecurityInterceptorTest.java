/*
 * Calls the servlet-container security interceptor's preInvoke directly, with a control bean whose
 * container holds servlet objects built as dynamic proxies. The proxies answer only
 * getSecurityRealmName and getApplicationName, so the interceptor sees realm secTestRealm and
 * application secTestApp. setUp grants alice the run resource in that realm. Each test pushes
 * subjects onto ControlSecurity and tearDown pops one, so a test that pushes twice must pop once
 * itself.
 */
package com.bea.wlw.runtime.interceptors.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import weblogic.controls.container.WlsServletBeanContext;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.SecurityRealm;
import weblogic.servlet.internal.WebAppServletContext;

public class WlsServletContainerSecurityInterceptorTest {

    private final WlsServletContainerSecurityInterceptorImpl interceptor = new WlsServletContainerSecurityInterceptorImpl();
    private final WlsServletBeanContext container = new WlsServletBeanContext();
    /**
     * An anonymous ControlBean built on the container as its context, with Runnable as its control
     * interface, so run below is a method of that interface.
     */
    private final ControlBean bean = new ControlBean(container, null, null, Runnable.class) { };
    private final HttpServletRequest request = proxy(HttpServletRequest.class);
    private final HttpServletResponse response = proxy(HttpServletResponse.class);
    /**
     * Set in setUp, where the checked exception of getMethod can be thrown.
     */
    private Method run;

    @Before
    public void setUp() throws Exception {
        run = Runnable.class.getMethod("run");
        container.setServletObjects(proxy(WebAppServletContext.class), request, response);
        // The resource string joins the application, the interface name and the method name with
        // '/'; only alice holds it at first.
        SecurityRealm.getRealm("secTestRealm").grant("secTestApp/java.lang.Runnable/run", "alice");
    }

    @After
    public void tearDown() {
        ControlSecurity.popSubject();
    }

    @Test
    public void permittedUserCallsAndOtherIsRefused() {
        ControlSecurity.pushSubject(new AuthenticatedSubject("alice"));
        interceptor.preInvoke(bean, run, new Object[0]);
        ControlSecurity.pushSubject(new AuthenticatedSubject("bob"));
        // bob is now the top subject and holds no grant, so the call is refused with a message
        // naming him and the method.
        expectRefusal("Access denied: subject bob may not invoke java.lang.Runnable.run");
        ControlSecurity.popSubject();
    }

    @Test
    public void realmAndApplicationComeFromServletContext() {
        // carol's grant in otherRealm must not count, because the context names secTestRealm; once
        // she is granted there, the same call passes.
        SecurityRealm.getRealm("otherRealm").grant("secTestApp/java.lang.Runnable/run", "carol");
        ControlSecurity.pushSubject(new AuthenticatedSubject("carol"));
        expectRefusal("Access denied: subject carol may not invoke java.lang.Runnable.run");
        SecurityRealm.getRealm("secTestRealm").grant("secTestApp/java.lang.Runnable/run", "carol");
        interceptor.preInvoke(bean, run, new Object[0]);
    }

    @Test
    public void missingRequestResponseOrWebAppContextFails() {
        ControlSecurity.pushSubject(new AuthenticatedSubject("alice"));
        // Only one servlet object is missing at a time, so each check is reached on its own.
        container.setServletObjects(proxy(WebAppServletContext.class), null, response);
        expectRefusal("Cannot obtain http-servlet-request");
        container.setServletObjects(proxy(WebAppServletContext.class), request, null);
        expectRefusal("Cannot obtain http-servlet-response");
        // A plain ServletContext proxy in place of a WebAppServletContext is refused too; its
        // message is not checked.
        container.setServletObjects(proxy(ServletContext.class), request, response);
        expectRefusal(null);
    }

    private void expectRefusal(String message) {
        try {
            interceptor.preInvoke(bean, run, new Object[0]);
            // fail() throws an AssertionError, not a ControlException, so it escapes the catch
            // below.
            fail();
        } catch (ControlException e) {
            if (message != null)
                assertEquals(message, e.getMessage());
        }
    }

    private static <T> T proxy(Class<T> type) {
        // Every other method returns null. For a method with a primitive result, that null makes
        // the proxy call throw.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) ->
            m.getName().equals("getSecurityRealmName") ? "secTestRealm"
                : m.getName().equals("getApplicationName") ? "secTestApp" : null));
    }
}
