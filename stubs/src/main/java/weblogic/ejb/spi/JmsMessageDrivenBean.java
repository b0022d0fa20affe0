// Stand-in for the server's MDB extension through which the container hands a bean its JMS session.
package weblogic.ejb.spi;

import javax.jms.Session;

public interface JmsMessageDrivenBean {
  void setSession(Session session);
}
