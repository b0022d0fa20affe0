// Stand-in for the controls framework's base of single-listener event notifiers.
package org.apache.beehive.controls.runtime.bean;

import java.io.Serializable;
import java.util.TooManyListenersException;

public class UnicastEventNotifier implements Serializable {
    private static final long serialVersionUID = 1L;

    private volatile Object listener;

    public UnicastEventNotifier() {
    }

    public void addListener(Object l) throws TooManyListenersException {
        if (listener != null) throw new TooManyListenersException();
        listener = l;
    }

    public void removeListener(Object l) {
        if (listener == l) listener = null;
    }

    public Object getListener() {
        return listener;
    }

    public int getListenerCount() {
        return listener == null ? 0 : 1;
    }

    /** Copies the listener, if any, into dest[0]. */
    public void getListeners(Object[] dest) {
        Object l = listener;
        if (l != null) dest[0] = l;
    }
}
