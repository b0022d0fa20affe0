/*
 * Starts an in-process monitor advertising five services and an ORDERS queue, and binds a
 * connection factory for it in JNDI. It then calls each method of TuxedoExampleControl through a
 * bean and prints what comes back. The workstation address property is saved and cleared first, so
 * the first pass runs without it. For the second pass, the monitor listens on loopback and the
 * property is set, and a new bean connects. When that pass ends, the earlier value is restored, or
 * the property is cleared if it had none.
 */
package example;

import java.net.InetAddress;
import java.util.Arrays;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.beehive.controls.api.context.ControlContainerContext;

import com.bea.tuxedo.control.MyFieldTable;
import com.bea.tuxedo.control.TuxedoControlException;

import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.FML;
import weblogic.wtc.jatmi.LocalMonitor;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPReplyException;
import weblogic.wtc.jatmi.TypedBuffer;
import weblogic.wtc.jatmi.TypedFML32;
import weblogic.wtc.jatmi.TypedString;

/**
 * Monitor control: a stand-in monitor runs a few services and a queue, and the example's control
 * extension calls them, first through the factory bound in JNDI, then over the workstation address.
 */
public class TuxedoExample {

    public static void run() throws Exception {
        LocalMonitor monitor = startMonitor();
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
        new InitialContext().rebind("tuxedo.services.TuxedoConnection", new TuxedoConnectionFactory(monitor));
        // Saved before clearing, so the final finally block can put back whatever the caller had
        // set.
        String wsnaddr = System.getProperty("weblogic.wtc.wsnaddr");
        System.clearProperty("weblogic.wtc.wsnaddr");

        ControlContainerContext container = new ControlContainerContext();
        container.beginContext();
        try {
            TuxedoExampleControl tux = new TuxedoExampleControlBean(container, "tuxedo", null);
            print("connection from JNDI", tux.getConnection().getClass().getSimpleName());
            print("STRING toUpper(\"hello monitor\")", tux.toUpper("hello monitor"));
            // getMappingIssues is read right after the COUNT call, whose text reply became the
            // int.
            print("STRING countLetters(\"hello monitor\") as int", tux.countLetters("hello monitor")
                + ", mapping issues " + Arrays.toString(tux.getMappingIssues()));
            print("FML32 greet(\"Ann\")", tux.greet("Ann").getMyString());
            tux.log("audit: example ran");
            print("ONEWAY log(\"audit: example ran\")", "returned nothing");
            // submit enqueues on QS/ORDERS and nextOrder dequeues from the same queue, so it gets
            // "order 1" back.
            tux.submit("order 1");
            print("QUEUE submit(\"order 1\"), then nextOrder()", tux.nextOrder());
            try {
                // 500 is over the service's limit of 100, so the service throws TPReplyException.
                // The catch prints the exception's reply text, then the tperrno and tpurcode read
                // from the control afterwards.
                tux.withdraw("500");
            } catch (TuxedoControlException e) {
                print("STRING withdraw(\"500\")", e.getMessage() + " reply \"" + e.getMethodResult()
                    + "\", tperrno " + tux.gettperrno() + ", tpurcode " + tux.gettpurcode());
            }
        } finally {
            container.endContext();
        }

        InetAddress local = InetAddress.getLoopbackAddress();
        // The address set next must name this same host and port.
        monitor.listen(local, 7654);
        System.setProperty("weblogic.wtc.wsnaddr", "//" + local.getHostAddress() + ":7654");
        // The same container context is begun a second time with a new bean, so this bean's
        // connection is made with the address now set.
        container.beginContext();
        try {
            TuxedoExampleControl tux = new TuxedoExampleControlBean(container, "tuxedoWs", null);
            print("over " + System.getProperty("weblogic.wtc.wsnaddr") + ": toUpper(\"workstation\")",
                tux.toUpper("workstation") + " via " + tux.getConnection().getClass().getSimpleName());
        } finally {
            container.endContext();
            // Restores the caller's value, or clears the property if there was none.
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
        LocalMonitor monitor = new LocalMonitor().addQueue("QS", "ORDERS");
        // Each service gets the request buffer and flags and returns a Reply; TOUPPER upper-cases
        // the text, so "hello monitor" becomes "HELLO MONITOR".
        monitor.advertise("TOUPPER", (req, flags) -> reply(new TypedString(req.toString().toUpperCase())));
        // Counts only letters: "hello monitor" has 5 + 7 = 12, with the space skipped, so the
        // reply text is "12".
        monitor.advertise("COUNT", (req, flags) ->
            reply(new TypedString(Long.toString(req.toString().chars().filter(Character::isLetter).count()))));
        monitor.advertise("GREET", (req, flags) -> {
            TypedFML32 out = new TypedFML32();
            // Reads occurrence 0 of MyString from the request and writes the greeting to
            // occurrence 0 of the reply, so Ann gives "Hello, Ann".
            out.Fchg(MyFieldTable.MyString, 0, "Hello, " + ((FML) req).Fget(MyFieldTable.MyString, 0));
            return reply(out);
        });
        monitor.advertise("LOG", (req, flags) -> {
            System.out.println("Tuxedo: LOG service got \"" + req + "\" with flags " + flags);
            // A ONEWAY call gets no reply, so the service returns null.
            return null;
        });
        monitor.advertise("WITHDRAW", (req, flags) -> {
            // parseInt throws on non-numeric text. Amounts up to 100 are paid, while 500 is
            // refused with a Reply carrying 1 instead of the 0 that reply uses.
            int amount = Integer.parseInt(req.toString());
            if (amount > 100) {
                throw new TPReplyException(new Reply(new TypedString("refused: " + amount + " is over the limit of 100"), 1));
            }
            return reply(new TypedString("paid " + amount));
        });
        return monitor;
    }

    private static Reply reply(TypedBuffer buffer) {
        // Every normal reply carries 0 as its second value; only the WITHDRAW refusal builds one
        // with 1.
        return new Reply(buffer, 0);
    }
}
