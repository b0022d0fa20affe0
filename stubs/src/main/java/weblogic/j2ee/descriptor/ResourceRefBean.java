// Stand-in for the server's resource-ref descriptor bean.
package weblogic.j2ee.descriptor;

public interface ResourceRefBean {
  String getResRefName();

  void setResRefName(String name);

  void setResType(String type);

  void setResAuth(String auth);
}
