// Stand-in for the server's JMS provider: in-memory, non-persistent topics and queues within one JVM.
package weblogic.jms.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import weblogic.jms.extensions.WLMessageProducer;
import weblogic.jms.extensions.WLTopicSession;
import weblogic.utils.Adapter;

/**
 * The host makes destinations with createTopic/createQueue and binds them and getConnectionFactory()
 * in JNDI. A sent message is copied to each receiver: every listener of a topic, one listener of a
 * queue in turn (a queue keeps messages until it has one). Object bodies travel serialized.
 */
public final class LocalJMS {

  private static final TopicConnectionFactory FACTORY =
          Adapter.adapt(new Factory(), TopicConnectionFactory.class, QueueConnectionFactory.class);

  private LocalJMS() {
  }

  /** A factory for topic, queue and plain connections (it is also a QueueConnectionFactory). */
  public static TopicConnectionFactory getConnectionFactory() {
    return FACTORY;
  }

  public static Topic createTopic(String name) {
    return new TopicImpl(name);
  }

  public static Queue createQueue(String name) {
    return new QueueImpl(name);
  }

  /** A new session (also a QueueSession), such as the MDB container gives each bean. */
  public static WLTopicSession createSession() {
    return Adapter.adapt(new SessionImpl(), WLTopicSession.class, QueueSession.class);
  }

  /** Hands the listener its copy of each message that reaches the destination from now on. */
  public static void listen(Destination destination, Consumer<MessageImpl> listener) {
    ((Dest) destination).add(listener);
  }

  public static void unlisten(Destination destination, Consumer<MessageImpl> listener) {
    ((Dest) destination).listeners.remove(listener);
  }

  /** Counts one more delivery of a received message: a receiver calls it before each (re)delivery. */
  public static void countDelivery(MessageImpl message) {
    ((Msg) Adapter.unwrap(message)).deliveryCount++;
  }

  private static MessageImpl message(Msg msg) {
    return Adapter.adapt(msg, MessageImpl.class, ObjectMessage.class);
  }

  private abstract static class Dest implements Destination {
    final String name;
    final List<Consumer<MessageImpl>> listeners = new CopyOnWriteArrayList<>();

    Dest(String name) {
      this.name = name;
    }

    void add(Consumer<MessageImpl> listener) {
      listeners.add(listener);
    }

    abstract void deliver(Msg sent);

    public String toString() {
      return name;
    }
  }

  private static final class TopicImpl extends Dest implements Topic {
    TopicImpl(String name) {
      super(name);
    }

    public String getTopicName() {
      return name;
    }

    void deliver(Msg sent) {
      for (Consumer<MessageImpl> listener : listeners) {
        listener.accept(message(sent.copy()));
      }
    }
  }

  private static final class QueueImpl extends Dest implements Queue {
    private final List<Msg> pending = new ArrayList<>();
    private int next;

    QueueImpl(String name) {
      super(name);
    }

    public String getQueueName() {
      return name;
    }

    synchronized void add(Consumer<MessageImpl> listener) {
      super.add(listener);
      List<Msg> waiting = new ArrayList<>(pending);
      pending.clear();
      waiting.forEach(this::deliver);
    }

    synchronized void deliver(Msg sent) {
      if (listeners.isEmpty()) {
        // Held only in memory and lost when the JVM ends, whereas JMS messages are persistent by
        // default.
        pending.add(sent);
      } else {
        listeners.get(next++ % listeners.size()).accept(message(sent.copy()));
      }
    }
  }

  /** The state behind a message proxy (an ObjectMessage and a MessageImpl). */
  private static final class Msg {
    private byte[] body;
    private final Map<String, Object> properties = new HashMap<>();
    private int deliveryCount;
    private int redeliveryLimit = -1;

    Msg copy() {
      Msg copy = new Msg();
      copy.body = body;
      copy.properties.putAll(properties);
      copy.redeliveryLimit = redeliveryLimit;
      return copy;
    }

    Serializable getObject() throws JMSException {
      if (body == null) {
        return null;
      }
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))) {
        return (Serializable) in.readObject();
      } catch (IOException | ClassNotFoundException e) {
        throw jmsException(e);
      }
    }

    void setObject(Serializable object) throws JMSException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
        out.writeObject(object);
      } catch (IOException e) {
        throw jmsException(e);
      }
      body = bytes.toByteArray();
    }

    String getStringProperty(String name) {
      Object value = properties.get(name);
      return value == null ? null : value.toString();
    }

    void setStringProperty(String name, String value) {
      properties.put(name, value);
    }

    int getDeliveryCount() {
      return deliveryCount;
    }

    int getJMSRedeliveryLimit() {
      return redeliveryLimit;
    }

    private static JMSException jmsException(Exception cause) {
      JMSException e = new JMSException(cause.toString());
      e.setLinkedException(cause);
      e.initCause(cause);
      return e;
    }
  }

  private static final class Producer {
    private final Dest destination;
    private volatile int redeliveryLimit = -1;

    Producer(Destination destination) {
      this.destination = (Dest) destination;
    }

    void setRedeliveryLimit(int limit) {
      redeliveryLimit = limit;
    }

    /** The message goes out with this producer's redelivery limit. */
    void send(Message message) {
      // Only a copy goes out, and no header such as JMSMessageID, JMSDestination or JMSTimestamp
      // is set on the caller's message, whereas a JMS provider sets these on send.
      Msg sent = ((Msg) Adapter.unwrap(message)).copy();
      sent.redeliveryLimit = redeliveryLimit;
      destination.deliver(sent);
    }

    /**
     * Does nothing, whereas closing a JMS producer releases it, so this producer can still send
     * after close.
     */
    void close() {
    }
  }

  private static final class SessionImpl {
    private volatile long redeliveryDelay;

    long getRedeliveryDelay() {
      return redeliveryDelay;
    }

    void setRedeliveryDelay(long millis) {
      redeliveryDelay = millis;
    }

    ObjectMessage createObjectMessage(Serializable object) throws JMSException {
      Msg msg = new Msg();
      msg.setObject(object);
      return (ObjectMessage) message(msg);
    }

    MessageProducer createProducer(Destination destination) {
      return Adapter.adapt(new Producer(destination), WLMessageProducer.class, TopicPublisher.class,
              QueueSender.class);
    }

    TopicPublisher createPublisher(Topic topic) {
      return (TopicPublisher) createProducer(topic);
    }

    QueueSender createSender(Queue queue) {
      return (QueueSender) createProducer(queue);
    }

    void close() {
    }
  }

  private static final class Connection {
    /**
     * The transacted and acknowledgeMode arguments are ignored, so sends go out at once; in a
     * transacted JMS session they wait for commit.
     */
    TopicSession createTopicSession(boolean transacted, int acknowledgeMode) {
      return LocalJMS.createSession();
    }

    QueueSession createQueueSession(boolean transacted, int acknowledgeMode) {
      return (QueueSession) LocalJMS.createSession();
    }

    void close() {
    }
  }

  /**
   * There is no start method here or on Connection, so start() on the proxy throws
   * UnsupportedOperationException, whereas a JMS connection needs start() before delivery.
   */
  private static final class Factory {
    TopicConnection createTopicConnection() {
      return Adapter.adapt(new Connection(), TopicConnection.class, QueueConnection.class);
    }

    QueueConnection createQueueConnection() {
      return (QueueConnection) createTopicConnection();
    }
  }
}
