// Stand-in for the controls framework's compile-time checker of a control interface.
package org.apache.beehive.controls.api.bean;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.Declaration;

public interface ControlChecker {
    /** Checks decl, reporting errors through env's messager. */
    void check(Declaration decl, AnnotationProcessorEnvironment env);
}
