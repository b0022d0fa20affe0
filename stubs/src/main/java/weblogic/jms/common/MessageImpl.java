// Stand-in for the server's JMS message class: delivery count and redelivery limit of a delivered message.
package weblogic.jms.common;

import javax.jms.Message;

public interface MessageImpl extends Message {
  /** 1 on the first delivery, one more on each redelivery. */
  int getDeliveryCount();

  int getJMSRedeliveryLimit();
}
