package example;

import org.apache.beehive.controls.api.bean.ControlExtension;
import org.apache.xmlbeans.SimpleValue;

import com.bea.tuxedo.control.TuxedoControl;

import weblogic.wtc.jatmi.TypedString;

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

    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.CARRAY, serviceName = "REVERSE")
    byte[] reverse(byte[] data);

    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.XOCTET, serviceName = "REVERSE")
    Byte[] reverseOctets(Byte[] data);

    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.XML, serviceName = "ECHOXML")
    String echoXml(String document);

    /** An XML argument type must extend XmlObject directly; every parsed XMLBeans value is a SimpleValue. */
    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.XML, serviceName = "ECHOXML")
    String echoXmlObject(SimpleValue document);

    /** The parameter is the field MyString of the table; the reply field fills Greeting.setMyString. */
    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.FML32, serviceName = "GREET",
            fieldTables = "com.bea.tuxedo.control.MyFieldTable",
            accessorNameConventions = AccessorName.CONVENTIONS_TUX)
    Greeting greet(String MyString);

    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.FML, serviceName = "ORDER",
            fieldTables = "example.TuxedoExampleFields")
    Order order(String item, int quantity);

    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.VIEW, serviceName = "PACK",
            sendViewClass = "example.TuxedoExampleView", viewClasses = "example.TuxedoExampleView")
    Order pack(String item, int quantity);

    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.NONE, serviceName = "NEXTID")
    String nextTicket();

    /** A typed buffer goes to the service as it is, and the reply buffer comes back as it is. */
    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.STRING, serviceName = "TOUPPER")
    TypedString toUpperBuffer(TypedString text);

    @tuxedo(serviceType = ServiceType.ONEWAY, bufferType = BufferType.STRING, serviceName = "LOG",
            transaction = TransactionMode.NOTSUPPORTED)
    void log(String line);

    @tuxedo(serviceType = ServiceType.QUEUE, bufferType = BufferType.STRING,
            sendQueueSpace = "QS", sendQueueName = "ORDERS")
    void submit(String order);

    /** With no receive queue set, it dequeues from the send queue. */
    @tuxedo(serviceType = ServiceType.QUEUE, bufferType = BufferType.STRING,
            sendQueueSpace = "QS", sendQueueName = "ORDERS")
    String nextOrder();

    /** Enqueues to ORDERS, then dequeues from the reply queue. */
    @tuxedo(serviceType = ServiceType.QUEUE, bufferType = BufferType.STRING,
            sendQueueSpace = "QS", sendQueueName = "ORDERS", replyQueueName = "REPLIES")
    String submitAndWait(String order);

    @tuxedo(serviceType = ServiceType.SERVICE, bufferType = BufferType.STRING, serviceName = "WITHDRAW")
    String withdraw(String amount);

    /** A reply of the GREET service, named after its field the Tuxedo way. */
    public static class Greeting {
        private String text;

        public String getMyString() { return text; }

        public void setMyString(String text) { this.text = text; }
    }

    /** A reply of the ORDER and PACK services. */
    public static class Order {
        private String item;
        private int quantity;
        private double total;

        public String getItem() { return item; }

        public void setItem(String item) { this.item = item; }

        public int getQuantity() { return quantity; }

        public void setQuantity(int quantity) { this.quantity = quantity; }

        public double getTotal() { return total; }

        public void setTotal(double total) { this.total = total; }

        public String toString() { return quantity + " x " + item + " = " + total; }
    }
}
