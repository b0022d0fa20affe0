package example;

import org.apache.beehive.controls.api.bean.ControlExtension;

import com.bea.control.annotations.MessageBuffer;
import com.bea.control.annotations.TransactionAttribute;
import com.bea.tuxedo.control.TuxedoControl;

/**
 * A monitor control with one mistake on each method: compiling it fails with an error at each.
 * Kept out of the example's sources; see the README for the command that compiles it.
 */
@ControlExtension
public interface TuxedoBadControl extends TuxedoControl {

    /** A ONEWAY call gets no reply, so there is nothing to return. */
    @tuxedo(serviceType = ServiceType.ONEWAY, bufferType = BufferType.STRING, serviceName = "LOG")
    String logAndReturn(String line);

    /** Arguments are enqueued, which needs a send queue space and name. */
    @tuxedo(serviceType = ServiceType.QUEUE, bufferType = BufferType.STRING)
    void submit(String order);

    /** A STRING buffer carries one argument at most. */
    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.STRING, serviceName = "TOUPPER")
    String toUpper(String first, String second);

    /** The field table has the field MyString but no field price. */
    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.FML32, serviceName = "GREET",
            fieldTables = "com.bea.tuxedo.control.MyFieldTable")
    void greet(String MyString, double price);

    /** A buffered call runs later, so it cannot return a value. */
    @MessageBuffer
    int countLater();

    /**
     * The mistake here is the delay, written in words rather than as a number and unit like "5
     * seconds".
     */
    @MessageBuffer(retryDelay = "ten minutes")
    void retryLater();

    /**
     * Helper is a member class, not a top-level one, which is what makes the annotation on work an
     * error.
     */
    class Helper {
        /** Allowed only on methods of a top-level class. */
        @TransactionAttribute
        public void work() { }
    }
}
