/*
 * Runs a TuxedoControl extension end to end. Tux declares one method per case, and TuxBean routes
 * each one through preInvoke, the control's invoke and postInvoke. setUp advertises services on a
 * LocalMonitor whose handlers record requests and flags, then binds a connection factory over it
 * in JNDI. Each test calls bean methods and checks the results, the recorded requests, the
 * monitor's queues and view registry, the error codes and mapping issues kept on the bean, and the
 * log output. The order in setUp matters: the monitor is set up before the factory is bound, and
 * the context is begun before the bean is built.
 */
package com.bea.tuxedo.control;

import static com.bea.tuxedo.control.TuxedoControl.BufferType.*;
import static com.bea.tuxedo.control.TuxedoControl.ServiceType.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlExtension;
import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ControlContainerContext;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.xmlbeans.XmlObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.*;

/** The monitor control end to end: an extension and bean of the test's own, on the stand-in monitor. */
public class TuxedoControlTest {

    /**
     * Prefix for the binary names of nested classes here, used inside annotation strings such as
     * fieldTables and sendViewClass, where '$' joins the nested name.
     */
    static final String T = "com.bea.tuxedo.control.TuxedoControlTest$";
    /**
     * JNDI name under which setUp binds the factory; once it is unbound, getting a connection
     * fails with get-factory-exc.
     */
    static final String FACTORY = "tuxedo.services.TuxedoConnection";
    /**
     * System property holding a workstation address; when it is set, a new bean's connection is a
     * tsession to that address rather than the JNDI TuxedoConnection.
     */
    static final String WSNADDR = "weblogic.wtc.wsnaddr";

