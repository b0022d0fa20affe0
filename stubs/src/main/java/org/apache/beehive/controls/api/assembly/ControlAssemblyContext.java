// Stand-in for the controls framework's assembly context: the module an assembler works on.
package org.apache.beehive.controls.api.assembly;

public interface ControlAssemblyContext {
}
