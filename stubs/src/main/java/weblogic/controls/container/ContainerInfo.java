// Stand-in for the application server's container facts exposed by a control handle.
package weblogic.controls.container;

public interface ContainerInfo {
    /** True when the container can buffer (queue and replay) calls to the control. */
    boolean isBufferingSupported();

    /** True when the control's container keeps conversational state across calls. */
    boolean isStateful();
}
