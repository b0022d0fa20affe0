// Stand-in for the application server's container context of controls whose calls may be buffered.
package weblogic.controls.container;

import org.apache.beehive.controls.api.context.ControlContainerContext;
import org.apache.beehive.controls.api.context.ControlHandle;
import org.apache.beehive.controls.runtime.bean.BeanHandle;

/** Hands out handles that support buffering; it keeps no invocation state, so none is serialized. */
public class WlsBeanContext extends ControlContainerContext implements InvokeStateSerializable {
    private static final long serialVersionUID = 1L;

    public byte[] serializeState() {
        return null;
    }

    protected ControlHandle createHandle(String beanId) {
        return new Handle(this, beanId);
    }

    public static class Handle extends BeanHandle implements ContainerInfo {
        private static final long serialVersionUID = 1L;

        public Handle(ControlContainerContext container, String beanId) {
            super(container, beanId);
        }

        public boolean isBufferingSupported() { return true; }

        public boolean isStateful() { return false; }
    }
}
