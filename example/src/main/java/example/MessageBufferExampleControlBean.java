/*
 * Control bean that routes all three operations through one wrapper, invoke. The wrapper runs the
 * message buffer interceptor in preInvoke before reaching the implementation, then reports the
 * outcome in postInvoke. When the interceptor pivots, the call ends without reaching the
 * implementation. The static Method constants identify the operation both to the interceptor chain
 * and to the dispatch inside invoke. The CallbackNotifier registered in the constructor carries
 * failure callbacks back to a single client listener.
 */
package example;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.TooManyListenersException;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.PropertyMap;
import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.apache.beehive.controls.runtime.bean.InterceptorUtils;
import org.apache.beehive.controls.runtime.bean.UnicastEventNotifier;
import org.apache.beehive.controls.spi.svc.InterceptorPivotException;

/**
 * Bean for {@link MessageBufferExampleControl}, written as com.bea.control.TimerControlBean is:
 * every operation carries @MessageBuffer, so every one lists the message buffer interceptor.
 */
public class MessageBufferExampleControlBean
   extends ControlBean
   implements MessageBufferExampleControl
{
   static final Method processMethod;
   static final Method deliverMethod;
   static final Method storeMethod;

   /**
    * Looked up once per class; a missing method makes class initialization fail with
    * ExceptionInInitializerError instead of failing on the first call.
    */
   static
   {
      try
      {
         processMethod = MessageBufferExampleControl.class.getMethod("process", new Class[] { String.class });
         deliverMethod = MessageBufferExampleControl.class.getMethod("deliver", new Class[] { String.class });
         storeMethod = MessageBufferExampleControl.class.getMethod("store", new Class[] { String.class });
      }
      catch (NoSuchMethodException nsme)
      {
         throw new ExceptionInInitializerError(nsme);
      }
   }

   /**
    * One prioritized list, shared by every operation because all three are buffered.
    */
   private static String[] methodInterceptors = InterceptorUtils.prioritizeInterceptors(
      new String[] { "com.bea.wlw.runtime.messagebuffer.interceptor.MessageBufferInterceptorImpl" });

   private static final long serialVersionUID = 1L;

   public MessageBufferExampleControlBean(ControlBeanContext ctx, String name, PropertyMap defaultProperties)
   {
      super(ctx, name, defaultProperties, MessageBufferExampleControl.class);
      // Registering this notifier is what makes the cast in addCallbackListener valid.
      setEventNotifier(Callback.class, new CallbackNotifier());
   }

   public void process(String item)
   {
      invoke(processMethod, item);
   }

   public void deliver(String item)
   {
      invoke(deliverMethod, item);
   }

   public void store(String item)
   {
      invoke(storeMethod, item);
   }

   /**
    * The shape of each generated wrapper; a buffered call ends in the interceptor's pivot.
    */
   private void invoke(Method m, String item)
   {
      Object[] argArray = { item };
      String pivotedInterceptor = null;
      Throwable thrown = null;
      // ensureControl runs before preInvoke, on pivoted calls as well as direct ones.
      MessageBufferExampleControl target = (MessageBufferExampleControl)ensureControl();

      try
      {
         preInvoke(m, argArray, methodInterceptors);
         // Dispatch is by identity against the static Method constants; any Method other than
         // process or deliver falls through to store.
         if (m == processMethod)
            target.process(item);
         else if (m == deliverMethod)
            target.deliver(item);
         else
            target.store(item);
      }
      catch (InterceptorPivotException e)
      {
         // A pivot is not a failure: thrown stays null, and the finally block still passes the
         // pivoting interceptor's name to postInvoke after this return.
         pivotedInterceptor = e.getInterceptorName();
         return;
      }
      catch ( Throwable t )
      {
         thrown = t;

         // Unchecked throwables pass through unchanged; anything checked is wrapped, since none of
         // the operations declares one.
         if ( t instanceof Error )
            throw (Error)t;
         if ( t instanceof RuntimeException )
            throw (RuntimeException)t;
         throw new UndeclaredThrowableException(t);
      }
      finally
      {
         // Runs on every path, including the pivot's return and the rethrows, with null as the
         // result since all operations are void.
         postInvoke( m, argArray, null, thrown, methodInterceptors, pivotedInterceptor );
      }
   }

   /**
    * The notifier keeps a single listener, read back through getListener, so adding a second one
    * can raise TooManyListenersException.
    */
   public synchronized void addCallbackListener(Callback listener)
      throws TooManyListenersException
   {
      ((CallbackNotifier) getEventNotifier(Callback.class)).addListener(listener);
   }

   /**
    * Passes onAsyncFailure to the client's listener, if there is one.
    */
   protected class CallbackNotifier
      extends UnicastEventNotifier
      implements Callback
   {
      private static final long serialVersionUID = 1L;

      public void onAsyncFailure(String methodName, Object[] exceptions)
      {
         // With no listener registered, the failure report is dropped.
         Callback listener = (Callback) getListener();
         if (listener != null)
            listener.onAsyncFailure(methodName, exceptions);
      }
   }
}
