// Stand-in for the transaction-processing monitor itself: in-process services, queue spaces and queues.
package weblogic.wtc.jatmi;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-process, synchronous monitor. Services are Java code, queues are FIFOs of buffers.
 * Connections reach it through a TuxedoConnectionFactory made on it, or through a tsession to
 * the address it listens on (an in-process registry; no sockets).
 */
public class LocalMonitor
{
    /** A service: request buffer (may be null) and flags in, reply out. */
    public interface Service
    {
        /**
         * @return the reply (user return code and buffer); null means no buffer and code 0
         * @throws TPReplyException to fail with a user return code and a reply buffer
         * @throws TPException to fail with another tperrno; a RuntimeException becomes TPESVCERR
         */
        Reply service(TypedBuffer request, int flags) throws TPException;
    }

    private static final Map<String, LocalMonitor> ADDRESSES = new ConcurrentHashMap<>();

    private final Map<String, Service> services = new ConcurrentHashMap<>();
    private final Map<String, Map<String, LinkedList<TypedBuffer>>> spaces = new HashMap<>();
    private final Map<String, Class> views = new ConcurrentHashMap<>();
    private volatile boolean available = true;

    public LocalMonitor advertise(String name, Service service)
    {
        services.put(name, service);
        return this;
    }

    /** Declares a queue (and its queue space if new). */
    public synchronized LocalMonitor addQueue(String qspace, String qname)
    {
        spaces.computeIfAbsent(qspace, k -> new HashMap<>()).putIfAbsent(qname, new LinkedList<>());
        return this;
    }

    /** The queue's live content, head first (null for an unknown queue); lock on this monitor to touch it. */
    public synchronized LinkedList<TypedBuffer> getQueue(String qspace, String qname)
    {
        Map<String, LinkedList<TypedBuffer>> space = spaces.get(qspace);
        return space == null ? null : space.get(qname);
    }

    /** Makes the workstation address host:port reach this monitor (replacing any earlier one). */
    public LocalMonitor listen(InetAddress host, int port)
    {
        ADDRESSES.put(host.getHostAddress() + ":" + port, this);
        return this;
    }

    /** An unavailable monitor refuses new connections. */
    public void setAvailable(boolean available)
    {
        this.available = available;
    }

    /** The view class last registered under the name through updateViewMap, or null. */
    public Class getViewClass(String viewName)
    {
        return views.get(viewName);
    }

    public void updateViewMap(String viewName, Class viewClass)
    {
        views.put(viewName, viewClass);
    }

    /** Checks that the monitor accepts connections. */
    public LocalMonitor connect() throws TPException
    {
        if (!available)
            throw new TPException(TPException.TPESYSTEM, "monitor unavailable");
        return this;
    }

    static LocalMonitor at(InetAddress host, int port) throws TPException
    {
        LocalMonitor m = ADDRESSES.get(host.getHostAddress() + ":" + port);
        if (m == null)
            throw new TPException(TPException.TPESYSTEM, "no monitor at " + host.getHostAddress() + ":" + port);
        return m.connect();
    }

    Reply call(String svc, TypedBuffer data, int flags) throws TPException
    {
        Service s = services.get(svc);
        if (s == null)
            throw new TPException(TPException.TPENOENT, "no service " + svc);
        Reply r;
        try
        {
            r = s.service(data, flags);
        }
        catch (RuntimeException e)
        {
            TPException te = new TPException(TPException.TPESVCERR, "service " + svc + " error");
            te.initCause(e);
            throw te;
        }
        return r == null ? new Reply(null, 0) : r;
    }

    void acall(String svc, TypedBuffer data, int flags) throws TPException
    {
        if (!services.containsKey(svc))
            throw new TPException(TPException.TPENOENT, "no service " + svc);
        try
        {
            // The service runs on the caller's thread before tpacall returns, unlike the real
            // asynchronous call.
            call(svc, data, flags);
        }
        catch (TPException e)
        {
            // no reply is awaited, so the outcome is dropped
        }
    }

    synchronized void enqueue(String qspace, String qname, TypedBuffer data) throws TPException
    {
        queue(qspace, qname).addLast(data);
    }

    synchronized Reply dequeue(String qspace, String qname) throws TPException
    {
        LinkedList<TypedBuffer> q = queue(qspace, qname);
        if (q.isEmpty())
            throw new TPException(TPException.TPEDIAGNOSTIC, "queue " + qspace + "/" + qname + " is empty");
        return new Reply(q.removeFirst(), 0);
    }

    private LinkedList<TypedBuffer> queue(String qspace, String qname) throws TPException
    {
        if (!spaces.containsKey(qspace))
            throw new TPException(TPException.TPENOENT, "no queue space " + qspace);
        LinkedList<TypedBuffer> q = spaces.get(qspace).get(qname);
        if (q == null)
            throw new TPException(TPException.TPEDIAGNOSTIC, "no queue " + qname + " in " + qspace);
        return q;
    }
}
