/*
 * Wraps a TimerControl implementation in a Beehive control bean so that every timer operation runs
 * through the container's invocation hooks. Each public timer method picks a Method handle cached
 * at class load, calls preInvoke, hands off to the implementation returned by ensureControl, and
 * calls postInvoke in a finally block. start, stop, restart and the onTimeout callback also pass
 * an interceptor name list, so one interceptor can pivot and skip the real call. The TimerSettings
 * properties are stored in and read from the bean's control property map. Timeout events reach a
 * registered Callback listener through the inner CallbackNotifier, which runs its own pre- and
 * post-event interceptor passes.
 */
package com.bea.control;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TooManyListenersException;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.BaseProperties;
import org.apache.beehive.controls.api.properties.PropertyKey;
import org.apache.beehive.controls.api.properties.PropertyMap;
import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.apache.beehive.controls.runtime.bean.InterceptorUtils;
import org.apache.beehive.controls.runtime.bean.UnicastEventNotifier;
import org.apache.beehive.controls.spi.svc.Interceptor;
import org.apache.beehive.controls.spi.svc.InterceptorPivotException;

/**
 * Default implementation bean for {@link TimerControl}.
 */
public class TimerControlBean
   extends ControlBean
   implements TimerControl
{

   /**
    * Resolved once from the interface in the static block below, so every call to one operation
    * hands the same Method object to preInvoke, postInvoke and the parameter-name lookup.
    */
   static final Method stopMethod;
   static final Method restartMethod;
   static final Method setRepeatsEveryStringMethod;
   static final Method isRunningMethod;
   static final Method setTimeoutStringMethod;
   static final Method getTimeoutAtMethod;
   static final Method setPayloadMethod;
   static final Method setTimeoutAtMethod;
   static final Method getCoalesceEventsMethod;
   static final Method getRepeatsEveryMethod;
   static final Method getPayloadMethod;
   static final Method startMethod;
   static final Method getTimeoutMethod;
   static final Method setCoalesceEventsMethod;
   static final Method setRepeatsEveryLongMethod;
   static final Method setTimeoutLongMethod;
   static final Method callbackOnTimeoutEvent;

   /**
    * Keyed by the Method handles above, each mapped to its parameter names in declaration order;
    * getParameterNames looks names up here before it falls back to the superclass.
    */
   static HashMap<Method, String[]> methodParamMap = new HashMap<Method, String[]>();

   /**
    * Each lookup uses the exact parameter types, because setTimeout and setRepeatsEvery each have
    * a String and a long overload and only the types tell them apart.
    */
   static
   {
      try
      {
         // A method with no parameters is still given an empty name array, so containsKey in
         // getParameterNames finds it and the superclass is never asked about it.
         stopMethod = com.bea.control.TimerControl.class
            .getMethod("stop",    new Class[] { });
         methodParamMap.put(stopMethod, new String[] {});
         restartMethod = com.bea.control.TimerControl.class
            .getMethod("restart",    new Class[] { });
         methodParamMap.put(restartMethod, new String[] {});
         setRepeatsEveryStringMethod = com.bea.control.TimerControl.class
            .getMethod("setRepeatsEvery",    new Class[] { String.class });
         methodParamMap.put(setRepeatsEveryStringMethod, new String[] {"duration"});
         isRunningMethod = com.bea.control.TimerControl.class
            .getMethod("isRunning",    new Class[] { });
         methodParamMap.put(isRunningMethod, new String[] {});
         setTimeoutStringMethod = com.bea.control.TimerControl.class
            .getMethod("setTimeout",    new Class[] { String.class });
         methodParamMap.put(setTimeoutStringMethod, new String[] {"delay"});
         getTimeoutAtMethod = com.bea.control.TimerControl.class
            .getMethod("getTimeoutAt",    new Class[] { });
         methodParamMap.put(getTimeoutAtMethod, new String[] {});
         setPayloadMethod = com.bea.control.TimerControl.class
            .getMethod("setPayload",    new Class[] { Serializable.class });
         methodParamMap.put(setPayloadMethod, new String[] {"payload"});
         setTimeoutAtMethod = com.bea.control.TimerControl.class
            .getMethod("setTimeoutAt",    new Class[] { Date.class });
         methodParamMap.put(setTimeoutAtMethod, new String[] {"time"});
         getCoalesceEventsMethod = com.bea.control.TimerControl.class
            .getMethod("getCoalesceEvents",    new Class[] { });
         methodParamMap.put(getCoalesceEventsMethod, new String[] {});
         getRepeatsEveryMethod = com.bea.control.TimerControl.class
            .getMethod("getRepeatsEvery",    new Class[] { });
         methodParamMap.put(getRepeatsEveryMethod, new String[] {});
         getPayloadMethod = com.bea.control.TimerControl.class
            .getMethod("getPayload",    new Class[] { });
         methodParamMap.put(getPayloadMethod, new String[] {});
         startMethod = com.bea.control.TimerControl.class
            .getMethod("start",    new Class[] { });
         methodParamMap.put(startMethod, new String[] {});
         getTimeoutMethod = com.bea.control.TimerControl.class
            .getMethod("getTimeout",    new Class[] { });
         methodParamMap.put(getTimeoutMethod, new String[] {});
         // Boolean.TYPE is the primitive boolean class; the interface method takes boolean, so
         // Boolean.class would not match and would throw NoSuchMethodException.
         setCoalesceEventsMethod = com.bea.control.TimerControl.class
            .getMethod("setCoalesceEvents",    new Class[] { Boolean.TYPE });
         methodParamMap.put(setCoalesceEventsMethod, new String[] {"coalesceEvents"});
         setRepeatsEveryLongMethod = com.bea.control.TimerControl.class
            .getMethod("setRepeatsEvery",    new Class[] { Long.TYPE });
         methodParamMap.put(setRepeatsEveryLongMethod, new String[] {"seconds"});
         setTimeoutLongMethod = com.bea.control.TimerControl.class
            .getMethod("setTimeout",    new Class[] { Long.TYPE });
         methodParamMap.put(setTimeoutLongMethod, new String[] {"seconds"});
         // The callback is resolved from the nested Callback interface, not from TimerControl, and
         // its two names line up with the argArray that onTimeout builds.
         callbackOnTimeoutEvent = Callback.class
            .getMethod("onTimeout",    new Class[] { Long.TYPE, Serializable.class });
         methodParamMap.put(callbackOnTimeoutEvent, new String[] {"time", "data"});
      }
      catch (NoSuchMethodException nsme)
      {
         // A missing method makes class initialization fail outright, so the class can never load
         // with some of the final Method fields left unset.
         throw new ExceptionInInitializerError(nsme);
      }
   }

   /**
    * Interceptor lists exist only for start, stop, restart and the onTimeout callback; every other
    * operation uses the preInvoke and postInvoke overloads without a list.
    */
   private static String[] stopMethodInterceptors = { "com.bea.control.interceptors.TransactionInterceptor"
   };

   private static String[] restartMethodInterceptors = { "com.bea.control.interceptors.TransactionInterceptor"
   };

   private static String[] startMethodInterceptors = { "com.bea.control.interceptors.TransactionInterceptor"
   };

   private static String[] callbackOnTimeoutEventInterceptors = { "com.bea.control.interceptors.TransactionInterceptor"
   };

   /**
    * Static initializers run in textual order, so these arrays are already filled when this block
    * replaces each one with the list that InterceptorUtils.prioritizeInterceptors returns, and
    * that list is the one used at call time.
    */
   static
   {
      stopMethodInterceptors = InterceptorUtils.prioritizeInterceptors(stopMethodInterceptors);
      restartMethodInterceptors = InterceptorUtils.prioritizeInterceptors(restartMethodInterceptors);
      startMethodInterceptors = InterceptorUtils.prioritizeInterceptors(startMethodInterceptors);
      callbackOnTimeoutEventInterceptors = InterceptorUtils.prioritizeInterceptors(callbackOnTimeoutEventInterceptors);
   }

   // Define property keys from implementation.
   public final static PropertyKey ControlImplementationKey = new PropertyKey( BaseProperties.class, "controlImplementation" );
   /**
    * Each key pairs the TimerSettings annotation type with one member name, and the typed
    * accessors further down read or write the matching control property through it.
    */
   public final static PropertyKey TimerSettingTimeoutKey = new PropertyKey( TimerSettings.class, "timeout" );
   public final static PropertyKey TimerSettingTimeoutSecondsKey = new PropertyKey( TimerSettings.class, "timeoutSeconds" );
   public final static PropertyKey TimerSettingRepeatsEveryKey = new PropertyKey( TimerSettings.class, "repeatsEvery" );
   public final static PropertyKey TimerSettingRepeatsEverySecondsKey = new PropertyKey( TimerSettings.class, "repeatsEverySeconds" );
   public final static PropertyKey TimerSettingCoalesceEventsKey = new PropertyKey( TimerSettings.class, "coalesceEvents" );
   public final static PropertyKey TimerSettingTransactionalKey = new PropertyKey( TimerSettings.class, "transactional" );
   public final static PropertyKey TimerSettingJndiContextFactoryKey = new PropertyKey( TimerSettings.class, "jndiContextFactory" );
   public final static PropertyKey TimerSettingJndiProviderURLKey = new PropertyKey( TimerSettings.class, "jndiProviderURL" );
   /**
    * Static, so one map is shared by every TimerControlBean instance through getPropertyMapCache.
    */
   private static HashMap annotCache = new HashMap();

   private static final long serialVersionUID = 1L;

   /**
    * Passes TimerControl as the control class to the four-argument constructor.
    */
   public TimerControlBean(ControlBeanContext ctx, String name, PropertyMap defaultProperties)
   {
      this(ctx, name, defaultProperties, com.bea.control.TimerControl.class);
   }

   public TimerControlBean()
   {
      // Passes null context, name and default properties on to the three-argument constructor.
      this(null,null,null);
   }

   protected TimerControlBean(ControlBeanContext ctx, String name, PropertyMap defaultProperties, Class controlClass)
   {
      super(ctx, name, defaultProperties, controlClass);

      // Registering the notifier at construction is what makes the casts of
      // getEventNotifier(Callback.class) to CallbackNotifier work in onTimeout and in the listener
      // methods.
      setEventNotifier(Callback.class, new CallbackNotifier());
   }

   /**
    * Returns the declared names for any method in methodParamMap and defers to the superclass for
    * any other; for example, setTimeoutLongMethod yields {"seconds"} and callbackOnTimeoutEvent
    * yields {"time", "data"}.
    */
   protected String[] getParameterNames(java.lang.reflect.Method m) {
      if(methodParamMap.containsKey(m))
         return methodParamMap.get(m);
      else
         return super.getParameterNames(m);
   }

   public void stop()
   {
      // Every operation wrapper below follows this shape: cached Method, boxed argument array, rv
      // for the value postInvoke reports, thrown for the failure it reports, and the target from
      // ensureControl.
      java.lang.reflect.Method m        = TimerControlBean.stopMethod;
      Object[]                 argArray = { };

      Object rv = null;
      String pivotedInterceptor = null;
      
      Throwable thrown = null;
      // ensureControl is called before the try block, so a failure to obtain the implementation
      // escapes without preInvoke or postInvoke ever running.
      TimerControl target = (TimerControl)ensureControl();

      try
      {
         // If an interceptor in the list pivots, preInvoke throws InterceptorPivotException and
         // target.stop is never reached.
         preInvoke(m, argArray, stopMethodInterceptors);
         target.stop();
      }
      catch (InterceptorPivotException e)
      {
         // The pivoting interceptor's name is kept for the finally block, so postInvoke learns
         // which interceptor stopped the call; no exception reaches the caller and thrown stays
         // null.
         pivotedInterceptor = e.getInterceptorName();
         return;
      }
      catch ( Throwable t )
      {
         // thrown is set before any rethrow so the finally block can report the failure. Errors
         // and RuntimeExceptions pass through unchanged, and any checked throwable is wrapped
         // because stop declares none.
         thrown = t;
         
         if ( t instanceof Error )
            throw (Error)t;
         if ( t instanceof RuntimeException )
            throw (RuntimeException)t;
         throw new UndeclaredThrowableException(t);
      }
      finally
      {
         // Runs on normal return, on the pivot return and on every exception; rv stays null
         // because stop returns nothing.
         postInvoke( m, argArray, rv, thrown, stopMethodInterceptors, pivotedInterceptor );
      }
   }
            
   /**
    * Same flow as stop, but with the restart interceptor list.
    */
   public void restart()
   {
      java.lang.reflect.Method m        = TimerControlBean.restartMethod;
      Object[]                 argArray = { };
      
      Object rv = null;
      String pivotedInterceptor = null;
      
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

      try
      {
         preInvoke(m, argArray, restartMethodInterceptors);
         target.restart();
      }
      catch (InterceptorPivotException e)
      {
         pivotedInterceptor = e.getInterceptorName();
         return;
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
         postInvoke( m, argArray, rv, thrown, restartMethodInterceptors, pivotedInterceptor );
      }
   }
            
   /**
    * No interceptor list, so no pivot can occur; any Throwable goes to the general handler, which
    * records it and then rethrows or wraps it.
    */
   public void setRepeatsEvery(String duration)
   {
      java.lang.reflect.Method m        = TimerControlBean.setRepeatsEveryStringMethod;
      Object[]                 argArray = { duration };
      
      Object rv = null;
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

      try
      {
         preInvoke(m, argArray);
         target.setRepeatsEvery(duration);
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
         postInvoke( m, argArray, rv, thrown );
      }
   }
            
   /**
    * retval starts as false, so if the target throws, postInvoke is still handed false along with
    * the recorded throwable.
    */
   public boolean isRunning()
   {
      java.lang.reflect.Method m        = TimerControlBean.isRunningMethod;
      Object[]                 argArray = { };
      
      Object rv = null;
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

boolean retval = false;
      try
      {
         preInvoke(m, argArray);
retval = target.isRunning();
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
         // rv is set in the finally block so postInvoke sees the boxed result whether the call
         // succeeded or not; in both cases it is retval's value at that moment.
         rv = retval;
         postInvoke( m, argArray, rv, thrown );
      }
      return retval;

   }
            
   public void setTimeout(String delay)
   {
      java.lang.reflect.Method m        = TimerControlBean.setTimeoutStringMethod;
      Object[]                 argArray = { delay };
      
      Object rv = null;
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

      try
      {
         preInvoke(m, argArray);
         target.setTimeout(delay);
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
         postInvoke( m, argArray, rv, thrown );
      }
   }
            
   /**
    * Same wrapper without interceptors; if the target throws, postInvoke receives a null rv.
    */
   public Date getTimeoutAt()
   {
      java.lang.reflect.Method m        = TimerControlBean.getTimeoutAtMethod;
      Object[]                 argArray = { };
      
      Object rv = null;
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

Date retval = null;
      try
      {
         preInvoke(m, argArray);
retval = target.getTimeoutAt();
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
         postInvoke( m, argArray, rv, thrown );
      }
      return retval;

   }
            
   /**
    * The payload passes through by reference in both argArray and the delegated call; nothing here
    * copies it.
    */
   public void setPayload(Serializable payload)
   {
      java.lang.reflect.Method m        = TimerControlBean.setPayloadMethod;
      Object[]                 argArray = { payload };
      
      Object rv = null;
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

      try
      {
         preInvoke(m, argArray);
         target.setPayload(payload);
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
         postInvoke( m, argArray, rv, thrown );
      }
   }
            
   /**
    * The same Date reference is handed to preInvoke, to the target and to postInvoke.
    */
   public void setTimeoutAt(Date time)
   {
      java.lang.reflect.Method m        = TimerControlBean.setTimeoutAtMethod;
      Object[]                 argArray = { time };
      
      Object rv = null;
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

      try
      {
         preInvoke(m, argArray);
         target.setTimeoutAt(time);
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
         postInvoke( m, argArray, rv, thrown );
      }
   }
            
   /**
    * Same pattern as isRunning, with false as the default that postInvoke sees on failure.
    */
   public boolean getCoalesceEvents()
   {
      java.lang.reflect.Method m        = TimerControlBean.getCoalesceEventsMethod;
      Object[]                 argArray = { };
      
      Object rv = null;
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

boolean retval = false;
      try
      {
         preInvoke(m, argArray);
retval = target.getCoalesceEvents();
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
         postInvoke( m, argArray, rv, thrown );
      }
      return retval;

   }
            
   /**
    * A null retval can reach postInvoke either because the target returned null or because it
    * threw; thrown is what tells the two cases apart.
    */
   public String getRepeatsEvery()
   {
      java.lang.reflect.Method m        = TimerControlBean.getRepeatsEveryMethod;
      Object[]                 argArray = { };
      
      Object rv = null;
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

String retval = null;
      try
      {
         preInvoke(m, argArray);
retval = target.getRepeatsEvery();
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
         postInvoke( m, argArray, rv, thrown );
      }
      return retval;

   }
            
   /**
    * Same pattern as getRepeatsEvery, with a Serializable result.
    */
   public Serializable getPayload()
   {
      java.lang.reflect.Method m        = TimerControlBean.getPayloadMethod;
      Object[]                 argArray = { };
      
      Object rv = null;
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

Serializable retval = null;
      try
      {
         preInvoke(m, argArray);
retval = target.getPayload();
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
         postInvoke( m, argArray, rv, thrown );
      }
      return retval;

   }
            
   /**
    * Same flow as stop and restart, but with the start interceptor list, so a pivot here means the
    * timer's start is skipped.
    */
   public void start()
   {
      java.lang.reflect.Method m        = TimerControlBean.startMethod;
      Object[]                 argArray = { };
      
      Object rv = null;
      String pivotedInterceptor = null;
      
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

      try
      {
         preInvoke(m, argArray, startMethodInterceptors);
         target.start();
      }
      catch (InterceptorPivotException e)
      {
         pivotedInterceptor = e.getInterceptorName();
         return;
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
         postInvoke( m, argArray, rv, thrown, startMethodInterceptors, pivotedInterceptor );
      }
   }
            
   /**
    * retval starts at 0, so a failed call reports 0 to postInvoke; on success it is boxed to Long
    * when assigned to rv.
    */
   public long getTimeout()
   {
      java.lang.reflect.Method m        = TimerControlBean.getTimeoutMethod;
      Object[]                 argArray = { };
      
      Object rv = null;
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

long retval = 0;
      try
      {
         preInvoke(m, argArray);
retval = target.getTimeout();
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
         postInvoke( m, argArray, rv, thrown );
      }
      return retval;

   }
            
   /**
    * Autoboxing turns the boolean argument into a Boolean inside argArray, so the hooks see an
    * object and not a primitive.
    */
   public void setCoalesceEvents(boolean coalesceEvents)
   {
      java.lang.reflect.Method m        = TimerControlBean.setCoalesceEventsMethod;
      Object[]                 argArray = { coalesceEvents };
      
      Object rv = null;
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

      try
      {
         preInvoke(m, argArray);
         target.setCoalesceEvents(coalesceEvents);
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
         postInvoke( m, argArray, rv, thrown );
      }
   }
            
   /**
    * seconds is boxed to Long in argArray, and the overload is the long one, matched through
    * setRepeatsEveryLongMethod.
    */
   public void setRepeatsEvery(long seconds)
   {
      java.lang.reflect.Method m        = TimerControlBean.setRepeatsEveryLongMethod;
      Object[]                 argArray = { seconds };
      
      Object rv = null;
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

      try
      {
         preInvoke(m, argArray);
         target.setRepeatsEvery(seconds);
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
         postInvoke( m, argArray, rv, thrown );
      }
   }
            
   /**
    * Mirrors the long setRepeatsEvery overload, but for setTimeoutLongMethod.
    */
   public void setTimeout(long seconds)
   {
      java.lang.reflect.Method m        = TimerControlBean.setTimeoutLongMethod;
      Object[]                 argArray = { seconds };
      
      Object rv = null;
      Throwable thrown = null;
      TimerControl target = (TimerControl)ensureControl();

      try
      {
         preInvoke(m, argArray);
         target.setTimeout(seconds);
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
         postInvoke( m, argArray, rv, thrown );
      }
   }
            
   /**
    * Property setters are synchronized on the bean and the getters are not; each setter writes one
    * key in the control property map.
    */
   public synchronized void setControlImplementation ( String controlImplementation )
   {
      setControlProperty( ControlImplementationKey, controlImplementation );
   }    

   public String getControlImplementation (  )
   {
      return (String) getControlProperty( ControlImplementationKey );
   }    

   public synchronized void setTimerSettingTimeout ( String timeout )
   {
      setControlProperty( TimerSettingTimeoutKey, timeout );
   }    

   public String getTimerSettingTimeout (  )
   {
      return (String) getControlProperty( TimerSettingTimeoutKey );
   }    

   /**
    * The long is autoboxed to Long when stored; the getter below casts the stored value back to
    * Long and unboxes it.
    */
   public synchronized void setTimerSettingTimeoutSeconds ( long timeoutSeconds )
   {
      setControlProperty( TimerSettingTimeoutSecondsKey, timeoutSeconds );
   }    

   public long getTimerSettingTimeoutSeconds (  )
   {
      return ((Long) getControlProperty( TimerSettingTimeoutSecondsKey )).longValue();
   }    

   public synchronized void setTimerSettingRepeatsEvery ( String repeatsEvery )
   {
      setControlProperty( TimerSettingRepeatsEveryKey, repeatsEvery );
   }    

   public String getTimerSettingRepeatsEvery (  )
   {
      return (String) getControlProperty( TimerSettingRepeatsEveryKey );
   }    

   public synchronized void setTimerSettingRepeatsEverySeconds ( long repeatsEverySeconds )
   {
      setControlProperty( TimerSettingRepeatsEverySecondsKey, repeatsEverySeconds );
   }    

   public long getTimerSettingRepeatsEverySeconds (  )
   {
      return ((Long) getControlProperty( TimerSettingRepeatsEverySecondsKey )).longValue();
   }    

   public synchronized void setTimerSettingCoalesceEvents ( boolean coalesceEvents )
   {
      // Stores the shared Boolean constants and not a new Boolean, and the getter casts and
      // unboxes the value in the same way.
      setControlProperty( TimerSettingCoalesceEventsKey, coalesceEvents? Boolean.TRUE : Boolean.FALSE );
   }    

   public boolean isTimerSettingCoalesceEvents (  )
   {
      return ((Boolean) getControlProperty( TimerSettingCoalesceEventsKey )).booleanValue();
   }    

   public synchronized void setTimerSettingTransactional ( boolean transactional )
   {
      setControlProperty( TimerSettingTransactionalKey, transactional? Boolean.TRUE : Boolean.FALSE );
   }    

   public boolean isTimerSettingTransactional (  )
   {
      return ((Boolean) getControlProperty( TimerSettingTransactionalKey )).booleanValue();
   }    

   public synchronized void setTimerSettingJndiContextFactory ( String jndiContextFactory )
   {
      setControlProperty( TimerSettingJndiContextFactoryKey, jndiContextFactory );
   }    

   public String getTimerSettingJndiContextFactory (  )
   {
      return (String) getControlProperty( TimerSettingJndiContextFactoryKey );
   }    

   public synchronized void setTimerSettingJndiProviderURL ( String jndiProviderURL )
   {
      setControlProperty( TimerSettingJndiProviderURLKey, jndiProviderURL );
   }    

   public String getTimerSettingJndiProviderURL (  )
   {
      return (String) getControlProperty( TimerSettingJndiProviderURLKey );
   }    

   /**
    * A non-static inner class, so it can reach the bean's getEventNotifier and interceptor lookup
    * through TimerControlBean.this.
    */
   protected class CallbackNotifier
      extends UnicastEventNotifier
      implements Callback, Serializable
   {
      private static final long serialVersionUID = 1L;
      
      /**
       * Delivers a timeout to the listener of the notifier that is registered for Callback,
       * running the callback interceptors before and after the listener call.
       */
      public void onTimeout(long time,
                           Serializable data)
      {
         java.lang.reflect.Method m        = TimerControlBean.callbackOnTimeoutEvent;
         Object                   rv       = null;
         
         Throwable thrown = null;
         
         // The notifier is fetched again from the enclosing bean rather than taken from this, so
         // delivery goes to whatever listener that registered notifier holds.
         CallbackNotifier notifier = (CallbackNotifier) TimerControlBean.this.
                                                           getEventNotifier(Callback.class);
         Callback         listener = (Callback) notifier.getListener();
         
         // With no listener, the event is dropped: no interceptor sees preEvent or postEvent and
         // no exception is raised.
         if (listener != null)
         {
            // time is boxed to Long for the interceptors, while the listener itself gets the
            // primitive value.
            Object[] argArray = {time, data};
            String pivotedInterceptor = null;
            
            try
            {
               preEvent(m, argArray, callbackOnTimeoutEventInterceptors);
               listener.onTimeout(time,data);
            }
            catch (InterceptorPivotException e)
            {
               // A pivot skips the listener call; the finally block still runs postEvent with the
               // pivoting name, so only that interceptor and the ones before it see postEvent.
               pivotedInterceptor = e.getInterceptorName();
               return;
            }
            catch ( Throwable t )
            {
               // The listener's failure is recorded for postEvent, then rethrown as is if
               // unchecked or wrapped in UndeclaredThrowableException if checked, as in the
               // operation wrappers.
               thrown = t;
               
               if ( t instanceof Error )
                  throw (Error)t;
               if ( t instanceof RuntimeException )
                  throw (RuntimeException)t;
               throw new UndeclaredThrowableException(t);
            }
            finally
            {
               postEvent(m, argArray, rv, thrown, callbackOnTimeoutEventInterceptors, pivotedInterceptor);
            }
         }
      }
      
      /**
       * Runs the interceptors in list order, with ensureInterceptor resolving each name to an
       * Interceptor object.
       */
      private void preEvent(java.lang.reflect.Method m,
                            Object[]                 argArray,
                            String[]                 interceptors)
         throws InterceptorPivotException
      {
         for (String interceptorName : interceptors)
         {
            Interceptor interceptor = ensureInterceptor(interceptorName);
            try
            {
               interceptor.preEvent(TimerControlBean.this, Callback.class, m, argArray);
            }
            catch (InterceptorPivotException e)
            {
               // Tags the exception with the pivoting name before rethrowing it, which ends the
               // loop, so interceptors later in the list never get preEvent.
               e.setInterceptorName(interceptorName);
               throw e;
            }
         }
      }
      
      private void postEvent(java.lang.reflect.Method m,
                             Object[]                 argArray,
                             Object                   retval,
                             Throwable                thrown,
                             String[]                 interceptors,
                             String                   pivotedInterceptor)
      {
         // Walk interceptors in reverse, skipping those after the one that pivoted
         for (int index = interceptors.length - 1; index >= 0; index--)
         {
            String interceptorName = interceptors[index];
            
            // While a pivot name is set, higher-indexed entries are skipped. For example, with [A,
            // B, C] where B pivoted, only A and B ran preEvent; walking back, C is skipped, B
            // matches, then B and A get postEvent.
            if (pivotedInterceptor != null)
            {
               if (interceptorName.equals(pivotedInterceptor))
               {
                  // Clearing the name on the match lets the pivoting interceptor itself, and every
                  // earlier one, get postEvent.
                  pivotedInterceptor = null;
               }
               else
               {
                  continue;
               }
            }
            
            Interceptor interceptor = ensureInterceptor(interceptorName);
            interceptor.postEvent(TimerControlBean.this, Callback.class, m, argArray, retval, thrown);
         }
      }
   }

   /**
    * The unicast notifier is given the listener, and any TooManyListenersException it throws goes
    * straight to the caller.
    */
   public synchronized void addCallbackListener(com.bea.control.TimerControl.Callback listener)
      throws TooManyListenersException
   {
      CallbackNotifier notifier = (CallbackNotifier) getEventNotifier(Callback.class);
      
      notifier.addListener(listener);
   }
   
   /**
    * Removes the listener from the same notifier that onTimeout reads its listener from.
    */
   public synchronized void removeCallbackListener(com.bea.control.TimerControl.Callback listener)
   {
      CallbackNotifier notifier = (CallbackNotifier) getEventNotifier(Callback.class);
      
      notifier.removeListener(listener);
   }
   
   public synchronized Object [] getCallbackListeners()
   {
      CallbackNotifier notifier = (CallbackNotifier) getEventNotifier(Callback.class);
      // The array is sized from getListenerCount and then filled by getListeners; both calls sit
      // inside this synchronized method, so the bean's synchronized listener methods cannot change
      // the listener set between them.
      Callback[]       listeners = new Callback[notifier.getListenerCount()];
      
      notifier.getListeners(listeners);
      
      return listeners;
   }

	/**
	 * Returns the static annotCache, so every instance reads and fills one shared map.
	 */
	protected Map getPropertyMapCache ( )
	{
		return annotCache;
	}
}
