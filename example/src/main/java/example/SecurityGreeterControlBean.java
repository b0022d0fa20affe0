/*
 * A control bean for the greeter in the shape the runtime expects. greet runs the
 * servlet-container security interceptor in preInvoke and calls the implementation only if that
 * returns normally. It then reports the result or failure in postInvoke. A static map supplies the
 * parameter name of greet to the runtime through getParameterNames.
 */
package example;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.PropertyMap;
import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.apache.beehive.controls.runtime.bean.InterceptorUtils;
import org.apache.beehive.controls.spi.svc.InterceptorPivotException;

/**
 * Bean for {@link SecurityGreeterControl}, shaped like the generated beans: greet runs the
 * security interceptor before reaching the implementation.
 */
public class SecurityGreeterControlBean
   extends ControlBean
   implements SecurityGreeterControl
{
   static final Method greetMethod;

   /**
    * Holds only greet, filled in the static block and read by getParameterNames.
    */
   static HashMap<Method, String[]> methodParamMap = new HashMap<Method, String[]>();

   static
   {
      try
      {
         greetMethod = SecurityGreeterControl.class
            .getMethod("greet",    new Class[] { String.class });
         methodParamMap.put(greetMethod, new String[] {"name"});
      }
      catch (NoSuchMethodException nsme)
      {
         throw new ExceptionInInitializerError(nsme);
      }
   }

   private static String[] greetMethodInterceptors = InterceptorUtils.prioritizeInterceptors(new String[] {
      "com.bea.wlw.runtime.interceptors.security.WlsServletContainerSecurityInterceptorImpl"
   });

   private static final long serialVersionUID = 1L;

   public SecurityGreeterControlBean(ControlBeanContext ctx, String name, PropertyMap defaultProperties)
   {
      super(ctx, name, defaultProperties, SecurityGreeterControl.class);
   }

   /**
    * Methods not in the map fall back to the base class.
    */
   protected String[] getParameterNames(java.lang.reflect.Method m) {
      if(methodParamMap.containsKey(m))
         return (String[])methodParamMap.get(m);
      else
         return super.getParameterNames(m);
   }

   public String greet(String name)
   {
      java.lang.reflect.Method m        = SecurityGreeterControlBean.greetMethod;
      Object[]                 argArray = { name };

      Object rv = null;
      String pivotedInterceptor = null;

      Throwable thrown = null;
      SecurityGreeterControl target = (SecurityGreeterControl)ensureControl();

// retval starts as null, so the pivot path and postInvoke see null whenever the implementation was
// not reached.
String retval = null;
      try
      {
         preInvoke(m, argArray, greetMethodInterceptors);
retval = target.greet(name);
      }
      catch (InterceptorPivotException e)
      {
         // A pivot ends the call with null and still runs postInvoke with the pivoting
         // interceptor's name.
         pivotedInterceptor = e.getInterceptorName();
         return retval;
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
         // Assigned here so that postInvoke gets the implementation's result on success and null
         // on every other path.
         rv = retval;
         postInvoke( m, argArray, rv, thrown, greetMethodInterceptors, pivotedInterceptor );
      }
      return retval;
   }
}
