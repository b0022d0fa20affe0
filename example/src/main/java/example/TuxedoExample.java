package example;

import java.net.InetAddress;
import java.util.Arrays;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.beehive.controls.api.context.ControlContainerContext;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlObject;

import com.bea.tuxedo.control.MyFieldTable;
import com.bea.tuxedo.control.TuxedoControlException;

import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.FML;
import weblogic.wtc.jatmi.LocalMonitor;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPReplyException;
import weblogic.wtc.jatmi.TypedBuffer;
import weblogic.wtc.jatmi.TypedCArray;
import weblogic.wtc.jatmi.TypedFML;
import weblogic.wtc.jatmi.TypedFML32;
import weblogic.wtc.jatmi.TypedString;
import weblogic.wtc.jatmi.TypedXML;
import weblogic.wtc.jatmi.TypedXOctet;

/**
 * Monitor control: a stand-in monitor runs a few services and queues, and the example's control
 * extension calls them with each buffer type, first through the factory bound in JNDI, then over
 * the workstation address.
 */
public class TuxedoExample {

    private static int tickets;

    public static void run() throws Exception {
        LocalMonitor monitor = startMonitor();
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
        new InitialContext().rebind("tuxedo.services.TuxedoConnection", new TuxedoConnectionFactory(monitor));
        String wsnaddr = System.getProperty("weblogic.wtc.wsnaddr");
        System.clearProperty("weblogic.wtc.wsnaddr");

        ControlContainerContext container = new ControlContainerContext();
        container.beginContext();
        try {
            TuxedoExampleControl tux = new TuxedoExampleControlBean(container, "tuxedo", null);
            print("connection from JNDI", tux.getConnection().getClass().getSimpleName());
            print("STRING toUpper(\"hello monitor\")", tux.toUpper("hello monitor"));
            print("STRING countLetters(\"hello monitor\") as int", tux.countLetters("hello monitor")
                + ", mapping issues " + Arrays.toString(tux.getMappingIssues()));
            print("CARRAY reverse(byte[] {1, 2, 3})", Arrays.toString(tux.reverse(new byte[] { 1, 2, 3 })));
            print("XOCTET reverseOctets(Byte[] {4, 5, 6})", Arrays.toString(tux.reverseOctets(new Byte[] { 4, 5, 6 })));
            print("XML echoXml(\"<order id='7'/>\")", tux.echoXml("<order id='7'/>"));
            print("XML echoXmlObject(<order id=\"8\"/>)",
                tux.echoXmlObject((SimpleValue) XmlObject.Factory.parse("<order id=\"8\"/>")));
            print("FML32 greet(\"Ann\")", tux.greet("Ann").getMyString());
            print("FML order(\"pen\", 3)", tux.order("pen", 3));
            print("VIEW pack(\"cup\", 2)", tux.pack("cup", 2) + ", view map has "
                + monitor.getViewClass("TuxedoExampleView").getName());
            print("NONE nextTicket()", tux.nextTicket());
            TypedString buffer = new TypedString("passed as is");
            print("STRING toUpperBuffer(TypedString)", tux.toUpperBuffer(buffer).getStringBuffer());
            tux.log("audit: example ran");
            print("ONEWAY log(\"audit: example ran\")", "returned nothing");
            tux.submit("order 1");
            print("QUEUE submit(\"order 1\"), then nextOrder()", tux.nextOrder());
            tux.getConnection().tpenqueue("QS", "REPLIES", null, new TypedString("order 2 confirmed"), 0);
            print("QUEUE submitAndWait(\"order 2\") (reply queued beforehand)", tux.submitAndWait("order 2")
                + ", ORDERS now holds " + monitor.getQueue("QS", "ORDERS"));
            print("STRING withdraw(\"50\")", tux.withdraw("50"));
            try {
                tux.withdraw("500");
            } catch (TuxedoControlException e) {
                print("STRING withdraw(\"500\")", e.getMessage() + " reply \"" + e.getMethodResult()
                    + "\", tperrno " + tux.gettperrno() + ", tpurcode " + tux.gettpurcode());
            }
        } finally {
            container.endContext();
        }

        InetAddress local = InetAddress.getLoopbackAddress();
        monitor.listen(local, 7654);
        System.setProperty("weblogic.wtc.wsnaddr", "//" + local.getHostAddress() + ":7654");
        container.beginContext();
        try {
            TuxedoExampleControl tux = new TuxedoExampleControlBean(container, "tuxedoWs", null);
            print("over " + System.getProperty("weblogic.wtc.wsnaddr") + ": toUpper(\"workstation\")",
                tux.toUpper("workstation") + " via " + tux.getConnection().getClass().getSimpleName());
        } finally {
            container.endContext();
            if (wsnaddr == null) {
                System.clearProperty("weblogic.wtc.wsnaddr");
            } else {
                System.setProperty("weblogic.wtc.wsnaddr", wsnaddr);
            }
        }
    }

