package com.bea.wlw.runtime.messagebuffer.interceptor;

import com.bea.control.MessageBufferException;
import com.bea.control.annotations.MessageBuffer;
import com.bea.wlw.runtime.core.util.Duration;
import com.bea.wlw.runtime.interceptors.security.ControlSecurity;
import com.bea.wlw.runtime.messagebuffer.common.MessageBufferRequest;
import com.bea.wlw.runtime.messagebuffer.common.MessageBufferRouterControl;
import com.bea.wlw.runtime.messagebuffer.common.MessageBufferRouterControlImpl;
import com.bea.wlw.runtime.messagebuffer.mdb.MessageBufferMDB;
import com.bea.wlw.util.internal.ControlResources;
import com.bea.wlw.util.internal.WlwLogger;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.apache.beehive.controls.api.bean.ControlBean;
import org.apache.beehive.controls.api.bean.Controls;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ControlContainerContext;
import org.apache.beehive.controls.api.context.ControlHandle;
import org.apache.beehive.controls.api.context.ControlThreadContext;
import org.apache.beehive.controls.spi.svc.Interceptor;
import org.apache.beehive.controls.spi.svc.InterceptorPivotException;

import weblogic.controls.container.ContainerInfo;
import weblogic.controls.container.InvokeStateSerializable;

/**
 * Handles message-buffering interception of calls and callbacks for control invocations.
 *
 */
