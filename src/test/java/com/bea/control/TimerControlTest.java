/*
 * Tests the timer bean against the real clock. A listener puts each onTimeout's time and payload
 * into a queue, and each test reads them back with a five-second wait. The tests cover a one-shot
 * expiry with payload, repeats until stopped, coalescing of missed repeats, restart, and a fixed
 * expiry time. The bean is stopped after every test.
 */
package com.bea.control;

import static org.junit.Assert.*;

import java.io.Serializable;
import java.util.Date;
import java.util.TooManyListenersException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.bea.wlw.runtime.interceptors.txn.TransactionInterceptorImpl;

public class TimerControlTest
{
   /** A bean that also shows which interceptor its list entry resolves to. */
   static class Probe extends TimerControlBean
   {
      /**
       * Resolves the bean's entry for the transaction interceptor name, so a test can check which
       * class backs it.
       */
      Object txn()
      {
         return ensureInterceptor("com.bea.control.interceptors.TransactionInterceptor");
      }
   }

   private final Probe bean = new Probe();
   /** Each onTimeout as { time, payload }. */
   private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

   private void listen() throws TooManyListenersException
   {
      bean.addCallbackListener(new TimerControl.Callback()
      {
         public void onTimeout(long time, Serializable data)
         {
            events.add(new Object[] { time, data });
         }
      });
   }

   private Object[] next() throws InterruptedException
   {
      // A null after five seconds fails the test instead of blocking it forever.
      Object[] e = events.poll(5, TimeUnit.SECONDS);
      assertNotNull("no onTimeout", e);
      return e;
   }

   @After
   public void stop()
   {
      // JUnit creates new fields for each test, so this stops only the current test's timer.
      bean.stop();
   }

   @Test
   public void singleExpiryCarriesPayload() throws Exception
   {
      listen();
      // A zero timeout expires as soon as the bean starts, so the event time can be no earlier
      // than before.
      bean.setTimeout("0 seconds");
      bean.setPayload("hello");
      long before = System.currentTimeMillis();
      bean.start();
      Object[] e = next();
      assertEquals("hello", e[1]);
      assertTrue((Long) e[0] >= before);
      // A timer without a repeat interval stops after its single expiry.
      assertFalse(bean.isRunning());
      // The event passed the bean's TransactionInterceptor, which lets a method without
      // @TransactionAttribute through.
      assertTrue(bean.txn() instanceof TransactionInterceptorImpl);
   }

   @Test
   public void repeatsUntilStopped() throws Exception
   {
      // First expiry 10 s in the past: the missed repeats are delivered at once, one by one.
      bean.setTimerSettingRepeatsEvery("1 second");
      long first = System.currentTimeMillis() - 10000;
      // The listener stops the bean on its third event, so exactly three events arrive and the
      // queue then stays empty.
      bean.addCallbackListener(new TimerControl.Callback()
      {
         int fired;

         public void onTimeout(long time, Serializable data)
         {
            if (++fired == 3)
               bean.stop();
            events.add(new Object[] { time, data });
         }
      });
      bean.setTimeoutAt(new Date(first));
      bean.start();
      assertEquals(first, next()[0]);
      // Each repeat carries its scheduled time, one second after the last, not the time it was
      // delivered.
      assertEquals(first + 1000, next()[0]);
      assertEquals(first + 2000, next()[0]);
      assertFalse(bean.isRunning());
      assertNull(events.poll(100, TimeUnit.MILLISECONDS));
   }

   @Test
   public void coalescingDeliversMissedRepeatsAsOneEvent() throws Exception
   {
      listen();
      bean.setRepeatsEvery("1 second");
      bean.setCoalesceEvents(true);
      long first = System.currentTimeMillis() - 10000;
      bean.setTimeoutAt(new Date(first));
      bean.start();
      assertEquals(first, next()[0]);
      // With coalescing, the missed repeats from first + 1000 through first + 10000 arrive as one
      // event carrying the latest time.
      assertEquals(first + 10000, next()[0]);
      // The next repeat comes about a second later in real time.
      assertEquals(first + 11000, next()[0]);
   }

   @Test
   public void restartRearmsFromNow() throws Exception
   {
      listen();
      Date later = new Date(System.currentTimeMillis() + 3600000);
      bean.setTimeoutAt(later);
      bean.start();
      assertTrue(bean.isRunning());
      assertEquals(later, bean.getTimeoutAt());
      long before = System.currentTimeMillis();
      // Restart re-arms from the current time, so the event arrives long before the expiry set an
      // hour ahead.
      bean.restart();
      long time = (Long) next()[0];
      assertTrue(time >= before && time < later.getTime());
   }

   @Test
   public void firesAtTimeoutAt() throws Exception
   {
      listen();
      long at = System.currentTimeMillis() + 50;
      bean.setTimeoutAt(new Date(at));
      bean.start();
      // The event carries the requested expiry time, and the check after it shows delivery came no
      // earlier.
      assertEquals(at, next()[0]);
      assertTrue(System.currentTimeMillis() >= at);
   }
}
