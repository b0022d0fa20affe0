/*
 * Publishes a buffered request to a JMS topic, opening a connection, session and publisher on
 * first use and reusing them on later calls. bufferRequest calls init, which builds all three from
 * JNDI lookups only while the publisher is null. A failure in either method calls close, which
 * releases and nulls each resource, so the next call rebuilds them. Each message carries the
 * sending server's name so subscribers can tell where it came from.
 */
package com.bea.wlw.runtime.messagebuffer.common;

import com.bea.control.MessageBufferException;
import com.bea.wlw.util.internal.ControlResources;
import com.bea.wlw.util.internal.WlwLogger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import weblogic.jms.extensions.WLMessageProducer;
import weblogic.jms.extensions.WLTopicSession;
import weblogic.protocol.LocalServerIdentity;

public class MessageBufferTopic {

  /**
   * Property name under which the publishing server's name is stored on every message sent here.
   */
  public static String FROM_SERVER_JMS_PROPERTY = "controls_messagebuffer_from_server";

  private static final WlwLogger logger = WlwLogger.getInstance(MessageBufferTopic.class);

  private static final String MESSAGE_BUFFER_TOPIC_JNDI =
    "java:comp/env/jms/com.bea.wlw.MessageBufferTopic";

  private static final String DEFAULT_TOPIC_CONNECTION_FACTORY = "java:comp/env/jms/com.bea.wlw.QCF";

  /**
   * The TopicConnection.
   */
  private TopicConnection topicConnection;
  /**
   * The WLTopicSession.
   */
  private WLTopicSession topicSession;

  private WLMessageProducer topicPublisher;

  public MessageBufferTopic() {
  }

  public void bufferRequest(MessageBufferRequest aRequest, int retryCount, long retryDelay) {

    try {
        init();

        Message requestMessage = topicSession.createObjectMessage (aRequest);

        // Used in preventing duplicate delievery of the same msg to the MDB
        // within same server runtime
        requestMessage.setStringProperty(FROM_SERVER_JMS_PROPERTY, LocalServerIdentity.getIdentity().getServerName());

        // retryDelay arrives in seconds and JMS takes milliseconds, so 30 becomes 30000; both
        // settings are applied before send so they govern this message.
        topicSession.setRedeliveryDelay (retryDelay*1000L);
        topicPublisher.setRedeliveryLimit (retryCount);
        topicPublisher.send (requestMessage);
    }
    catch (Exception jmse) {
        close ();
        String err = ControlResources.getString("buffer_cant_connect_to_queue");
        throw new MessageBufferException(err, jmse);
    }
  }

  protected void init() {
    // The publisher is created last, so null means setup never finished; close first discards any
    // connection or session left by an earlier failed attempt.
    if (topicPublisher==null) {
      close ();
      Context ctx = null;

      try {
        ctx = new InitialContext();
        TopicConnectionFactory topicConnectionFactory =
        (TopicConnectionFactory) ctx.lookup(DEFAULT_TOPIC_CONNECTION_FACTORY);

        topicConnection =
        topicConnectionFactory.createTopicConnection();
        topicSession =
        (WLTopicSession) topicConnection.createTopicSession(false,javax.jms.Session.AUTO_ACKNOWLEDGE);

        Topic topic = (Topic) ctx.lookup(MESSAGE_BUFFER_TOPIC_JNDI);
        topicPublisher = (WLMessageProducer) topicSession.createPublisher(topic);
      }
      catch (Exception e) {
        close();
        String err = ControlResources.getString("buffer_cant_queue_request");
        throw new MessageBufferException(err, e);
      }
      finally {
        try {
          if (ctx != null) {
            ctx.close();
          }
        }
        catch (NamingException ne) {
          // ignore
        }
      }
    }
  }

  /**
   * Releases resources in reverse order of creation. Each failed close is logged, the field is
   * still nulled, and the next resource is still closed; with all fields null the call does
   * nothing.
   */
  public void close() {
    if (topicPublisher!=null) {
      try {
        topicPublisher.close();
      }
      catch (JMSException jmse) {
        logger.error (ControlResources.getString("buffer_cant_release_jms_rsc"), jmse);
      }
      topicPublisher = null;
    }

    if (topicSession!=null) {
      try {
        topicSession.close();
      }
      catch (JMSException jmse) {
        logger.error (ControlResources.getString("buffer_cant_release_jms_rsc"), jmse);
      }
      topicSession = null;
    }

    if (topicConnection!=null) {
      try {
        topicConnection.close();
      }
      catch (JMSException jmse) {
        logger.error (ControlResources.getString("buffer_cant_release_jms_rsc"), jmse);
      }
      topicConnection = null;
    }
  }

}
