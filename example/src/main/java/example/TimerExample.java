/*
 * Creates two timer beans in one container context, each with a listener that prints its onTimeout
 * and counts down a shared latch of 4. The repeating timer fires straight away and then each
 * second, while the one-shot timer fires at an absolute time 300 ms ahead. The main thread waits
 * up to 10 seconds for four events in total, then stops both timers and ends the context.
 * isRunning is printed before start, after start and after stop.
 */
package example;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.beehive.controls.api.context.ControlContainerContext;

import com.bea.control.TimerControl;
import com.bea.control.TimerControlBean;

/**
 * Starts a timer that fires once 300 ms from now and one that repeats every second, prints each
 * onTimeout with its time and payload, then stops both.
 */
public class TimerExample
{
   public static void run() throws Exception
   {
      ControlContainerContext container = new ControlContainerContext();
      container.beginContext();
      try
      {
         // Both listeners share the latch, so any four events from either timer release the wait.
         CountDownLatch fired = new CountDownLatch(4);
         TimerControlBean once = timer(container, "once", fired);
         TimerControlBean repeating = timer(container, "repeating", fired);
         once.setPayload("fired once");
         // A zero timeout makes the first repeating event fire right after start.
         repeating.setTimeout("0 seconds");
         repeating.setRepeatsEvery("1 second");
         repeating.setPayload("repeats every " + repeating.getRepeatsEvery());

         System.out.println("before start: once running " + once.isRunning() + ", repeating running " + repeating.isRunning());
         repeating.start();
         // The absolute time is set just before start, so the 300 ms counts from here rather than
         // from bean creation.
         once.setTimeoutAt(new Date(System.currentTimeMillis() + 300));
         once.start();
         System.out.println("started:      once running " + once.isRunning() + ", repeating running " + repeating.isRunning());
         // await returns false after 10 s without four events; the timers are stopped either way.
         if (!fired.await(10, TimeUnit.SECONDS))
            System.out.println("timed out waiting for the events");
         once.stop();
         repeating.stop();
         System.out.println("stopped:      once running " + once.isRunning() + ", repeating running " + repeating.isRunning());
      }
      finally
      {
         container.endContext();
      }
   }

   /** A timer bean in the container whose listener prints each event and counts it down. */
   private static TimerControlBean timer(ControlContainerContext container, final String id, final CountDownLatch fired)
      throws Exception
   {
      TimerControlBean bean = new TimerControlBean(container, id, null);
      bean.addCallbackListener(new TimerControl.Callback()
      {
         public void onTimeout(long time, Serializable data)
         {
            System.out.println("onTimeout " + id + " at " + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(time)) + ": " + data);
            // Events after the fourth still print, but the latch stays at zero.
            fired.countDown();
         }
      });
      return bean;
   }
}
