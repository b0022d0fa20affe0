package example;

import org.apache.beehive.controls.api.bean.ControlExtension;

import com.bea.tuxedo.control.TuxedoControl;

/**
 * The example's monitor control: each method names a service or queue of the monitor and the
 * buffer type its arguments travel in.
 */
@ControlExtension
public interface TuxedoExampleControl extends TuxedoControl {

    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.STRING, serviceName = "TOUPPER")
    String toUpper(String text);

    /** The service replies with the count as text, which the control turns into the int. */
    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.STRING, serviceName = "COUNT")
    int countLetters(String text);

    /** The parameter is the field MyString of the table; the reply field fills Greeting.setMyString. */
    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.FML32, serviceName = "GREET",
            fieldTables = "com.bea.tuxedo.control.MyFieldTable",
            accessorNameConventions = AccessorName.CONVENTIONS_TUX)
    Greeting greet(String MyString);

    /**
     * ONEWAY, so the method returns void.
     */
    @tuxedo(serviceType = ServiceType.ONEWAY, bufferType = BufferType.STRING, serviceName = "LOG",
            transaction = TransactionMode.NOTSUPPORTED)
    void log(String line);

    /**
     * Must name a queue the monitor has; startMonitor adds QS/ORDERS.
     */
    @tuxedo(serviceType = ServiceType.QUEUE, bufferType = BufferType.STRING,
            sendQueueSpace = "QS", sendQueueName = "ORDERS")
    void submit(String order);

    /** With no receive queue set, it dequeues from the send queue. */
    @tuxedo(serviceType = ServiceType.QUEUE, bufferType = BufferType.STRING,
            sendQueueSpace = "QS", sendQueueName = "ORDERS")
    String nextOrder();

    /**
     * A refusal arrives as TuxedoControlException with the reply text, not as a return value.
     */
    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.STRING, serviceName = "WITHDRAW")
    String withdraw(String amount);

    /** A reply of the GREET service, named after its field the Tuxedo way. */
    public static class Greeting {
        /**
         * The private field's name does not matter. getMyString and setMyString must match the
         * field MyString for CONVENTIONS_TUX to map it.
         */
        private String text;

        public String getMyString() { return text; }

        public void setMyString(String text) { this.text = text; }
    }
}
