// Stand-in for the server's application.xml module bean.
package weblogic.j2ee.descriptor;

public interface ModuleBean {
  /** Null for a module that is not an EJB module. */
  String getEjb();

  void setEjb(String ejb);
}
