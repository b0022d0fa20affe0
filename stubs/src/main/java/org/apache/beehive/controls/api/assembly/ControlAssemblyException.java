// Stand-in for the controls framework's checked failure of a control assembler.
package org.apache.beehive.controls.api.assembly;

public class ControlAssemblyException extends Exception {
    private static final long serialVersionUID = 1L;

    public ControlAssemblyException(String message) { super(message); }

    public ControlAssemblyException(String message, Throwable cause) { super(message, cause); }
}
