package com.bea.control;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Date;

import org.apache.beehive.controls.api.bean.ControlInterface;
import org.apache.beehive.controls.api.events.EventSet;
import org.apache.beehive.controls.api.properties.PropertySet;

/**
 * A timer control: configure when it fires and what it carries, start and stop it, and receive
 * Callback.onTimeout on each expiry. Delays and periods in text form are parsed by
 * com.bea.wlw.runtime.core.util.Duration, for example "5 seconds" or "1 minute 30 seconds".
 */
@ControlInterface
public interface TimerControl
{
   /**
    * Delivered once per expiry: time is the expiry instant in milliseconds, data the payload.
    */
   @EventSet
   public interface Callback
   {
      /**
       * time is the scheduled expiry, so a late delivery carries a time earlier than now.
       */
      void onTimeout(long time, Serializable data);
   }

   /**
    * Starting values of the timer. A non-empty text form wins over the seconds form.
    */
   @PropertySet(prefix = "TimerSetting")
   @Retention(RetentionPolicy.RUNTIME)
   @Target({ElementType.TYPE, ElementType.FIELD})
   public @interface TimerSettings
   {
      // With the empty text and 0 seconds defaults the timeout is zero, and start fires at once.
      String timeout() default "";
      long timeoutSeconds() default 0;
      String repeatsEvery() default "";
      // A period of zero, the default, makes the timer one-shot: it stops after the first expiry.
      long repeatsEverySeconds() default 0;
      boolean coalesceEvents() default false;
      boolean transactional() default false;
      String jndiContextFactory() default "";
      String jndiProviderURL() default "";
   }

   /**
    * Arms the timer: first expiry at getTimeoutAt() if set, else now plus the timeout.
    */
   void start();

   void stop();

   /**
    * Arms the timer again, the first expiry being now plus the timeout.
    */
   void restart();

   /**
    * True from start or restart until stop or the end of a one-shot expiry.
    */
   boolean isRunning();

   void setTimeout(String delay);

   void setTimeout(long seconds);

   long getTimeout();

   /**
    * Setting null sends start back to now plus the timeout; restart ignores this value either way.
    */
   void setTimeoutAt(Date time);

   /**
    * The next expiry while running, else the time set with setTimeoutAt (or null).
    */
   Date getTimeoutAt();

   /**
    * Parsed as a duration; a period of zero or less means no repeat.
    */
   void setRepeatsEvery(String duration);

   void setRepeatsEvery(long seconds);

   String getRepeatsEvery();

   /**
    * With coalescing, expiries missed while the listener was busy are delivered as one event.
    */
   void setCoalesceEvents(boolean coalesceEvents);

   boolean getCoalesceEvents();

   void setPayload(Serializable payload);

   Serializable getPayload();
}
