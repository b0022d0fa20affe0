// Stand-in for the monitor client's connection behaviour shared by tsession and TuxedoConnection.
package weblogic.wtc.jatmi;

/** A connection to a LocalMonitor; calls after tpterm (or before attaching) fail with TPEPROTO. */
public abstract class MonitorSession implements ApplicationToMonitorInterface
{
    private volatile LocalMonitor monitor;

    protected MonitorSession(LocalMonitor monitor)
    {
        this.monitor = monitor;
    }

    protected void attach(LocalMonitor monitor)
    {
        this.monitor = monitor;
    }

    protected LocalMonitor monitor() throws TPException
    {
        LocalMonitor m = monitor;
        if (m == null)
            throw new TPException(TPException.TPEPROTO, "not connected");
        return m;
    }

    public Reply tpcall(String svc, TypedBuffer data, int flags) throws TPException
    {
        return monitor().call(svc, data, flags);
    }

    public void tpacall(String svc, TypedBuffer data, int flags) throws TPException
    {
        monitor().acall(svc, data, flags);
    }

    public void tpenqueue(String qspace, String qname, EnqueueRequest ctl, TypedBuffer data, int flags)
        throws TPException
    {
        monitor().enqueue(qspace, qname, data);
    }

    /** Never waits: an empty queue fails at once. */
    public Reply tpdequeue(String qspace, String qname, byte[] msgid, byte[] corrid, boolean wait,
                           boolean block, int flags) throws TPException
    {
        // Always takes the head, ignoring msgid and corrid, by which the real call can select.
        return monitor().dequeue(qspace, qname);
    }

    public void tpterm()
    {
        monitor = null;
    }
}