    @ControlExtension
    public interface Tux extends TuxedoControl {
        @tuxedo(serviceType = SERVICE, bufferType = STRING, serviceName = "UPPER") String upper(String text);
        @tuxedo(serviceType = SERVICE, bufferType = STRING, serviceName = "UPPER") TypedString upperBuffer(TypedString text);
        @tuxedo(serviceType = SERVICE, bufferType = STRING, serviceName = "UPPER") String upperNothing();
        @tuxedo(serviceType = SERVICE, bufferType = STRING, serviceName = "UPPER", logLevel = DebugLevel.DEBUG) String upperDebug(String text);
        @tuxedo(serviceType = SERVICE, bufferType = STRING, serviceName = "UPPER", transaction = TransactionMode.NOTSUPPORTED) String upperNoTran(String text);
        @tuxedo(serviceType = SERVICE, bufferType = STRING, serviceName = "LENGTH") int length(String text);
        @tuxedo(serviceType = SERVICE, bufferType = STRING, serviceName = "LENGTH", mappingStrictness = MappingStrictness.LOOSE) int lengthLoose(String text);
        @tuxedo(serviceType = SERVICE, bufferType = STRING, serviceName = "LENGTH", mappingStrictness = MappingStrictness.STRICT) int lengthStrict(String text);
        @tuxedo(serviceType = SERVICE, bufferType = CARRAY, serviceName = "REVERSE") byte[] carray(Byte[] data);
        @tuxedo(serviceType = SERVICE, bufferType = XOCTET, serviceName = "REVERSE") Byte[] xoctet(byte[] data);
        @tuxedo(serviceType = SERVICE, bufferType = XML, serviceName = "ECHO") String xml(String doc);
        @tuxedo(serviceType = SERVICE, bufferType = XML, serviceName = "ECHO") String xmlObject(XmlObject doc);
        @tuxedo(serviceType = SERVICE, bufferType = XML, serviceName = "ECHO") XmlObject xmlTree(String doc);
        @tuxedo(serviceType = SERVICE, bufferType = NONE, serviceName = "NONE") String none();
        /**
         * With CONVENTIONS_TUX and MyFieldTable the parameter MyString maps to the field of the
         * same name, and the reply field fills Greeting's MyString property.
         */
        @tuxedo(serviceType = SERVICE, bufferType = FML32, serviceName = "GREET", fieldTables = "MyFieldTable",
            accessorNameConventions = AccessorName.CONVENTIONS_TUX) Greeting greet(String MyString);
        @tuxedo(serviceType = SERVICE, bufferType = FML32, serviceName = "GREET", fieldTables = "MyFieldTable",
            accessorNameConventions = AccessorName.CONVENTIONS_TUX, mappingStrictness = MappingStrictness.LOOSE)
            Greeting greetLoose(String MyString, String other);
        @tuxedo(serviceType = SERVICE, bufferType = FML32, serviceName = "GREET", fieldTables = "MyFieldTable",
            accessorNameConventions = AccessorName.CONVENTIONS_TUX) Greeting greetNormal(String MyString, String other);
        /**
         * fieldTables names the nested Fields class, a 16-bit table, and the request reaching
         * ORDER is a TypedFML.
         */
        @tuxedo(serviceType = SERVICE, bufferType = FML, serviceName = "ORDER", fieldTables = T + "Fields") Order order(String item, int quantity);
        @tuxedo(serviceType = SERVICE, bufferType = VIEW, serviceName = "VIEW", sendViewClass = T + "V", viewClasses = T + "V") Order view(String item, int quantity);
        @tuxedo(serviceType = SERVICE, bufferType = VIEW32, serviceName = "VIEW", sendViewClass = T + "V32", viewClasses = T + "V32") Order view32(String item, int quantity);
        /**
         * No sendViewClass is set: the V32 argument is itself the request buffer and is sent
         * unchanged.
         */
        @tuxedo(serviceType = SERVICE, bufferType = VIEW32, serviceName = "VIEW") V32 view32Direct(V32 view);
        @tuxedo(serviceType = ONEWAY, bufferType = STRING, serviceName = "NOTE") void note(String text);
        @tuxedo(serviceType = QUEUE, bufferType = STRING, sendQueueSpace = "QS", sendQueueName = "IN") void put(String text);
        @tuxedo(serviceType = QUEUE, bufferType = STRING, sendQueueSpace = "QS", sendQueueName = "IN") String take();
        @tuxedo(serviceType = QUEUE, bufferType = STRING, sendQueueSpace = "QS", sendQueueName = "IN", replyQueueName = "OUT") String putTake(String text);
        @tuxedo(serviceType = QUEUE, bufferType = STRING, receiveQueueSpace = "RS", receiveQueueName = "R") String takeReceived();
        /**
         * Conversational service type; the call is refused with no-conversations-exc.
         */
        @tuxedo(serviceType = CONVERSATIONAL, bufferType = STRING, serviceName = "UPPER") String talk(String text);
        @tuxedo(serviceType = SERVICE, bufferType = STRING, serviceName = "FAIL") String fail(String text);
        /**
         * NOSUCH is never advertised, so the call fails with TPENOENT.
         */
        @tuxedo(serviceType = SERVICE, bufferType = STRING, serviceName = "NOSUCH") String missing(String text);
    }

    /** The extension's bean as the generator writes one, each method through the shared wrapper call. */
    public static class TuxBean extends TuxedoControlBean implements Tux {
        /**
         * Keyed by method name alone, which works only because no Tux method is overloaded.
         */
        static final Map<String, Method> METHODS = new HashMap<>();
        static {
            for (Method m : Tux.class.getDeclaredMethods()) METHODS.put(m.getName(), m);
        }

        public TuxBean(ControlBeanContext context) { super(context, null, null, Tux.class); }

        /**
         * Runs the same sequence for each method: obtain the control, preInvoke, invoke, then
         * postInvoke in finally so it sees either the result or the thrown exception. Errors and
         * runtime exceptions pass through unchanged, so ControlException and
         * TuxedoControlException reach the tests; checked exceptions are wrapped in
         * UndeclaredThrowableException.
         */
        private Object call(String name, Object... args) {
            Method m = METHODS.get(name);
            Throwable thrown = null;
            Object retval = null;
            // Obtained before the try, so a failure here bypasses both preInvoke and postInvoke.
            Extensible target = (Extensible) ensureControl();
            try {
                preInvoke(m, args);
                retval = target.invoke(m, args);
            } catch (Throwable t) {
                thrown = t;
                if (t instanceof Error) throw (Error) t;
                if (t instanceof RuntimeException) throw (RuntimeException) t;
                throw new UndeclaredThrowableException(t);
            } finally {
                postInvoke(m, args, retval, thrown);
            }
            return retval;
        }

