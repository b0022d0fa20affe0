/*
 * Grants greet on the control to alice in exampleRealm, and sets up a servlet bean context whose
 * servlet objects are proxies reporting that realm and the application exampleApp. It then calls
 * greet once per user, with that user pushed as the current subject. The granted resource combines
 * the same application name, the control interface and the method name. alice's call returns a
 * greeting, and bob's ends in a ControlException whose message is printed.
 */
package example;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.controls.api.ControlException;

import com.bea.wlw.runtime.interceptors.security.ControlSecurity;

import weblogic.controls.container.WlsServletBeanContext;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.SecurityRealm;
import weblogic.servlet.internal.WebAppServletContext;

/**
 * Security interceptor: a control call made while serving a web request runs for the user the
 * realm grants it to and is refused for another user.
 */
public class SecurityExample {

    public static void run() throws Exception {
        SecurityRealm.getRealm("exampleRealm")
            .grant("exampleApp/" + SecurityGreeterControl.class.getName() + "/greet", "alice");
        WlsServletBeanContext container = new WlsServletBeanContext();
        container.setServletObjects(servlet(WebAppServletContext.class), servlet(HttpServletRequest.class),
            servlet(HttpServletResponse.class));
        container.beginContext();
        try {
            SecurityGreeterControl greeter = new SecurityGreeterControlBean(container, "greeter", null);
            for (String user : new String[] {"alice", "bob"}) {
                // The finally block pairs each push with a pop, so a refused call does not leave
                // its subject current for the next user.
                ControlSecurity.pushSubject(new AuthenticatedSubject(user));
                try {
                    System.out.println("Security: " + user + " calls greet -> " + greeter.greet(user));
                } catch (ControlException e) {
                    System.out.println("Security: " + user + " refused -> " + e.getMessage());
                } finally {
                    ControlSecurity.popSubject();
                }
            }
        } finally {
            container.endContext();
        }
    }

    /** A servlet object of the web application "exampleApp" secured by realm "exampleRealm". */
    static <T> T servlet(Class<T> type) {
        // Every method other than the two name getters and toString returns null, so a call
        // expecting a primitive result from these proxies would throw.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) ->
            m.getName().equals("getSecurityRealmName") ? "exampleRealm"
                : m.getName().equals("getApplicationName") ? "exampleApp"
                : m.getName().equals("toString") ? type.getSimpleName() : null));
    }
}
