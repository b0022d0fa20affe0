// Stand-in for the controls framework's property set common to every control.
package org.apache.beehive.controls.api.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BaseProperties {
    /** Class name of the implementation; empty means the control interface's name plus Impl. */
    String controlImplementation() default "";
}
