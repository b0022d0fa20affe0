/*
 * Exposes TxnExampleControl as a Beehive ControlBean that passes every call through the
 * interceptor list in methodInterceptors. Each operation resolves its Method once at class load
 * and obtains the implementation with ensureControl. It then runs preInvoke with the interceptor
 * list and calls the implementation directly through the interface. Finally it runs postInvoke in
 * a finally block, passing the result, any Throwable and the name of an interceptor that pivoted.
 */
package example;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

import javax.transaction.Transaction;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.PropertyMap;
import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.apache.beehive.controls.runtime.bean.InterceptorUtils;
import org.apache.beehive.controls.spi.svc.InterceptorPivotException;

/**
 * Bean for {@link TxnExampleControl}, written as com.bea.control.TimerControlBean is: every
 * operation runs between the transaction interceptor's preInvoke and postInvoke.
 */
public class TxnExampleControlBean
   extends ControlBean
   implements TxnExampleControl
{
   static final Method requiredMethod;
   static final Method requiresNewMethod;
   static final Method mandatoryMethod;

   static
   {
      try
      {
         // The class array must match the interface signature exactly. A missing method becomes an
         // ExceptionInInitializerError, and the bean class cannot initialize.
         requiredMethod = TxnExampleControl.class
            .getMethod("required",    new Class[] { Transaction.class });
         requiresNewMethod = TxnExampleControl.class
            .getMethod("requiresNew",    new Class[] { Transaction.class });
         mandatoryMethod = TxnExampleControl.class
            .getMethod("mandatory",    new Class[] { Transaction.class });
      }
      catch (NoSuchMethodException nsme)
      {
         throw new ExceptionInInitializerError(nsme);
      }
   }

   /**
    * Every operation carries @TransactionAttribute, so every one lists the interceptor.
    */
   private static String[] methodInterceptors = InterceptorUtils.prioritizeInterceptors(
      new String[] { "com.bea.control.interceptors.TransactionInterceptor" });

   private static final long serialVersionUID = 1L;

   /**
    * Gives ControlBean TxnExampleControl.class as the interface this bean serves.
    */
   public TxnExampleControlBean(ControlBeanContext ctx, String name, PropertyMap defaultProperties)
   {
      super(ctx, name, defaultProperties, TxnExampleControl.class);
   }

   public String required(Transaction callers)
   {
      java.lang.reflect.Method m        = TxnExampleControlBean.requiredMethod;
      Object[]                 argArray = { callers };

      Object rv = null;
      String pivotedInterceptor = null;

      Throwable thrown = null;
      // ensureControl and the cast both sit outside the try, so a failure in either one skips
      // preInvoke and postInvoke.
      TxnExampleControl target = (TxnExampleControl)ensureControl();

      String retval = null;
      try
      {
         // If an interceptor pivots during preInvoke, the call to target is skipped.
         preInvoke(m, argArray, methodInterceptors);
         retval = target.required(callers);
      }
      catch (InterceptorPivotException e)
      {
         // Returning null here still runs the finally block, so postInvoke receives a null result,
         // no Throwable and the pivoting interceptor's name. On every other path that name stays
         // null.
         pivotedInterceptor = e.getInterceptorName();
         return null;
      }
      catch ( Throwable t )
      {
         thrown = t;

         // Unchecked throwables are rethrown as they are. Checked ones are wrapped, because the
         // interface methods declare none.
         if ( t instanceof Error )
            throw (Error)t;
         if ( t instanceof RuntimeException )
            throw (RuntimeException)t;
         throw new UndeclaredThrowableException(t);
      }
      finally
      {
         // rv hands the result to postInvoke as an Object; it is null after a failure or a pivot.
         rv = retval;
         postInvoke( m, argArray, rv, thrown, methodInterceptors, pivotedInterceptor );
      }
      return retval;
   }

   public String requiresNew(Transaction callers)
   {
      // Follows the same sequence as required; only the Method handle and the interface method
      // called on target differ.
      java.lang.reflect.Method m        = TxnExampleControlBean.requiresNewMethod;
      Object[]                 argArray = { callers };

      Object rv = null;
      String pivotedInterceptor = null;

      Throwable thrown = null;
      TxnExampleControl target = (TxnExampleControl)ensureControl();

      String retval = null;
      try
      {
         preInvoke(m, argArray, methodInterceptors);
         retval = target.requiresNew(callers);
      }
      catch (InterceptorPivotException e)
      {
         pivotedInterceptor = e.getInterceptorName();
         return null;
      }
      catch ( Throwable t )
      {
         thrown = t;

         if ( t instanceof Error )
            throw (Error)t;
         if ( t instanceof RuntimeException )
            throw (RuntimeException)t;
         throw new UndeclaredThrowableException(t);
      }
      finally
      {
         rv = retval;
         postInvoke( m, argArray, rv, thrown, methodInterceptors, pivotedInterceptor );
      }
      return retval;
   }

   public String mandatory(Transaction callers)
   {
      java.lang.reflect.Method m        = TxnExampleControlBean.mandatoryMethod;
      Object[]                 argArray = { callers };

      Object rv = null;
      String pivotedInterceptor = null;

      Throwable thrown = null;
      TxnExampleControl target = (TxnExampleControl)ensureControl();

      String retval = null;
      try
      {
         preInvoke(m, argArray, methodInterceptors);
         retval = target.mandatory(callers);
      }
      catch (InterceptorPivotException e)
      {
         pivotedInterceptor = e.getInterceptorName();
         return null;
      }
      catch ( Throwable t )
      {
         thrown = t;

         if ( t instanceof Error )
            throw (Error)t;
         if ( t instanceof RuntimeException )
            throw (RuntimeException)t;
         throw new UndeclaredThrowableException(t);
      }
      finally
      {
         rv = retval;
         postInvoke( m, argArray, rv, thrown, methodInterceptors, pivotedInterceptor );
      }
      return retval;
   }
}
