package com.bea.control;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.beehive.controls.api.bean.ControlImplementation;

import com.bea.wlw.runtime.core.util.Duration;
import com.bea.wlw.util.internal.WlwLogger;

/**
 * Runs one java.util.Timer per armed bean and sends each expiry through the bean's Callback
 * notifier, which TimerControlImplInitializer puts in client.
 */
@ControlImplementation(isTransient = true)
public class TimerControlImpl
   implements TimerControl
{
   private static final WlwLogger logger = WlwLogger.getInstance(TimerControlImpl.class);

   Callback client;

   private long timeout;
   private Date timeoutAt;
   private long repeatPeriod;
   /**
    * Text form of the default repeatPeriod of 0.
    */
   private String repeatsEvery = "0 seconds";
   private boolean coalesceEvents;
   private Serializable payload;

   /**
    * The timer thread and its pending task; both are null while stopped. An expiry whose task is
    * no longer the pending one was overtaken by stop or restart and is dropped.
    */
   private Timer timer;
   private TimerTask task;
   private long nextExpiry;

   public synchronized void start()
   {
      // Example: a timeout of 5 with no timeoutAt fires 5000 ms after now.
      arm(timeoutAt != null ? timeoutAt.getTime() : System.currentTimeMillis() + timeout * 1000L);
   }

   public synchronized void stop()
   {
      // Cancelling drops pending expiries; clearing task marks any expiry already running as
      // stale.
      if (timer != null)
         timer.cancel();
      timer = null;
      task = null;
   }

   public synchronized void restart()
   {
      arm(System.currentTimeMillis() + timeout * 1000L);
   }

   public synchronized boolean isRunning()
   {
      // task stays set between an expiry and its reschedule, so a repeating timer stays running
      // during delivery.
      return task != null;
   }

   public synchronized void setTimeout(String delay)
   {
      timeout = new Duration(delay).convertToSeconds(null);
   }

   public synchronized void setTimeout(long seconds)
   {
      timeout = seconds;
   }

   public synchronized long getTimeout()
   {
      return timeout;
   }

   public synchronized void setTimeoutAt(Date time)
   {
      timeoutAt = time;
   }

   public synchronized Date getTimeoutAt()
   {
      // A fresh Date each call, built from the scheduled expiry.
      return task != null ? new Date(nextExpiry) : timeoutAt;
   }

   public synchronized void setRepeatsEvery(String duration)
   {
      repeatPeriod = new Duration(duration).convertToSeconds(null);
      // The text is kept as given for getRepeatsEvery; only the seconds drive scheduling.
      repeatsEvery = duration;
   }

   public synchronized void setRepeatsEvery(long seconds)
   {
      repeatPeriod = seconds;
      repeatsEvery = seconds + " seconds";
   }

   public synchronized String getRepeatsEvery()
   {
      return repeatsEvery;
   }

   public synchronized void setCoalesceEvents(boolean coalesceEvents)
   {
      this.coalesceEvents = coalesceEvents;
   }

   public synchronized boolean getCoalesceEvents()
   {
      return coalesceEvents;
   }

   public synchronized void setPayload(Serializable payload)
   {
      this.payload = payload;
   }

   public synchronized Serializable getPayload()
   {
      return payload;
   }

   private void arm(long at)
   {
      // Stopping first keeps one timer thread per bean, so rearming while running replaces the
      // pending expiry.
      stop();
      // A daemon thread, so an armed timer does not keep the JVM alive.
      timer = new Timer("TimerControl", true);
      schedule(at);
   }

   private void schedule(long at)
   {
      nextExpiry = at;
      task = new TimerTask()
      {
         public void run()
         {
            expire(this);
         }
      };
      // A time already past fires at once, so missed repeats are caught up one by one.
      timer.schedule(task, new Date(at));
   }

   /**
    * Delivers outside the lock, so the listener may call stop or restart; the next repeat is
    * scheduled only after delivery, so one bean's events never overlap.
    */
   private void expire(TimerTask expired)
   {
      long time;
      Serializable data;
      synchronized (this)
      {
         // Stale task: stop or restart came after this expiry was scheduled.
         if (expired != task)
            return;
         time = nextExpiry;
         data = payload;
         // A one-shot timer stops before delivery, so isRunning is false in the listener and a
         // restart there is kept.
         if (repeatPeriod <= 0)
            stop();
      }
      try
      {
         client.onTimeout(time, data);
      }
      catch (RuntimeException e)
      {
         // Only RuntimeException is caught, so a failing listener still gets the next repeat.
         logger.error("TimerControl onTimeout failed", e);
      }
      synchronized (this)
      {
         // The listener called stop or restart during delivery; its choice stands.
         if (expired != task)
            return;
         long period = repeatPeriod * 1000L;
         if (period <= 0)
         {
            stop();
            return;
         }
         // Counted from the scheduled time, not delivery, so delays do not build up: time 10000
         // and period 5000 give 15000.
         long next = time + period;
         // Example with coalescing: next 15000, now 27000, period 5000 moves next by 12000 / 5000
         // * 5000 = 10000 to 25000, which is past and fires once.
         long now = System.currentTimeMillis();
         // Coalescing moves to the last missed expiry, which fires at once for all of them.
         if (coalesceEvents && next <= now)
            next += (now - next) / period * period;
         schedule(next);
      }
   }
}
