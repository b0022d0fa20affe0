// Stand-in for the server's EJB-module descriptor loader: reads ejb-jar.xml and weblogic-ejb-jar.xml into beans.
package weblogic.ejb.spi;

import java.io.File;

import weblogic.descriptor.Descriptor;
import weblogic.j2ee.descriptor.EjbJarBean;
import weblogic.j2ee.descriptor.wl.WeblogicEjbJarBean;

public class EjbJarDescriptor {

  private final EjbJarBean ejbJar;
  private final WeblogicEjbJarBean weblogicEjbJar;

  public EjbJarDescriptor(File ejbJarXml, Object unused1, Object unused2) throws Exception {
    this(ejbJarXml, null, null, unused1, unused2);
  }

  /** The third and trailing slots are unused; a null file is not read. */
  public EjbJarDescriptor(File ejbJarXml, File weblogicEjbJarXml, File unused1, Object unused2, Object unused3)
          throws Exception {
    ejbJar = ejbJarXml == null ? null : Descriptor.load(ejbJarXml, "ejb-jar", EjbJarBean.class);
    weblogicEjbJar = weblogicEjbJarXml == null ? null
            : Descriptor.load(weblogicEjbJarXml, "weblogic-ejb-jar", WeblogicEjbJarBean.class);
  }

  public EjbJarBean getEjbJarBean() {
    return ejbJar;
  }

  public WeblogicEjbJarBean getWeblogicEjbJarBean() {
    return weblogicEjbJar;
  }
}
