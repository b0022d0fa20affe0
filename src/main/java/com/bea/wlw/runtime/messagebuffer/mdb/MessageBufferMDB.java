package com.bea.wlw.runtime.messagebuffer.mdb;

import com.bea.control.RetryException;
import com.bea.wlw.runtime.core.util.Duration;
import com.bea.wlw.runtime.interceptors.security.ControlSecurity;
import com.bea.wlw.runtime.messagebuffer.common.MessageBufferRequest;
import com.bea.wlw.runtime.messagebuffer.common.MessageBufferRouterControl;
import com.bea.wlw.util.internal.ControlResources;
import com.bea.wlw.util.internal.WlwLogger;

import java.lang.reflect.Method;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.beehive.controls.api.context.ControlHandle;
import org.apache.beehive.controls.api.events.EventRef;

import weblogic.ejb.spi.JmsMessageDrivenBean;
import weblogic.jms.common.MessageImpl;
import weblogic.jms.extensions.WLSession;
import weblogic.security.acl.internal.AuthenticatedSubject;

/**
 * Queue listener that replays buffered requests through the router control. Failures are either
 * rolled back for JMS redelivery or, on the last attempt, reported through onFailure.
 */
public class MessageBufferMDB extends ControlSecurity
        implements MessageDrivenBean, MessageListener, JmsMessageDrivenBean {

  private static final WlwLogger logger = WlwLogger.getInstance(MessageBufferMDB.class);

  /**
   * The MessageDrivenContext is used for lifecycle methods involved in message driven
   * beans.
   */
  private transient MessageDrivenContext mdc;

  /**
   * The JMS session associated with this MDB.
   */
  private transient Session jmsSession;

  /**
   * Static and set by the container, so it is true for the whole class once any instance has been
   * given a context.
   */
  private static boolean deployed = false;

  public MessageBufferMDB() {
  }

  public static boolean isDeployed() {
    // True once the container has set a MessageDrivenContext on this MDB.
    return deployed;
  }

  public void setMessageDrivenContext(MessageDrivenContext mdc) {
    deployed = true;
    this.mdc = mdc;
  }

  public void setSession(Session session) {
    jmsSession = session;
  }


  /**
   * Gets called by the transport to process any bufferred requests.
   *
   * @param inMessage
   */
  public void onMessage(Message inMessage) {

    logger.debug( ControlResources.getString("buffer_mdb_enter_onmessage") );

    // This is used return status to the debugger
    boolean success = false;


    //
    // The buffered request carried by the message
    //
    MessageBufferRequest req = null;

    //
    // This is not the control bean context but just a control bean context handle
    // exposed by the container
    //
    ControlHandle handle = null;


    try {

      // Any message that is not an ObjectMessage fails this cast and is handled on the failure
      // path.
      ObjectMessage objMsg = (ObjectMessage) inMessage;
      Object obj = objMsg.getObject();

      if ( obj instanceof MessageBufferRequest ) {

        req = (MessageBufferRequest) obj;
        handle = req.getRouterControlHandle();

        /*
         * Fire the onBufferedCall event on the router control through its handle.
         */

        final Object[] eventArgs = new Object[] {req};

        final Method eventMethod = MessageBufferRouterControl.BufferedInvokeCallback.class.getMethod("onBufferedCall",
                new Class[] {MessageBufferRequest.class});
        // Now, we check if security subject exists for this invocation
        AuthenticatedSubject subject = req.getSubject();
        // The caller's subject travels with the request. It is pushed around the event so the
        // replay runs as that caller, and the finally block always pops it.
        if (subject != null) {
            pushSubject(subject);
        }

        try {
            logger.debug( ControlResources.getString("buffer_before_rtrctl_callback") );
            handle.sendEvent( new EventRef(eventMethod), eventArgs );
            logger.debug( ControlResources.getString("buffer_after_rtrctl_callback") );
        }
        finally {
            if (subject != null) {
                popSubject();
            }            
        }

        // we made it here, delivered to router control
        success = true;

      }
      else {
        logger.warn( ControlResources.getString("buffer_invalid_request_to_mdb",
                                                objMsg.getObject().toString()) );
      }
    }
    catch (Exception  e) {

      try {

          // Checks for specific retry delay set by user code.
          Throwable rootCause = getRootCause( e );
          String delayStr = null;

          if ( rootCause instanceof RetryException ) {
              delayStr = ((RetryException)rootCause).getRetryDelay();
          }
          else if (rootCause instanceof weblogic.wsee.jws.RetryException) {
              delayStr = ((weblogic.wsee.jws.RetryException)rootCause).getRetryDelay();
          }

          // Default is retry delay specified in the job; without a request, JMS keeps its own
          long delay = (req != null) ? req.getRetryDelay() : -1;

          // If retry delay was passed back by RetryException then parse it and switch
          if ( delayStr != null && !delayStr.equals(RetryException.DEFAULT_DELAY) ) {
            Duration retryDelay = new Duration(delayStr);
            delay = retryDelay.convertToSeconds(null);
          }

          // Specifying negative retry delay means it's the same as an asynch
          // call and we should let JMS do whatever it normal does
          if ( delay >=0 ) {
              // We're using WebLogic JMS
              if ( jmsSession instanceof WLSession ) {
                  WLSession wlSession = (WLSession) jmsSession;
                  logger.debug( ControlResources.getString("buffer_reconfigured_redelivery_delay",
                                                     new Long(wlSession.getRedeliveryDelay()),
                                                     new Long(delay) ));
                  // Seconds are turned into milliseconds. This changes the delay for the whole
                  // session, not only for this message.
                  wlSession.setRedeliveryDelay( delay * 1000L );
              }
          }

          MessageImpl msgImpl = (MessageImpl) inMessage;

          //
          // Check if failed maximum number of attempts
          //
          if ( msgImpl.getDeliveryCount() >= msgImpl.getJMSRedeliveryLimit() + 1 ) {

              logger.error( ControlResources.getString("buffer_exceeded_redelivery_limit"), e );
              //
              // Still deliver the onFailure event to the router control.
              //
              if ( req != null && handle != null ) {
                    /*
                     * Fire the onFailure event on the router control through its handle.
                     */

                final Object[] eventArgs = new Object[] {req};

                // Last attempt: the router is told about the failure, and the transaction is not
                // rolled back, so the message is used up instead of redelivered.
                final Method eventMethod = MessageBufferRouterControl.BufferedFailureCallback.class.
                        getMethod("onFailure", new Class[] {MessageBufferRequest.class});
                // Now, we check if security subject exists for this invocation
                AuthenticatedSubject subject = req.getSubject();
                if (subject != null) {
                    pushSubject(subject);
                }

                try {
                    logger.debug( ControlResources.getString("buffer_before_onasyncfailure") );
                    handle.sendEvent( new EventRef(eventMethod), eventArgs );
                    logger.debug( ControlResources.getString("buffer_after_onasyncfailure") );
                }
                finally {
                    if (subject != null) {
                        popSubject();
                    }
                }
              }
          }

          else {
              String warning =
                      ControlResources.getString("buffer_call_x_of_y_failed",
                            new Integer(msgImpl.getDeliveryCount()),
                            new Integer(msgImpl.getJMSRedeliveryLimit()+1) );
              logger.warn( warning, e );
              // Rollback makes JMS deliver the message again, after the delay set above.
              mdc.setRollbackOnly();
          }
      }
      catch (Exception asyncE) {
           // A failure while handling the failure rolls back too, so the message is not lost.
           logger.error(ControlResources.getString("buffer_cant_delivery_onasyncfailure"),
                   asyncE );
           mdc.setRollbackOnly();
      }
    }
    finally {
      if ( logger.isDebugEnabled() ) {
        String msg=null;
        if (success) {
          msg = ControlResources.getString("buffer_success");
        }
        else {
          msg = ControlResources.getString("buffer_failed");
        }
        logger.debug( ControlResources.getString("buffer_mdb_exit_onmessage", msg) );
      }
    }
  }


  /**
   * Gets the root cause exception.
   */
  protected Throwable getRootCause(Exception e) {
      Throwable root = e;
      // Follows the cause chain to its end, so a RetryException wrapped by the event dispatch is
      // still found.
      while ( root.getCause() != null ) {
          root = root.getCause();
      }
      return root;
  }

  /**
   * The ejbCreate method is called before a message driven bean is used
   * to service requests.
   */
  public void ejbCreate() {
  }

  /**
   * The ejbRemove method is called by the container when a bean instance is no longer needed.
   */
  public void ejbRemove() {
  }

}
