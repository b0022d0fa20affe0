/*
 * Client-side bean of the router control. Its bufferCall runs the bean's preInvoke and postInvoke
 * around the call to the implementation, so interceptors see it. It also gives the base
 * ControlBean the parameter names and the annotation property cache it asks subclasses for. A
 * static block looks up the bufferCall Method once, and that same Method object is the key of the
 * parameter-name map.
 */
package com.bea.wlw.runtime.messagebuffer.common;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Map;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.PropertyMap;
import org.apache.beehive.controls.runtime.bean.ControlBean;

/**
 * Default implementation bean for {@link MessageBufferRouterControl}. Its two event sets are
 * delivered to the implementation through the bean's control handle, so it has no notifiers.
 */
public class MessageBufferRouterControlBean
   extends ControlBean
   implements MessageBufferRouterControl
{
   static final Method bufferCallMethod;

   static HashMap<Method, String[]> methodParamMap = new HashMap<Method, String[]>();

   static
   {
      try
      {
         // If the interface's bufferCall signature stops matching these three types, the lookup
         // fails and loading the class throws ExceptionInInitializerError.
         bufferCallMethod = MessageBufferRouterControl.class
            .getMethod("bufferCall",    new Class[] { MessageBufferRequest.class, Integer.TYPE, Long.TYPE });
         methodParamMap.put(bufferCallMethod, new String[] {"request", "retryCount", "retryDelay"});
      }
      catch (NoSuchMethodException nsme)
      {
         throw new ExceptionInInitializerError(nsme);
      }
   }

   private static HashMap annotCache = new HashMap();

   private static final long serialVersionUID = 1L;

   public MessageBufferRouterControlBean(ControlBeanContext ctx, String name, PropertyMap defaultProperties)
   {
      this(ctx, name, defaultProperties, MessageBufferRouterControl.class);
   }

   public MessageBufferRouterControlBean()
   {
      this(null,null,null);
   }

   protected MessageBufferRouterControlBean(ControlBeanContext ctx, String name, PropertyMap defaultProperties, Class controlClass)
   {
      super(ctx, name, defaultProperties, controlClass);
   }

   /**
    * Only bufferCall has stored names; any other method falls back to the base class's lookup.
    */
   protected String[] getParameterNames(java.lang.reflect.Method m) {
      if(methodParamMap.containsKey(m))
         return methodParamMap.get(m);
      else
         return super.getParameterNames(m);
   }

   public void bufferCall(MessageBufferRequest request, int retryCount, long retryDelay)
   {
      java.lang.reflect.Method m        = MessageBufferRouterControlBean.bufferCallMethod;
      // The int and long arguments are boxed to Integer and Long for the interceptors.
      Object[]                 argArray = { request, retryCount, retryDelay };

      Object rv = null;
      Throwable thrown = null;
      // The implementation instance is obtained before preInvoke, so a failure here escapes
      // without preInvoke or postInvoke.
      MessageBufferRouterControl target = (MessageBufferRouterControl)ensureControl();

      try
      {
         preInvoke(m, argArray);
         target.bufferCall(request, retryCount, retryDelay);
      }
      catch ( Throwable t )
      {
         // Recorded so postInvoke in the finally block sees the failure; rv stays null because
         // bufferCall returns nothing.
         thrown = t;

         if ( t instanceof Error )
            throw (Error)t;
         if ( t instanceof RuntimeException )
            throw (RuntimeException)t;
         // Checked throwables are wrapped, since bufferCall declares no exceptions.
         throw new UndeclaredThrowableException(t);
      }
      finally
      {
         // Runs on success and on failure alike.
         postInvoke( m, argArray, rv, thrown );
      }
   }

	/**
	 * One static cache is shared by every instance of this bean class.
	 */
	protected Map getPropertyMapCache ( )
	{
		return annotCache;
	}
}
