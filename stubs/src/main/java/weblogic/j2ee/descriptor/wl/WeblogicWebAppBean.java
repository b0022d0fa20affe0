// Stand-in for the server's weblogic.xml bean: root element weblogic-web-app.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface WeblogicWebAppBean extends DescriptorBean {
  ResourceDescriptionBean[] getResourceDescriptions();

  ResourceDescriptionBean createResourceDescription();

  ResourceEnvDescriptionBean[] getResourceEnvDescriptions();

  ResourceEnvDescriptionBean createResourceEnvDescription();
}
