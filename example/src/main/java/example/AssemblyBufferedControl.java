package example;

import com.bea.control.annotations.MessageBuffer;

import org.apache.beehive.controls.api.bean.ControlInterface;

/**
 * A control interface of the example whose one buffered operation makes the assembler add the
 * message-buffer entries to the application's descriptors.
 */
@ControlInterface
public interface AssemblyBufferedControl
{
    /**
     * Being buffered is what makes the assembler add its descriptor entries.
     */
    @MessageBuffer(retryCount = 2, retryDelay = "5 seconds")
    void placeOrder(String orderId);
}
