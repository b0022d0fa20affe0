// Stand-in for the server's servlet context of a web application: its security realm and application name.
package weblogic.servlet.internal;

import javax.servlet.ServletContext;

public interface WebAppServletContext extends ServletContext {
  String getSecurityRealmName();

  String getApplicationName();
}