        public String upper(String text) { return (String) call("upper", text); }
        public TypedString upperBuffer(TypedString text) { return (TypedString) call("upperBuffer", text); }
        public String upperNothing() { return (String) call("upperNothing"); }
        public String upperDebug(String text) { return (String) call("upperDebug", text); }
        public String upperNoTran(String text) { return (String) call("upperNoTran", text); }
        /**
         * The unboxing cast throws NullPointerException if the call returns null.
         */
        public int length(String text) { return (Integer) call("length", text); }
        public int lengthLoose(String text) { return (Integer) call("lengthLoose", text); }
        public int lengthStrict(String text) { return (Integer) call("lengthStrict", text); }
        /**
         * The cast to Object keeps the array as a single argument instead of letting varargs
         * spread it.
         */
        public byte[] carray(Byte[] data) { return (byte[]) call("carray", (Object) data); }
        public Byte[] xoctet(byte[] data) { return (Byte[]) call("xoctet", (Object) data); }
        public String xml(String doc) { return (String) call("xml", doc); }
        public String xmlObject(XmlObject doc) { return (String) call("xmlObject", doc); }
        public XmlObject xmlTree(String doc) { return (XmlObject) call("xmlTree", doc); }
        public String none() { return (String) call("none"); }
        public Greeting greet(String MyString) { return (Greeting) call("greet", MyString); }
        public Greeting greetLoose(String MyString, String other) { return (Greeting) call("greetLoose", MyString, other); }
        public Greeting greetNormal(String MyString, String other) { return (Greeting) call("greetNormal", MyString, other); }
        public Order order(String item, int quantity) { return (Order) call("order", item, quantity); }
        public Order view(String item, int quantity) { return (Order) call("view", item, quantity); }
        public Order view32(String item, int quantity) { return (Order) call("view32", item, quantity); }
        public V32 view32Direct(V32 view) { return (V32) call("view32Direct", view); }
        public void note(String text) { call("note", text); }
        public void put(String text) { call("put", text); }
        public String take() { return (String) call("take"); }
        public String putTake(String text) { return (String) call("putTake", text); }
        public String takeReceived() { return (String) call("takeReceived"); }
        public String talk(String text) { return (String) call("talk", text); }
        public String fail(String text) { return (String) call("fail", text); }
        public String missing(String text) { return (String) call("missing", text); }
    }

    /**
     * Reply bean for GREET; its MyString property receives the reply field of the same name.
     */
    public static class Greeting {
        private String text;
        public String getMyString() { return text; }
        public void setMyString(String s) { text = s; }
    }

    /**
     * Reply bean for ORDER and the view services; only ORDER sets total.
     */
    public static class Order {
        private String item;
        private int quantity;
        private double total;
        public String getItem() { return item; }
        public void setItem(String s) { item = s; }
        public int getQuantity() { return quantity; }
        public void setQuantity(int q) { quantity = q; }
        public double getTotal() { return total; }
        public void setTotal(double t) { total = t; }
    }

    /** A 16-bit field table: item (string, type 5), quantity (long, type 1), total (double, type 4). */
    public static class Fields implements FldTbl {
        static final List<String> NAMES = Arrays.asList("item", "quantity", "total");
        /**
         * Runs parallel to NAMES, and each id is type << 13 | number; for example quantity is 1 <<
         * 13 | 2 = 8194.
         */
        static final int[] IDS = { 5 << 13 | 1, 1 << 13 | 2, 4 << 13 | 3 };
        public String[] getFldNames() { return NAMES.toArray(new String[0]); }
        /**
         * A name that is not in the table gives -1.
         */
        public int name_to_Fldid(String name) { int i = NAMES.indexOf(name); return i < 0 ? -1 : IDS[i]; }
    }

