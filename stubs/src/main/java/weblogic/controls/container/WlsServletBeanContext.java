// Stand-in for the application server's container context of controls used from a web application.
package weblogic.controls.container;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The host sets the servlet objects of the request being served before the controls run; calls
 * may be buffered as in WlsBeanContext.
 */
public class WlsServletBeanContext extends WlsBeanContext {
    private static final long serialVersionUID = 1L;

    private transient ServletContext servletContext;
    private transient ServletRequest servletRequest;
    private transient ServletResponse servletResponse;

    public void setServletObjects(ServletContext context, ServletRequest request, ServletResponse response) {
        servletContext = context;
        servletRequest = request;
        servletResponse = response;
    }

    public ServletContext getServletContext() { return servletContext; }

    public ServletRequest getServletRequest() { return servletRequest; }

    public ServletResponse getServletResponse() { return servletResponse; }
}
