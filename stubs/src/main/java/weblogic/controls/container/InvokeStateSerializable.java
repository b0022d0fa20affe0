// Stand-in for the application server's container context whose invocation state can be serialized.
package weblogic.controls.container;

public interface InvokeStateSerializable {
    /** The serialized invocation state, or null when there is none. */
    byte[] serializeState();
}
