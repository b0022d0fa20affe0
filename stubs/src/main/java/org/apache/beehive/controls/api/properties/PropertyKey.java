// Stand-in for the controls framework's key of one control property: property set plus member name.
package org.apache.beehive.controls.api.properties;

import java.io.Serializable;

public final class PropertyKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Class<?> propertySet;
    private final String propertyName;

    public PropertyKey(Class<?> propertySet, String propertyName) {
        this.propertySet = propertySet;
        this.propertyName = propertyName;
    }

    public Class<?> getPropertySet() { return propertySet; }

    public String getPropertyName() { return propertyName; }

    public boolean equals(Object o) {
        return o instanceof PropertyKey && ((PropertyKey) o).propertySet == propertySet
                && ((PropertyKey) o).propertyName.equals(propertyName);
    }

    public int hashCode() {
        return propertySet.getName().hashCode() * 31 + propertyName.hashCode();
    }

    public String toString() {
        return propertySet.getName() + "." + propertyName;
    }
}
