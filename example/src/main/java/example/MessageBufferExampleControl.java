package example;

import com.bea.control.annotations.MessageBuffer;
import com.bea.control.callbacks.MessageBufferFailure;

import org.apache.beehive.controls.api.bean.ControlInterface;
import org.apache.beehive.controls.api.events.EventSet;

/**
 * The message buffer example's control: each operation is queued when called and run later by
 * the buffer MDBs. A client listening on Callback hears of calls that failed for good.
 */
@ControlInterface
public interface MessageBufferExampleControl
{
   /**
    * The call returns at once, and the work runs later on an MDB thread.
    */
   @MessageBuffer
   void process(String item);

   /** Asks for one retry by throwing RetryException the first time. */
   @MessageBuffer(retryCount = 1)
   void deliver(String item);

   /** Always fails, so it is reported after its 2 redeliveries. */
   @MessageBuffer(retryCount = 2)
   void store(String item);

   /**
    * onAsyncFailure comes from MessageBufferFailure. The bean's CallbackNotifier passes it to the
    * client's listener.
    */
   @EventSet
   public interface Callback extends MessageBufferFailure
   {
   }
}
