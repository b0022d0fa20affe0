// Stand-in for the controls framework's XML persistence delegate of control beans.
package org.apache.beehive.controls.runtime.bean;

import java.beans.DefaultPersistenceDelegate;

/** Beans have public no-arg constructors and bean properties, which the default delegate handles. */
public class BeanPersistenceDelegate extends DefaultPersistenceDelegate {
}
