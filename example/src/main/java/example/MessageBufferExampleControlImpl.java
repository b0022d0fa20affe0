/*
 * The implementation the buffer MDBs end up running: each operation appends one line to a static
 * queue that the example polls, showing when and on which thread a buffered call ran. deliver
 * fails only on its first attempt and store always fails, which exercises the retry and the
 * final-failure paths.
 */
package example;

import com.bea.control.RetryException;

import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.beehive.controls.api.bean.ControlImplementation;

/**
 * Writes each run to a log the example prints from.
 */
@ControlImplementation
public class MessageBufferExampleControlImpl implements MessageBufferExampleControl, Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * Static, so the example reads it without a reference to whichever instance ran the call.
    */
   static final BlockingQueue<String> log = new LinkedBlockingQueue<String>();

   /**
    * Static and never reset, so only the first deliver in the JVM asks for a retry, and later ones
    * succeed at once.
    */
   private static int deliverAttempts;

   public void process(String item)
   {
      log.add("process(\"" + item + "\") ran on thread " + Thread.currentThread().getName());
   }

   public void deliver(String item)
   {
      if (++deliverAttempts == 1)
      {
         log.add("deliver(\"" + item + "\") attempt 1: throws RetryException(\"carrier busy\", \"1 second\")");
         throw new RetryException("carrier busy", "1 second");
      }
      log.add("deliver(\"" + item + "\") attempt " + deliverAttempts + ": succeeded");
   }

   public void store(String item)
   {
      log.add("store(\"" + item + "\") ran and failed");
      throw new IllegalStateException("disk full");
   }
}
