// Stand-in for the controls framework's handle by which a container delivers events to a control.
package org.apache.beehive.controls.api.context;

import java.lang.reflect.InvocationTargetException;

import org.apache.beehive.controls.api.events.EventRef;

public interface ControlHandle {
    /**
     * Delivers event to the implementation of the control this handle designates and returns the handler's
     * result; an exception of the handler is the cause of the InvocationTargetException thrown.
     */
    Object sendEvent(EventRef event, Object[] args) throws IllegalAccessException, InvocationTargetException;
}
