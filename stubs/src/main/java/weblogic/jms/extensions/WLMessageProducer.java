// Stand-in for the server's message producer extension: the redelivery limit given to each sent message.
package weblogic.jms.extensions;

import javax.jms.JMSException;
import javax.jms.MessageProducer;

public interface WLMessageProducer extends MessageProducer {
  /** Redeliveries allowed after the first delivery; negative means no limit. */
  void setRedeliveryLimit(int limit) throws JMSException;
}
