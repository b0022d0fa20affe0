// Stand-in for the server's application.xml bean: root element application.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface ApplicationBean extends DescriptorBean {
  ModuleBean[] getModules();

  ModuleBean createModule();
}
