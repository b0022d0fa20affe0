// Stand-in for the controls framework's marker of a control interface, naming its compile-time checker.
package org.apache.beehive.controls.api.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ControlInterface {
    /** The checker run on the interface's declarations; ControlChecker itself means none. */
    Class<? extends ControlChecker> checker() default ControlChecker.class;
}