    /**
     * Common accessors, so that doubled can build a reply for both V and V32.
     */
    public interface Item {
        String getItem(); void setItem(String s); int getQuantity(); void setQuantity(int q);
    }

    /**
     * Registered through viewClasses; the test finds it in the monitor under TuxedoControlTest$V.
     */
    public static class V extends TypedView implements Item {
        String i; int q;
        public String getItem() { return i; } public void setItem(String s) { i = s; }
        public int getQuantity() { return q; } public void setQuantity(int n) { q = n; }
    }

    public static class V32 extends TypedView32 implements Item {
        String i; int q;
        public String getItem() { return i; } public void setItem(String s) { i = s; }
        public int getQuantity() { return q; } public void setQuantity(int n) { q = n; }
    }

    LocalMonitor monitor;
    ControlContainerContext scope;
    TuxBean bean;
    /**
     * Only handlers that call seen add to this list, so the indexes used in the tests count only
     * those calls.
     */
    final List<TypedBuffer> requests = new ArrayList<>();
    /**
     * Holds -1 until a recording handler has run.
     */
    int lastFlags = -1;

    /**
     * Records the request and its flags and returns the request unchanged, so a handler can wrap
     * it inline. LENGTH, ECHO, NONE and FAIL do not call it, which keeps, for example,
     * upperBuffer's request at index 4 after the ECHO and NONE calls.
     */
    TypedBuffer seen(TypedBuffer req, int flags) {
        requests.add(req);
        lastFlags = flags;
        return req;
    }

    /**
     * Reply with return code 0.
     */
    static Reply reply(TypedBuffer b) { return new Reply(b, 0); }

    static byte[] reversed(byte[] b) {
        byte[] r = new byte[b.length];
        // For example {1, 2, 3} gives {3, 2, 1}.
        for (int i = 0; i < b.length; i++) r[i] = b[b.length - 1 - i];
        return r;
    }

