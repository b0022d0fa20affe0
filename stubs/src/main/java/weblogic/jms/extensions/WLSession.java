// Stand-in for the server's JMS session extension: the session-wide redelivery delay.
package weblogic.jms.extensions;

import javax.jms.JMSException;
import javax.jms.Session;

public interface WLSession extends Session {
  /** Milliseconds before a rolled-back message is delivered again. */
  long getRedeliveryDelay() throws JMSException;

  void setRedeliveryDelay(long millis) throws JMSException;
}
