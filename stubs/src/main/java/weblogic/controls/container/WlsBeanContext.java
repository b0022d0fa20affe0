// Stand-in for the application server's container context of controls whose calls may be buffered.
package weblogic.controls.container;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.context.ControlContainerContext;
import org.apache.beehive.controls.api.context.ControlHandle;
import org.apache.beehive.controls.runtime.bean.BeanHandle;

/** Hands out handles that support buffering; the host may set the invocation state to be serialized. */
public class WlsBeanContext extends ControlContainerContext implements InvokeStateSerializable {
    private static final long serialVersionUID = 1L;

    private final boolean stateful;
    private transient volatile Serializable invokeState;

    public WlsBeanContext() {
        this(false);
    }

    public WlsBeanContext(boolean stateful) {
        this.stateful = stateful;
    }

    public void setInvokeState(Serializable state) {
        invokeState = state;
    }

    public byte[] serializeState() {
        Serializable state = invokeState;
        if (state == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(state);
        } catch (IOException e) {
            throw new ControlException("Cannot serialize the invoke state", e);
        }
        return bytes.toByteArray();
    }

    protected ControlHandle createHandle(String beanId) {
        return new Handle(this, beanId, stateful);
    }

    public static class Handle extends BeanHandle implements ContainerInfo {
        private static final long serialVersionUID = 1L;

        private final boolean stateful;

        public Handle(ControlContainerContext container, String beanId, boolean stateful) {
            super(container, beanId);
            this.stateful = stateful;
        }

        public boolean isBufferingSupported() { return true; }

        public boolean isStateful() { return stateful; }
    }
}
