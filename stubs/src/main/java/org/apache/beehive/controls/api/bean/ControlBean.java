// Stand-in for the controls framework's client view of a control bean.
package org.apache.beehive.controls.api.bean;

import org.apache.beehive.controls.api.context.ControlBeanContext;

public interface ControlBean {
    ControlBeanContext getControlBeanContext();

    Class<?> getControlInterface();

    /** The id the bean is registered under in its container context, or null when it has none. */
    String getControlID();
}
