// Stand-in for the server's web-module descriptor loader: reads web.xml and weblogic.xml into beans.
package weblogic.servlet.internal;

import java.io.File;

import weblogic.descriptor.Descriptor;
import weblogic.j2ee.descriptor.WebAppBean;
import weblogic.j2ee.descriptor.wl.WeblogicWebAppBean;

public class WebAppDescriptor {

  private final WebAppBean webApp;
  private final WeblogicWebAppBean weblogicWebApp;

  /** The trailing slots are unused; a null file is not read. */
  public WebAppDescriptor(File webXml, File weblogicXml, Object unused1, Object unused2, Object unused3)
          throws Exception {
    webApp = webXml == null ? null : Descriptor.load(webXml, "web-app", WebAppBean.class);
    weblogicWebApp = weblogicXml == null ? null
            : Descriptor.load(weblogicXml, "weblogic-web-app", WeblogicWebAppBean.class);
  }

  public WebAppBean getWebAppBean() {
    return webApp;
  }

  public WeblogicWebAppBean getWeblogicWebAppBean() {
    return weblogicWebApp;
  }
}
