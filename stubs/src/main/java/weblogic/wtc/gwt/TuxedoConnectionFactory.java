// Stand-in for the gateway's connection factory (bound in JNDI by the host) for one LocalMonitor.
package weblogic.wtc.gwt;

import weblogic.wtc.jatmi.LocalMonitor;
import weblogic.wtc.jatmi.TPException;

public class TuxedoConnectionFactory
{
    private final LocalMonitor monitor;

    public TuxedoConnectionFactory(LocalMonitor monitor)
    {
        this.monitor = monitor;
    }

    /** @throws TPException (TPESYSTEM) when the monitor is unavailable */
    public TuxedoConnection getTuxedoConnection() throws TPException
    {
        return new TuxedoConnection(monitor.connect());
    }
}
