// Stand-in for the server's weblogic-ejb-jar.xml bean: root element weblogic-ejb-jar, read and written whole.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface WeblogicEjbJarBean extends DescriptorBean {
}
