// Stand-in for the controls framework's resource context of one control bean (internal to the runtime).
package org.apache.beehive.controls.runtime.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.beehive.controls.api.context.ControlContainerContext;
import org.apache.beehive.controls.api.context.ResourceContext;

/**
 * Resources are acquired on the first call and held until the enclosing container context's scope ends
 * when one is begun on the thread, else until the outermost call on the bean returns.
 */
class ResourceContextImpl implements ResourceContext, Serializable {
    private static final long serialVersionUID = 1L;

    private final BeanContextImpl context;
    private transient List<ResourceEvents> listeners = new ArrayList<>();
    private transient boolean acquired, containerScoped;
    private transient int depth;

    ResourceContextImpl(BeanContextImpl context) {
        this.context = context;
    }

    public synchronized void addResourceEventsListener(ResourceEvents listener) {
        listeners.add(listener);
    }

    synchronized void enter() {
        depth++;
        if (!acquired) {
            for (ResourceEvents l : new ArrayList<>(listeners)) l.onAcquire();
            acquired = true;
            ControlContainerContext c = context.getService(ControlContainerContext.class, null);
            containerScoped = c != null && c.enlistResource(this);
        }
    }

    /** A failing onRelease does not replace thrown, the failure of the call itself. */
    synchronized void exit(Throwable thrown) {
        if (depth == 0 || --depth > 0 || containerScoped) return;
        try {
            release();
        } catch (RuntimeException e) {
            if (thrown == null) throw e;
        }
    }

    public synchronized void release() {
        if (!acquired) return;
        acquired = false;
        for (ResourceEvents l : new ArrayList<>(listeners)) l.onRelease();
    }
}
