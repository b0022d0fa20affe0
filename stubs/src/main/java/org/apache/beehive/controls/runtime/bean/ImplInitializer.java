// Stand-in for the controls framework's base of the per-implementation initializers (<Impl>Initializer).
package org.apache.beehive.controls.runtime.bean;

/** Subclasses wire the implementation's contexts and listeners; the base has nothing to wire. */
public class ImplInitializer {
    public void initServices(ControlBean bean, Object target) {
    }

    public void resetServices(ControlBean bean, Object target) {
    }
}
