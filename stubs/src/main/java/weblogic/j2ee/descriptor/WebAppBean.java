// Stand-in for the server's web.xml bean: root element web-app.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface WebAppBean extends DescriptorBean {
  ResourceRefBean[] getResourceRefs();

  ResourceRefBean createResourceRef();

  ResourceEnvRefBean[] getResourceEnvRefs();

  ResourceEnvRefBean createResourceEnvRef();
}
