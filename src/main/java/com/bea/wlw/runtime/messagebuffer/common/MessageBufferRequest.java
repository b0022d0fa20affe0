package com.bea.wlw.runtime.messagebuffer.common;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.apache.beehive.controls.api.bean.ControlBean;
import org.apache.beehive.controls.api.context.ControlHandle;

import weblogic.security.acl.internal.AuthenticatedSubject;

/**
 * A buffered control call: who made it, on which control, which operation or callback and with
 * which arguments, and how to get back to the router control that replays it. It holds no bean
 * references, only the target's control ID, so it can travel in a JMS message.
 */
public class MessageBufferRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A handle rather than the router bean, so the request stays serializable and the router can
     * be reached again on replay.
     */
    private final ControlHandle routerControlHandle;
    private final AuthenticatedSubject subject;
    private final String targetControlID;
    private final String eventSetName;
    /**
     * Method is not serializable, so the declaring class, name and parameter types are stored, and
     * getMethod looks the method up again.
     */
    private final Class methodClass;
    private final String methodName;
    private final Class[] parameterTypes;
    /**
     * The arguments must themselves be serializable for the request to travel.
     */
    private final Object[] args;
    private final long retryDelay;
    private final byte[] invokeState;
    private final String description;

    /**
     * @param eventSetName the event set's class name for a callback, null for an operation
     * @param retryDelay seconds
     * @param invokeState the serialized container invoke state, or null
     */
    public MessageBufferRequest(ControlBean routerControl, ControlBean targetControl,
            AuthenticatedSubject subject, String eventSetName, Method method, Object[] args,
            long retryDelay, byte[] invokeState) {
        this.routerControlHandle = routerControl.getControlBeanContext().getControlHandle();
        this.subject = subject;
        this.targetControlID = targetControl.getControlID();
        this.eventSetName = eventSetName;
        this.methodClass = method.getDeclaringClass();
        this.methodName = method.getName();
        this.parameterTypes = method.getParameterTypes();
        this.args = args;
        this.retryDelay = retryDelay;
        this.invokeState = invokeState;
        // Computed here while the target bean is at hand, since the request keeps only its ID.
        this.description = getRequestDescription(targetControl, eventSetName, method);
    }

    /**
     * Return the key of a call: control ID, event set if any, method and parameter types. It is
     * the same for the call and for its replay.
     */
    public static String getRequestDescription(ControlBean cb, String eventSetName, Method m) {
        // Control "c1", event set "E" and foo(int, String) give "c1#E#foo(int,java.lang.String)".
        StringBuilder sb = new StringBuilder(cb.getControlID());
        if(eventSetName != null)
            sb.append('#').append(eventSetName);
        sb.append('#').append(m.getName()).append('(');
        Class[] types = m.getParameterTypes();
        // Parameter types keep overloads apart.
        for(int i = 0; i < types.length; i++)
            sb.append(i > 0 ? "," : "").append(types[i].getName());
        return sb.append(')').toString();
    }

    public ControlHandle getRouterControlHandle() {
        return routerControlHandle;
    }

    public AuthenticatedSubject getSubject() {
        return subject;
    }

    /**
     * Seconds; a negative value leaves the JMS redelivery delay as it is.
     */
    public long getRetryDelay() {
        return retryDelay;
    }

    public String getTargetControlID() {
        return targetControlID;
    }

    public String getEventSetName() {
        return eventSetName;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * Return the buffered operation or event method.
     */
    public Method getMethod() throws NoSuchMethodException {
        // Class.getMethod finds only public methods. It throws NoSuchMethodException if the class
        // no longer has the method when the call is replayed.
        return methodClass.getMethod(methodName, parameterTypes);
    }

    public Object[] getArgs() {
        return args;
    }

    public byte[] getInvokeState() {
        return invokeState;
    }

    public String getDescription() {
        return description;
    }
}
