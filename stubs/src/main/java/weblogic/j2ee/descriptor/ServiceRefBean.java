// Stand-in for the server's service-ref descriptor bean.
package weblogic.j2ee.descriptor;

public interface ServiceRefBean {
  String getServiceRefName();
}
