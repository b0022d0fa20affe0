// Stand-in for the server's weblogic-application.xml bean: root element weblogic-application.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface WeblogicApplicationBean extends DescriptorBean {
  LibraryRefBean[] getLibraryRefs();

  WeblogicModuleBean[] getModules();

  WeblogicModuleBean createModule();
}
