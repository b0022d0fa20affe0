// Stand-in for the server's resource-description descriptor bean (weblogic.xml).
package weblogic.j2ee.descriptor.wl;

public interface ResourceDescriptionBean {
  String getResRefName();

  void setResRefName(String name);

  void setJNDIName(String jndiName);
}
