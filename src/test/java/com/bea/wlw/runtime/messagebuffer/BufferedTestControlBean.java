/*
 * Gives the control's operations a bean front end in which every call goes through invoke. invoke
 * finds the BufferedTestControl method of that name, lets preInvoke run the interceptor list,
 * calls the implementation reflectively, and always ends with postInvoke. An interceptor that
 * pivots keeps the implementation from running on the caller's thread. Failure reports reach one
 * Callback listener through the notifier installed at construction.
 */
package com.bea.wlw.runtime.messagebuffer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.TooManyListenersException;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.PropertyMap;
import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.apache.beehive.controls.runtime.bean.UnicastEventNotifier;
import org.apache.beehive.controls.spi.svc.InterceptorPivotException;

/**
 * Bean for {@link BufferedTestExtension}; both operations carry the message buffer interceptor.
 */
public class BufferedTestControlBean extends ControlBean implements BufferedTestExtension {

    private static final long serialVersionUID = 1L;

    /**
     * The same array goes to preInvoke and postInvoke, so both phases see one chain.
     */
    private static final String[] interceptors =
        { "com.bea.wlw.runtime.messagebuffer.interceptor.MessageBufferInterceptorImpl" };

    public BufferedTestControlBean(ControlBeanContext ctx, String name, PropertyMap defaultProperties) {
        super(ctx, name, defaultProperties, BufferedTestExtension.class);
        // Installed here so the cast in addCallbackListener finds a CallbackNotifier.
        setEventNotifier(Callback.class, new CallbackNotifier());
    }

    public void call(Object arg) {
        invoke("call", arg);
    }

    public void now(Object arg) {
        invoke("now", arg);
    }

    private void invoke(String name, Object arg) {
        Object[] args = { arg };
        Object target = ensureControl();
        String pivoted = null;
        Throwable thrown = null;
        try {
            Method m = BufferedTestControl.class.getMethod(name, Object.class);
            try {
                preInvoke(m, args, interceptors);
                m.invoke(target, args);
            }
            catch(InterceptorPivotException e) {
                // preInvoke threw before m.invoke, so the implementation did not run; the
                // interceptor's name tells postInvoke which one took the call.
                pivoted = e.getInterceptorName();
            }
            catch(InvocationTargetException e) {
                // Unwrapped so postInvoke and the caller get the implementation's own exception,
                // not the reflection wrapper.
                thrown = e.getCause();
            }
            catch(Throwable t) {
                thrown = t;
            }
            finally {
                // In finally so interceptors also see the end of pivoted and failed calls; the
                // result is null because both operations are void.
                postInvoke(m, args, null, thrown, interceptors, pivoted);
            }
        }
        catch(NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        // Runtime exceptions pass through unchanged, which lets callers catch
        // MessageBufferException directly; anything else, Errors included, is wrapped.
        if(thrown instanceof RuntimeException)
            throw (RuntimeException) thrown;
        if(thrown != null)
            throw new IllegalStateException(thrown);
    }

    public void addCallbackListener(Callback listener) throws TooManyListenersException {
        ((CallbackNotifier) getEventNotifier(Callback.class)).addListener(listener);
    }

    protected class CallbackNotifier extends UnicastEventNotifier implements Callback {
        private static final long serialVersionUID = 1L;

        /**
         * With no listener registered, the report is dropped.
         */
        public void onAsyncFailure(String methodName, Object[] exceptions) {
            Callback listener = (Callback) getListener();
            if(listener != null)
                listener.onAsyncFailure(methodName, exceptions);
        }
    }
}
