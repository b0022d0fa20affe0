// Stand-in for the server's module descriptor bean of weblogic-application.xml.
package weblogic.j2ee.descriptor.wl;

public interface WeblogicModuleBean {
  String getName();

  void setName(String name);

  void setPath(String path);

  void setType(String type);
}
