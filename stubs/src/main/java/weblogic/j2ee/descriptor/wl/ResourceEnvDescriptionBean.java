// Stand-in for the server's resource-env-description descriptor bean (weblogic.xml).
package weblogic.j2ee.descriptor.wl;

public interface ResourceEnvDescriptionBean {
  String getResourceEnvRefName();

  void setResourceEnvRefName(String name);

  void setResourceLink(String link);
}
