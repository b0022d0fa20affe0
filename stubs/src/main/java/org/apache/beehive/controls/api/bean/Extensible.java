// Stand-in for the controls framework's interface of implementations serving extension methods.
package org.apache.beehive.controls.api.bean;

import java.lang.reflect.Method;

public interface Extensible {
    /** Runs the extension interface method with args; method is the one the bean was called through. */
    Object invoke(Method method, Object[] args) throws Throwable;
}