    /** The view service's reply: a new view of the request's class, item upper-cased, quantity doubled. */
    static TypedBuffer doubled(TypedBuffer req) {
        try {
            // The reply is created through the request class's no-argument constructor, so one
            // handler serves both V and V32; item "pen" with quantity 2 gives "PEN" and 4.
            Item in = (Item) req, out = (Item) req.getClass().getDeclaredConstructor().newInstance();
            out.setItem(in.getItem().toUpperCase());
            out.setQuantity(in.getQuantity() * 2);
            return (TypedBuffer) out;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUp() throws NamingException {
        // The queues QS/IN, QS/OUT and RS/R match the queue names used by Tux's queue methods.
        monitor = new LocalMonitor().addQueue("QS", "IN").addQueue("QS", "OUT").addQueue("RS", "R");
        monitor.advertise("UPPER", (req, flags) -> reply(new TypedString(seen(req, flags).toString().toUpperCase())));
        monitor.advertise("NOTE", (req, flags) -> reply(seen(req, flags)));
        // Replies with the length as a string, so "hello" gives "5", which mapping to an int
        // return counts as a String to int coercion.
        monitor.advertise("LENGTH", (req, flags) -> reply(new TypedString(Integer.toString(req.toString().length()))));
        monitor.advertise("REVERSE", (req, flags) -> {
            if (seen(req, flags) instanceof TypedCArray) {
                TypedCArray c = new TypedCArray();
                c.carray = reversed(((TypedCArray) req).carray);
                return reply(c);
            }
            TypedXOctet x = new TypedXOctet();
            x.carray = reversed(((TypedXOctet) req).carray);
            return reply(x);
        });
        monitor.advertise("ECHO", (req, flags) -> {
            TypedXML x = new TypedXML(0);
            x.xmlarray = ("<echo>" + new String(((TypedXML) req).xmlarray) + "</echo>").getBytes();
            return reply(x);
        });
        // Answers according to whether a request buffer arrived, so bean.none() shows that a NONE
        // buffer type sends null.
        monitor.advertise("NONE", (req, flags) -> reply(new TypedString(req == null ? "no buffer" : "a buffer")));
        monitor.advertise("GREET", (req, flags) -> {
            TypedFML32 out = new TypedFML32();
            // Reads occurrence 0 of MyString from the request and replies with the greeting in the
            // same field.
            out.Fchg(MyFieldTable.MyString, 0, "Hello, " + ((FML) seen(req, flags)).Fget(MyFieldTable.MyString, 0));
            return reply(out);
        });
        // Echoes the item upper-cased and the quantity, and sets total to quantity times 2.5, so a
        // quantity of 4 gives 10.0.
        monitor.advertise("ORDER", (req, flags) -> {
            FML in = (FML) seen(req, flags);
            TypedFML out = new TypedFML();
            out.Fchg(Fields.IDS[0], 0, ((String) in.Fget(Fields.IDS[0], 0)).toUpperCase());
            out.Fchg(Fields.IDS[1], 0, in.Fget(Fields.IDS[1], 0));
            out.Fchg(Fields.IDS[2], 0, (Integer) in.Fget(Fields.IDS[1], 0) * 2.5);
            return reply(out);
        });
        monitor.advertise("VIEW", (req, flags) -> reply(doubled(seen(req, flags))));
        // Fails with user return code 42 and a reply buffer holding "refused " and the request
        // text, which the bean converts into the exception's method result.
        monitor.advertise("FAIL", (req, flags) -> { throw new TPReplyException(new Reply(new TypedString("refused " + req), 42)); });
        // JNDI is set up so that the bound factory hands out connections to this monitor.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
        new InitialContext().rebind(FACTORY, new TuxedoConnectionFactory(monitor));
        // Clearing WSNADDR makes the bean use JNDI, whatever an earlier test set.
        System.clearProperty(WSNADDR);
        scope = new ControlContainerContext();
        // The context must be begun before the bean is built on it.
        scope.beginContext();
        bean = new TuxBean(scope);
    }

    @After
    public void tearDown() {
        System.clearProperty(WSNADDR);
        // Ending the context releases the bean's connection.
        scope.endContext();
    }

    @Test
    public void serviceWithStringCarrayXoctetXmlNoneAndTypedBuffers() throws Exception {
        assertEquals("HELLO", bean.upper("hello"));
        assertEquals("", bean.upperNothing());
        // Index 1 is upperNothing's request: with no argument, an empty string buffer is sent.
        assertEquals("", requests.get(1).toString());
        assertArrayEquals(new byte[] { 3, 2, 1 }, bean.carray(new Byte[] { 1, 2, 3 }));
        assertArrayEquals(new Byte[] { 3, 2, 1 }, bean.xoctet(new byte[] { 1, 2, 3 }));
        // The declared buffer type decides the request class, not the Java array type: Byte[] goes
        // as CARRAY and byte[] as XOCTET.
        assertEquals(Arrays.asList(TypedCArray.class, TypedXOctet.class),
            Arrays.asList(requests.get(2).getClass(), requests.get(3).getClass()));
        assertEquals("<echo><a>b</a></echo>", bean.xml("<a>b</a>"));
        assertEquals("<echo><a>b</a></echo>", bean.xmlObject(XmlObject.Factory.parse("<a>b</a>")));
        assertEquals("<echo><a>b</a></echo>", bean.xmlTree("<a>b</a>").xmlText());
        assertEquals("no buffer", bean.none());
        TypedString ts = new TypedString("as is");
        assertEquals("AS IS", bean.upperBuffer(ts).toString());
        // A TypedString argument is sent as the request object itself.
        assertSame(ts, requests.get(4));
    }

    @Test
    public void fieldBuffersMapParametersToFieldsAndReplyFieldsToBeans() {
        assertEquals("Hello, Ann", bean.greet("Ann").getMyString());
        Order o = bean.order("pen", 4);
        assertEquals("PEN", o.getItem());
        assertEquals(4, o.getQuantity());
        // 4 times 2.5 gives 10.0, computed by ORDER.
        assertEquals(10.0, o.getTotal(), 0);
        // MyFieldTable gives an FML32 request, and the 16-bit Fields table gives a plain FML one.
        assertEquals(Arrays.asList(TypedFML32.class, TypedFML.class),
            Arrays.asList(requests.get(0).getClass(), requests.get(1).getClass()));
        // Every field mapped, so no issues are recorded.
        assertEquals(0, bean.getMappingIssues().length);
    }

    @Test
    public void viewsFillTheSendViewClassAndRegisterTheViewClasses() {
        // Both view methods fill their sendViewClass from item and quantity and map the doubled
        // reply back into an Order.
        for (Order o : new Order[] { bean.view("pen", 2), bean.view32("pen", 2) }) {
            assertEquals("PEN", o.getItem());
            assertEquals(4, o.getQuantity());
        }
        List<Class<?>> views = Arrays.asList(V.class, V32.class);
        for (int i = 0; i < 2; i++) {
            assertSame(views.get(i), requests.get(i).getClass());
            // The view classes are registered with the monitor under their simple binary names.
            assertSame(views.get(i), monitor.getViewClass("TuxedoControlTest$" + views.get(i).getSimpleName()));
        }
        V32 in = new V32();
        in.setItem("cup");
        in.setQuantity(3);
        assertEquals(6, bean.view32Direct(in).getQuantity());
        assertSame(in, requests.get(2));
    }

    @Test
    public void onewaySendsNoReplyFlagsAndNotranFollowsTheTransactionMode() {
        bean.note("hi");
        assertEquals("hi", requests.get(0).toString());
        // The flags the service receives: 12 for the one-way note, 0 for a plain call, 8 when the
        // transaction mode is NOTSUPPORTED.
        assertEquals(12, lastFlags);
        bean.upper("a");
        assertEquals(0, lastFlags);
        bean.upperNoTran("a");
        assertEquals(8, lastFlags);
    }

    @Test
    public void queueMethodsEnqueueDequeueAndResolveTheQueueNames() throws TPException {
        bean.put("first");
        assertEquals("first", monitor.getQueue("QS", "IN").getFirst().toString());
        // Dequeue only, with only the send queue set: it dequeues from the send queue.
        assertEquals("first", bean.take());
        // An answer is placed on the reply queue OUT first, so putTake's dequeue finds it while
        // its own request stays on IN.
        bean.getConnection().tpenqueue("QS", "OUT", null, new TypedString("answer"), 0);
        assertEquals("answer", bean.putTake("second"));
        assertEquals("second", monitor.getQueue("QS", "IN").getFirst().toString());
        bean.getConnection().tpenqueue("RS", "R", null, new TypedString("received"), 0);
        assertEquals("received", bean.takeReceived());
    }

    @Test
    public void conversationalIsRefused() {
        try {
            bean.talk("hi");
            fail();
        } catch (ControlException e) {
            assertEquals(RuntimeResources.getString("no-conversations-exc"), e.getMessage());
        }
    }

    @Test
    public void failuresCarryTheConvertedReplyAndTheCodes() {
        try {
            bean.fail("x");
            fail();
        } catch (TuxedoControlException e) {
            assertEquals("refused x", e.getMethodResult());
        }
        // The bean keeps the failure's tperrno and user return code after the call.
        assertEquals(TPException.TPESVCFAIL, bean.gettperrno());
        assertEquals(42, bean.gettpurcode());
        try {
            bean.missing("x");
            fail();
        } catch (ControlException e) {
            // An unadvertised service gives a plain ControlException wrapping the TPException, not
            // a TuxedoControlException.
            assertFalse(e instanceof TuxedoControlException);
            assertTrue(e.getCause() instanceof TPException);
        }
        assertEquals(TPException.TPENOENT, bean.gettperrno());
        bean.upper("a");
        // A later successful call resets tperrno to 0.
        assertEquals(0, bean.gettperrno());
    }

    @Test
    public void mappingIssuesFollowTheStrictness() {
        // The default strictness converts "5" to 5 and records one coercion issue; LOOSE records
        // none, and STRICT throws with the coercion-exc text.
        assertEquals(5, bean.length("hello"));
        MappingIssue[] issues = bean.getMappingIssues();
        assertEquals(1, issues.length);
        assertEquals(RuntimeResources.getString("coercion", "java.lang.String", "int", "(ReturnType)"), issues[0].description);
        assertEquals(5, bean.lengthLoose("hello"));
        assertEquals(0, bean.getMappingIssues().length);
        try {
            bean.lengthStrict("hello");
            fail();
        } catch (ControlException e) {
            assertEquals(RuntimeResources.getString("coercion-exc", "java.lang.String", "int", "(ReturnType)"), e.getMessage());
        }
        // The parameter other has no field in MyFieldTable: LOOSE records it as an issue, while
        // the default strictness throws with the same text.
        assertEquals("Hello, Ann", bean.greetLoose("Ann", "x").getMyString());
        assertEquals(RuntimeResources.getString("nofield", "other"), bean.getMappingIssues()[0].description);
        try {
            bean.greetNormal("Ann", "x");
            fail();
        } catch (ControlException e) {
            assertEquals(RuntimeResources.getString("nofield", "other"), e.getMessage());
        }
    }

    @Test
    public void debugLevelLogsThroughCommonsLoggingAndWarnLogsNothing() {
        List<String> lines = new ArrayList<>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent e) { lines.add(e.getRenderedMessage()); }
            public void close() {}
            public boolean requiresLayout() { return false; }
        };
        // The logger is set to DEBUG, so any silence from upper comes from the method's log level,
        // not from the logger.
        Logger log = Logger.getLogger(TuxedoControlImpl.class);
        Level level = log.getLevel();
        log.setLevel(Level.DEBUG);
        log.addAppender(appender);
        try {
            bean.upper("a");
            // Without logLevel on the method nothing at all is logged.
            assertEquals(Arrays.asList(), lines);
            bean.upperDebug("a");
            assertTrue(lines.contains(RuntimeResources.getString("start-invoke")));
            assertTrue(lines.contains(RuntimeResources.getString("invoke-service-service", "UPPER")));
        } finally {
            // Removing the appender and restoring the level keeps other tests' logging unchanged.
            log.removeAppender(appender);
            log.setLevel(level);
        }
    }

