// Stand-in for the controls framework's interceptor of control operations and events.
package org.apache.beehive.controls.spi.svc;

import java.lang.reflect.Method;

import org.apache.beehive.controls.api.bean.ControlBean;

public interface Interceptor {
    /** Before operation m; throwing InterceptorPivotException skips the call, which then returns normally. */
    void preInvoke(ControlBean cb, Method m, Object[] args) throws InterceptorPivotException;

    void postInvoke(ControlBean cb, Method m, Object[] args, Object retval, Throwable t);

    void preEvent(ControlBean cb, Class<?> eventSet, Method m, Object[] args) throws InterceptorPivotException;

    void postEvent(ControlBean cb, Class<?> eventSet, Method m, Object[] args, Object retval, Throwable t);
}
