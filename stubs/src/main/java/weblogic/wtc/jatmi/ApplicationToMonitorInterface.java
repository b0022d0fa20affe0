// Stand-in for the monitor client's connection interface: service calls, queues, termination.
package weblogic.wtc.jatmi;

public interface ApplicationToMonitorInterface
{
    Reply tpcall(String svc, TypedBuffer data, int flags) throws TPException;

    /**
     * tpacall returns void here; WebLogic's returns a CallDescriptor.
     */
    void tpacall(String svc, TypedBuffer data, int flags) throws TPException;

    void tpenqueue(String qspace, String qname, EnqueueRequest ctl, TypedBuffer data, int flags)
        throws TPException;

    Reply tpdequeue(String qspace, String qname, byte[] msgid, byte[] corrid, boolean wait,
                    boolean block, int flags) throws TPException;

    void tpterm();
}
