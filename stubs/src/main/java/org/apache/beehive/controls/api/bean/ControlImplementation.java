// Stand-in for the controls framework's marker of a control implementation class.
package org.apache.beehive.controls.api.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ControlImplementation {
    /** True: the bean does not serialize the implementation and re-creates it when needed. */
    boolean isTransient() default false;
}
