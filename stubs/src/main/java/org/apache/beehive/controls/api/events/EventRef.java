// Stand-in for the controls framework's serializable reference to an event method.
package org.apache.beehive.controls.api.events;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.apache.beehive.controls.api.ControlException;

public class EventRef implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Class<?> eventSet;
    private final String name;
    private final Class<?>[] parameterTypes;
    private transient Method method;

    public EventRef(Method eventMethod) {
        method = eventMethod;
        eventSet = eventMethod.getDeclaringClass();
        name = eventMethod.getName();
        parameterTypes = eventMethod.getParameterTypes();
    }

    /** The event method, found again after deserialization. */
    public Method getEventMethod() {
        if (method == null) {
            try {
                method = eventSet.getMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                throw new ControlException("No event " + name + " in " + eventSet.getName(), e);
            }
        }
        return method;
    }
}
