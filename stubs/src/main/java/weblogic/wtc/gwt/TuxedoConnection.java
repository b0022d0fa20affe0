// Stand-in for the gateway's connection to the monitor; it also records view classes by name.
package weblogic.wtc.gwt;

import weblogic.wtc.jatmi.LocalMonitor;
import weblogic.wtc.jatmi.MonitorSession;

public class TuxedoConnection extends MonitorSession
{
    private final LocalMonitor views;

    TuxedoConnection(LocalMonitor monitor)
    {
        super(monitor);
        views = monitor;
    }

    public void updateViewMap(String viewName, Class viewClass, int flags)
    {
        views.updateViewMap(viewName, viewClass);
    }
}
