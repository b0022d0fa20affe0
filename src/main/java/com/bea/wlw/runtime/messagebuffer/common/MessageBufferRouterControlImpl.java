package com.bea.wlw.runtime.messagebuffer.common;

import com.bea.control.callbacks.MessageBufferFailure;
import com.bea.wlw.util.internal.WlwLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlBean;
import org.apache.beehive.controls.api.bean.ControlImplementation;
import org.apache.beehive.controls.api.context.Context;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ControlContainerContext;
import org.apache.beehive.controls.runtime.bean.UnicastEventNotifier;

/**
 * Router control implementation: publishes buffered requests on the message buffer topic, and,
 * when the buffer MDBs hand them back, replays them on their target control or reports their
 * failure to the target control's client.
 */
@ControlImplementation(isTransient = true)
public class MessageBufferRouterControlImpl implements MessageBufferRouterControl,
        MessageBufferRouterControl.BufferedInvokeCallback, MessageBufferRouterControl.BufferedFailureCallback {

    private static final WlwLogger logger = WlwLogger.getInstance(MessageBufferRouterControlImpl.class);

    /**
     * Description of the request the thread is replaying, so the buffer interceptor lets it run.
     */
    private static final ThreadLocal<String> bufferedCall = new ThreadLocal<String>();

    /**
     * Last replay failure per request description; the MDB's onFailure does not carry it.
     */
    private static final Map<String, Throwable> failures =
        Collections.synchronizedMap(new HashMap<String, Throwable>());

    /**
     * Set by MessageBufferRouterControlImplInitializer, and null after resetServices.
     */
    @Context ControlBeanContext context;

    private MessageBufferTopic topic;

    /**
     * True while the calling thread replays the request with this description.
     */
    public static boolean isInBufferedCall(String requestDescription) {
        // Calling equals on the argument means an unset ThreadLocal gives false, but
        // requestDescription itself must not be null.
        return requestDescription.equals(bufferedCall.get());
    }

    /**
     * Synchronized, so concurrent first calls create only one topic.
     */
    public synchronized void bufferCall(MessageBufferRequest request, int retryCount, long retryDelay) {
        if(topic == null)
            topic = new MessageBufferTopic();
        topic.bufferRequest(request, retryCount, retryDelay);
    }

    /**
     * Replay the call through the target bean, or for a callback through the bean's notifier of
     * that event set, so the interceptors run again. Failures are passed on for redelivery.
     */
    public void onBufferedCall(MessageBufferRequest request) {
        // The previous description is restored in finally, so a replay nested inside another
        // replay leaves the outer one marked when it returns.
        String outer = bufferedCall.get();
        bufferedCall.set(request.getDescription());
        try {
            ControlBean target = getTarget(request);
            Object receiver = target;
            // A callback's event set is loaded by name with the target's class loader, since the
            // request carries only the name.
            if(request.getEventSetName() != null)
                receiver = getEventNotifier(target, Class.forName(request.getEventSetName(), true,
                    target.getClass().getClassLoader()));
            // Reflection wraps the callee's exception in InvocationTargetException, so it is
            // unwrapped below to record and rethrow the real cause.
            request.getMethod().invoke(receiver, request.getArgs());
            // A success clears an earlier failure of the same call, so onFailure never reports a
            // stale cause.
            failures.remove(request.getDescription());
        }
        catch(Throwable t) {
            if(t instanceof InvocationTargetException)
                t = t.getCause();
            // Recorded before rethrowing so that, if this was the last delivery, onFailure can
            // pass the cause to the client.
            failures.put(request.getDescription(), t);
            if(t instanceof RuntimeException)
                throw (RuntimeException) t;
            if(t instanceof Error)
                throw (Error) t;
            // Checked causes are wrapped, since this method declares none.
            throw new ControlException("Buffered call " + request.getDescription() + " failed", t);
        }
        finally {
            bufferedCall.set(outer);
        }
    }

    /**
     * Report MessageBufferFailure.onAsyncFailure to the target control's client if it listens to
     * an event set extending MessageBufferFailure; log the failure otherwise.
     */
    public void onFailure(MessageBufferRequest request) {
        // remove rather than get, so the entry does not outlive the request. With no recorded
        // cause the client receives an empty array.
        Throwable t = failures.remove(request.getDescription());
        Object[] exceptions = (t == null ? new Object[0] : new Object[] { t });
        MessageBufferFailure client = null;
        try {
            ControlBean target = getTarget(request);
            // Base interfaces are searched too. The first event set in this order that extends
            // MessageBufferFailure and has a listener is used.
            for(Class eventSet : getEventSets(target.getControlInterface(), new LinkedHashSet<Class>())) {
                if(!MessageBufferFailure.class.isAssignableFrom(eventSet))
                    continue;
                Object notifier = getEventNotifier(target, eventSet);
                // Only a unicast notifier is checked for a listener; other notifier kinds are
                // passed over.
                if(notifier instanceof UnicastEventNotifier
                        && ((UnicastEventNotifier) notifier).getListener() != null) {
                    client = (MessageBufferFailure) notifier;
                    break;
                }
            }
        }
        catch(Exception e) {
            // A lookup error is logged and the failure is then logged as unreported, so onFailure
            // itself does not throw.
            logger.error("Cannot find the client of buffered call " + request.getDescription(), e);
        }
        if(client != null)
            client.onAsyncFailure(request.getMethodName(), exceptions);
        else
            logger.error("Buffered call " + request.getDescription() + " failed, no client listens", t);
    }

    /**
     * Find the target bean by its control ID in the router's container context.
     */
    private ControlBean getTarget(MessageBufferRequest request) {
        // Targets are found by ID in the router's container, so the router and its targets must
        // share that container context.
        ControlContainerContext container = context.getService(ControlContainerContext.class, null);
        ControlBean target = (container == null ? null
            : (ControlBean) container.getBean(request.getTargetControlID()));
        if(target == null)
            throw new ControlException("No control " + request.getTargetControlID() + " in the container context");
        return target;
    }

    /**
     * The nested types of a control interface and of the interfaces it extends; getClasses alone
     * leaves out those of an extension's base interface.
     */
    private static Set<Class> getEventSets(Class type, Set<Class> found) {
        // Collects every public nested type, not only event sets; the caller filters them.
        found.addAll(Arrays.asList(type.getClasses()));
        for(Class parent : type.getInterfaces())
            getEventSets(parent, found);
        return found;
    }

    /**
     * The bean's notifier of an event set; the bean keeps it to itself, so it is read reflectively.
     */
    private static Object getEventNotifier(ControlBean bean, Class eventSet) throws Exception {
        // getDeclaredMethod does not search superclasses, so the method is looked up on the
        // Beehive ControlBean class that declares it, not on the bean's own class.
        Method get = org.apache.beehive.controls.runtime.bean.ControlBean.class
            .getDeclaredMethod("getEventNotifier", Class.class);
        // The method is not public, so access checks are turned off before invoking it.
        get.setAccessible(true);
        return get.invoke(bean, eventSet);
    }
}
