// Stand-in for the controls framework's map of default property values handed to a bean.
package org.apache.beehive.controls.api.properties;

public interface PropertyMap {
    /** The value for key, or null when this map has none. */
    Object getProperty(PropertyKey key);
}
