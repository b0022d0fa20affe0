// Stand-in for the server's ejb-jar.xml bean: root element ejb-jar, read and written whole.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface EjbJarBean extends DescriptorBean {
}
