// Stand-in for the monitor client's workstation session: tpinit attaches to the LocalMonitor listening at the address.
package weblogic.wtc.jatmi;

import java.net.InetAddress;

public class tsession extends MonitorSession
{
    private final InetAddress host;
    private final int port;

    public tsession(InetAddress host, int port)
    {
        super(null);
        this.host = host;
        this.port = port;
    }

    /** The security data is accepted and unused. */
    public void tpinit(Object tpinfo) throws TPException
    {
        attach(LocalMonitor.at(host, port));
    }
}