    @Test
    public void connectionsComeFromJndiOrTheWorkstationAddress() throws Exception {
        ApplicationToMonitorInterface jndi = bean.getConnection();
        assertTrue(jndi instanceof TuxedoConnection);
        // Ending the context releases the JNDI connection, so using it afterwards throws
        // TPException.
        scope.endContext();
        try {
            jndi.tpcall("UPPER", new TypedString("a"), 0);
            fail();
        } catch (TPException e) {
            // onRelease ended the connection
        }
        scope.beginContext();
        InetAddress local = InetAddress.getLoopbackAddress();
        // The monitor listens on the loopback address, and WSNADDR points there, so the new bean
        // connects over the network.
        monitor.listen(local, 7654);
        System.setProperty(WSNADDR, "//" + local.getHostAddress() + ":7654");
        TuxBean ws = new TuxBean(scope);
        assertEquals("A", ws.upper("a"));
        assertTrue(ws.getConnection() instanceof tsession);
        System.clearProperty(WSNADDR);
        // With WSNADDR cleared and the monitor unavailable, getting a connection from the
        // still-bound factory fails with get-connection-exc; after FACTORY is unbound, the lookup
        // itself fails with get-factory-exc.
        monitor.setAvailable(false);
        try {
            new TuxBean(scope).upper("a");
            fail();
        } catch (ControlException e) {
            assertEquals(RuntimeResources.getString("get-connection-exc"), e.getMessage());
        }
        new InitialContext().unbind(FACTORY);
        try {
            new TuxBean(scope).upper("a");
            fail();
        } catch (ControlException e) {
            assertEquals(RuntimeResources.getString("get-factory-exc"), e.getMessage());
        }
    }
}
