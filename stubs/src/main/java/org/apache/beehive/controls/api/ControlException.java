// Stand-in for the controls framework's unchecked control failure, keeping message and cause.
package org.apache.beehive.controls.api;

public class ControlException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ControlException(String message) { super(message); }

    public ControlException(String message, Throwable cause) { super(message, cause); }
}
