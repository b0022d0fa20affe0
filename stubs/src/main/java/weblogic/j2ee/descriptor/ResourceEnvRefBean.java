// Stand-in for the server's resource-env-ref descriptor bean.
package weblogic.j2ee.descriptor;

public interface ResourceEnvRefBean {
  String getResourceEnvRefName();

  void setResourceEnvRefName(String name);

  void setResourceEnvRefType(String type);
}
