// Stand-in for the controls framework's assembly context of an application module.
package org.apache.beehive.controls.runtime.assembly;

import org.apache.beehive.controls.api.assembly.ControlAssemblyContext;

public interface AppAssemblyContext extends ControlAssemblyContext {
}