public class MessageBufferInterceptorImpl
    extends ControlSecurity implements Serializable, Interceptor
{

	/**
	 * Registers or finds the shared router control when the interceptor is created. It pivots
	 * annotated calls and callbacks into buffered requests, so the real invocation is skipped.
	 */
	private static final WlwLogger logger = WlwLogger.getInstance(MessageBufferInterceptorImpl.class);

    private MessageBufferRouterControl routerControl;

    private static final String BUFFERING_CALLBACK_CONTROL_ID = "WLW_RT[MSG_BUF_ROUTER_CONTROL]";

        public MessageBufferInterceptorImpl() {
                ControlContainerContext ctx  = ControlThreadContext.getContext();    
                try {
                	// Note, it is possible that ctx is null at this
            		// point. In this situation we do nothing since we
            		// only need our controlID when the interceptor is actually used, not when it is 
            		// instantiated.
                	if (null != ctx) {
                                // The router control is shared through the container context under
                                // a fixed ID, so every interceptor in that context reuses one
                                // router.
                                routerControl = (MessageBufferRouterControl) ctx.getBean(BUFFERING_CALLBACK_CONTROL_ID);

                                // If there is no router control present, create one.
                                if (routerControl == null) {
                                    // create a new router control.
                                    final ClassLoader loader = Thread.currentThread().getContextClassLoader();
                                    // Built by class name, so this code does not link directly to
                                    // the generated bean class.
                                    routerControl =
                                            (MessageBufferRouterControl) Controls.instantiate(
                                                    loader,
                                                    "com.bea.wlw.runtime.messagebuffer.common.MessageBufferRouterControlBean",  // the class name
                                                    null,              // no annotations
                                                    ctx,               // the associated context
                                                    BUFFERING_CALLBACK_CONTROL_ID);
                                }
                        }
                }
                catch (ClassNotFoundException cnfe) {
                    String msg = ControlResources.getString("buffer_cant_create_router_control");
                    throw new MessageBufferException( msg, cnfe );
                }
        }
        /**
         * Called before a method is made on a control. If the method has been tagged
         * with the @MessageBuffer annotation, buffer the method request and avoid
         * the method invocation.
         */
        public void preInvoke(ControlBean targetCB, Method m, Object[] args)
                throws InterceptorPivotException {

            try {

                // Get the unique description
                String requestDescription =
                    MessageBufferRequest.getRequestDescription(targetCB, null, m);

                // check if we are already buffering a request.
                if ( MessageBufferRouterControlImpl.isInBufferedCall(requestDescription) ) {
                    // The call is the replay of a request that was already buffered. Returning
                    // lets it run for real, and stops it from being buffered again in a loop.
                    return;
                }

                // Buffering disabled, we do nothing. Invoke will happen normally.
                MessageBuffer mb = m.getAnnotation( MessageBuffer.class );
                // The annotation is read without a null check, so this interceptor must only be
                // attached to methods that carry @MessageBuffer.
                if ( !mb.enable() ) {
                    return;
                }

                if ( logger.isDebugEnabled() ) {
                    logger.debug( ControlResources.getString("buffer_intercepted_call_to_buffer",
                                 targetCB.getClass().getName() + "." + m.getName() ));
                }

                bufferCall(targetCB, null, m, mb, args);
            }
            catch (Exception e) {
                logger.error(
                   ControlResources.getString("buffer_error_buffering_call",
                         targetCB.getClass().getName() + "." + m.getName()), e );
                // Runtime failures reach the caller. Checked ones are only logged, and control
                // then falls through to the pivot, so the real call is still skipped.
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
            }

            // made it here, it means we kept the method call from being invoked
            throw new InterceptorPivotException(getClass().getName(),
                                         "Method call has been buffered.");
        }

        /**
         * Called after a method is made on a control.
         */
        public void postInvoke(ControlBean targetCB, Method m, Object[] args, Object retval, Throwable t) {
        }

        /**
         * Called before an event callback is invoked.
         */
        public void preEvent(ControlBean targetCB, Class eventSet, Method m, Object[] args)
                throws InterceptorPivotException {

            try {

                // Get the unique description
                String requestDescription =
                    MessageBufferRequest.getRequestDescription(targetCB, eventSet.getName(), m);

                // check if we are already buffering a request.
                if ( MessageBufferRouterControlImpl.isInBufferedCall(requestDescription) ) {
                    // Same re-entry guard as in preInvoke. The event set name is part of the
                    // description, so callbacks and methods with the same name stay apart.
                    return;
                }

                // Buffering disabled, we do nothing. Invoke will happen normally.
                MessageBuffer mb = m.getAnnotation( MessageBuffer.class );
                if ( !mb.enable() ) {
                    return;
                }

                if ( logger.isDebugEnabled() ) {
                    logger.debug( ControlResources.getString("buffer_intercepted_callback_to_buffer",
                                 targetCB.getClass().getName() + "." + eventSet.getName() +
                                 "." + m.getName() ));
                }

                bufferCall(targetCB, eventSet.getName(), m, mb, args);
            }
            catch (Exception e) {
                logger.error(
                        ControlResources.getString("buffer_error_buffering_call",
                            targetCB.getClass().getName() + "." + eventSet.getName() +
                            "." + m.getName() ), e );
                // Same rule as in preInvoke: only runtime exceptions are passed on, and everything
                // else still ends in the pivot.
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
            }

            // made it here, it means we kept the method call from being invoked
            throw new InterceptorPivotException(getClass().getName(),
                                         "Method call has been buffered.");
        }

        /**
         * Called after an event callback has been invoked.
         */
        public void postEvent(ControlBean targetCB, Class eventSet, Method m, Object[] args,
                              Object retVal, Throwable t) {
        }


        /**
         * Controller method that takes the method call and buffers it in the back-end
         *
         * @param targetCB
         * @param eventSetName
         * @param m
         * @param mb
         * @param args
         */
        private void bufferCall(ControlBean targetCB, String eventSetName, Method m, MessageBuffer mb, Object[] args) {

            // Fails before any state is serialized when the container or the MDB cannot take the
            // request.
            verifyBufferingIsAllowed(targetCB, m.getName(), targetCB.getClass().getName());

            // Get the serialized invoke state (will be null if nothing needs serialized)
			byte[] invokeState = getInvokeStateAsBytes(((ControlBean)routerControl).getControlBeanContext());
            // Converted to whole seconds. For example, a delay of 10 minutes becomes 600. The same
            // number goes into the request and to the router.
            long retryDelay = (new Duration(mb.retryDelay())).convertToSeconds(null);

			// A request encapsulates what we want to eventually buffer and replay
			MessageBufferRequest request = new MessageBufferRequest(
					(ControlBean) routerControl,
					targetCB,
                    getCurrentSubject(),
					eventSetName,
					m,
					args,
                    retryDelay,
					invokeState);

            // MessageBufferRouterControl is responsible for serializing and buffering the request
			routerControl.bufferCall(request, mb.retryCount(), retryDelay);
        }

        /**
         * No security check is made here, but the single option: make sure we are
         * running within a container that supports message bufferring.
         */
        protected void verifyBufferingIsAllowed(ControlBean targetCB, String operationName, String controlName) {

            // Buffering needs a container handle that reports support for it. Without such a
            // handle it always throws.
            ControlHandle handle = targetCB.getControlBeanContext().getControlHandle();
            if( handle != null && handle instanceof ContainerInfo
                &&  ((ContainerInfo) handle).isBufferingSupported()) {

                // Now, make sure MessageBufferMDB is deployed in this app.
                if ( !MessageBufferMDB.isDeployed() ) {
                    String msg = ControlResources.getString("buffer_not_available");
                    logger.fatal(msg);
                    throw new MessageBufferException(msg);
                }
            }
            else {
                String msg =
                    ControlResources.getString("buffer_not_supported_in_this_container",
                                                    operationName, controlName);
                throw new MessageBufferException(msg);
            }
        }

	    /**
	     * Returns a <code>byte</code> array that represents the serialized form of the invoke
	     * state of a control's container context. If the control's container context does not support
	     * serialization or the control is stateful (invocationState should not change for stateful beans),
         * <code>null</code> is returned.
	     * @param cbc the <code>ControlBeanContext</code> for a control
	     * @return the serailized form of the <code>ControlBeanContext</code>'s
	     * container context invoke state or <code>null</code> if there is no container
	     * context or if the container context does not support serialization
	     */
	    protected byte[] getInvokeStateAsBytes(ControlBeanContext cbc)
	    {
	        byte[] state = null;

	        ControlHandle handle = cbc.getControlHandle();
	        if (handle != null && handle instanceof ContainerInfo)
	        {
	            boolean isStatefulInvocation = ((ContainerInfo)handle).isStateful();
	            // Invoke state is not captured for stateful invocations. In that case the result
	            // stays null.
	            if (!isStatefulInvocation)
	            {
	                // get the control container context from the thread.
                    ControlContainerContext cc = ControlThreadContext.getContext();
	                // A container context that cannot serialize its state gives null. A warning is
	                // logged, and buffering goes on without the state.
	                if (cc instanceof InvokeStateSerializable)
	                    state = ((InvokeStateSerializable)cc).serializeState();
	                else if (logger.isWarnEnabled())
	                    logger.warn(ControlResources.getString("buffer_call_no_state"));
	            }
	        }
	        return state;
	    }

}
