// Stand-in for the controls framework's ordering of a method's interceptor list.
package org.apache.beehive.controls.runtime.bean;

import java.util.LinkedHashSet;

public class InterceptorUtils {
    /** The names without duplicates; with no priority data the given order is kept. */
    public static String[] prioritizeInterceptors(String[] names) {
        return names == null ? null : new LinkedHashSet<String>(java.util.Arrays.asList(names)).toArray(new String[0]);
    }
}