    private static void print(String call, Object result) {
        System.out.println("Tuxedo: " + call + " -> " + result);
    }

    private static LocalMonitor startMonitor() {
        LocalMonitor monitor = new LocalMonitor().addQueue("QS", "ORDERS").addQueue("QS", "REPLIES");
        monitor.advertise("TOUPPER", (req, flags) -> reply(new TypedString(req.toString().toUpperCase())));
        monitor.advertise("COUNT", (req, flags) ->
            reply(new TypedString(Long.toString(req.toString().chars().filter(Character::isLetter).count()))));
        monitor.advertise("REVERSE", (req, flags) -> {
            if (req instanceof TypedCArray) {
                TypedCArray out = new TypedCArray();
                out.carray = reversed(((TypedCArray) req).carray);
                return reply(out);
            }
            TypedXOctet out = new TypedXOctet();
            out.carray = reversed(((TypedXOctet) req).carray);
            return reply(out);
        });
        monitor.advertise("ECHOXML", (req, flags) -> {
            TypedXML out = new TypedXML(0);
            out.xmlarray = ("<received>" + new String(((TypedXML) req).xmlarray) + "</received>").getBytes();
            return reply(out);
        });
        monitor.advertise("GREET", (req, flags) -> {
            TypedFML32 out = new TypedFML32();
            out.Fchg(MyFieldTable.MyString, 0, "Hello, " + ((FML) req).Fget(MyFieldTable.MyString, 0));
            return reply(out);
        });
        monitor.advertise("ORDER", (req, flags) -> {
            FML in = (FML) req;
            int quantity = (Integer) in.Fget(TuxedoExampleFields.quantity, 0);
            TypedFML out = new TypedFML();
            out.Fchg(TuxedoExampleFields.item, 0, ((String) in.Fget(TuxedoExampleFields.item, 0)).toUpperCase());
            out.Fchg(TuxedoExampleFields.quantity, 0, quantity);
            out.Fchg(TuxedoExampleFields.total, 0, quantity * 2.5);
            return reply(out);
        });
        monitor.advertise("PACK", (req, flags) -> {
            TuxedoExampleView in = (TuxedoExampleView) req, out = new TuxedoExampleView();
            out.setItem(in.getItem() + " box");
            out.setQuantity(in.getQuantity());
            out.setTotal(in.getQuantity() * 4.0);
            return reply(out);
        });
        monitor.advertise("NEXTID", (req, flags) ->
            reply(new TypedString("ticket " + (++tickets) + (req == null ? " (no request buffer)" : ""))));
        monitor.advertise("LOG", (req, flags) -> {
            System.out.println("Tuxedo: LOG service got \"" + req + "\" with flags " + flags);
            return null;
        });
        monitor.advertise("WITHDRAW", (req, flags) -> {
            int amount = Integer.parseInt(req.toString());
            if (amount > 100) {
                throw new TPReplyException(new Reply(new TypedString("refused: " + amount + " is over the limit of 100"), 1));
            }
            return reply(new TypedString("paid " + amount));
        });
        return monitor;
    }

    private static Reply reply(TypedBuffer buffer) {
        return new Reply(buffer, 0);
    }

    private static byte[] reversed(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = data[data.length - 1 - i];
        }
        return out;
    }
}
