package com.bea.control.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a void control operation or callback whose calls are queued and run later. A failed run is
 * delivered again after retryDelay, up to retryCount more times.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MessageBuffer
{
   /**
    * With enable false the method counts as unbuffered, also for isBufferingUsed.
    */
   boolean enable() default true;

   /**
    * 0, the default, means no redelivery after the first failed run.
    */
   int retryCount() default 0;

   /**
    * A duration such as "30 seconds"; a negative one leaves the redelivery delay to JMS.
    */
   String retryDelay() default "0 seconds";
}
