// Stand-in for the server's library-ref descriptor bean (weblogic-application.xml).
package weblogic.j2ee.descriptor.wl;

public interface LibraryRefBean {
  String getLibraryName();
}
