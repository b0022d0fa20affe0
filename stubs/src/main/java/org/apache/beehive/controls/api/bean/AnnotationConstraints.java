// Stand-in for the controls framework's holder of annotation-constraint markers.
package org.apache.beehive.controls.api.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface AnnotationConstraints {
    /** Marks a property set whose values may be overridden on the bean. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.ANNOTATION_TYPE)
    @interface AllowExternalOverride {
    }
}
