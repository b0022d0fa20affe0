// Stand-in for the server's application descriptor loader: reads application.xml and weblogic-application.xml into beans.
package weblogic.application;

import java.io.File;

import weblogic.descriptor.Descriptor;
import weblogic.j2ee.descriptor.ApplicationBean;
import weblogic.j2ee.descriptor.wl.WeblogicApplicationBean;

public class ApplicationDescriptor {

  private final ApplicationBean application;
  private final WeblogicApplicationBean weblogicApplication;

  /** The third and trailing slots are unused; a null file is not read. */
  public ApplicationDescriptor(File applicationXml, File weblogicApplicationXml, File unused1, Object unused2,
                               Object unused3, Object unused4) throws Exception {
    application = applicationXml == null ? null
            : Descriptor.load(applicationXml, "application", ApplicationBean.class);
    weblogicApplication = weblogicApplicationXml == null ? null
            : Descriptor.load(weblogicApplicationXml, "weblogic-application", WeblogicApplicationBean.class);
  }

  public ApplicationBean getApplicationDescriptor() {
    return application;
  }

  public WeblogicApplicationBean getWeblogicApplicationDescriptor() {
    return weblogicApplication;
  }
}
