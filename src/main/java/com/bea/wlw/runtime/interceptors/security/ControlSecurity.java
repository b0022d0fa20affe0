package com.bea.wlw.runtime.interceptors.security;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.beehive.controls.api.bean.ControlBean;
import org.apache.beehive.controls.api.context.ControlContainerContext;

import weblogic.security.acl.internal.AuthenticatedSubject;

/**
 * Identity of the calling thread for controls: a per-thread stack of subjects, the top one being
 * current. Holds no instance state, so serializable subclasses carry none.
 */
public class ControlSecurity {

    /**
     * Each thread starts with its own empty stack, so a subject pushed on one thread is never seen
     * on another.
     */
    private static final ThreadLocal<Deque<AuthenticatedSubject>> subjects =
        new ThreadLocal<Deque<AuthenticatedSubject>>() {
            protected Deque<AuthenticatedSubject> initialValue() {
                return new ArrayDeque<AuthenticatedSubject>();
            }
        };

    /**
     * Return the thread's current subject, or null if none was pushed.
     */
    public static AuthenticatedSubject getCurrentSubject() {
        return subjects.get().peek();
    }

    /**
     * Make the subject current until the matching popSubject.
     */
    public static void pushSubject(AuthenticatedSubject subject) {
        // ArrayDeque rejects null elements, so pushing a null subject throws.
        subjects.get().push(subject);
    }

    /**
     * Restore the subject that was current before the last push.
     */
    public static void popSubject() {
        // poll rather than pop, so a pop with nothing pushed does nothing instead of throwing.
        subjects.get().poll();
    }

    /**
     * Return the container context enclosing the bean, or null if it has none.
     */
    public static ControlContainerContext getControlContainerContext(ControlBean cb) {
        return cb.getControlBeanContext().getService(ControlContainerContext.class, null);
    }
}
