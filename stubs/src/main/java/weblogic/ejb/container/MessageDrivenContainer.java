// Stand-in for the server's EJB container for message-driven beans: container-managed (Narayana) transactions and redelivery.
package weblogic.ejb.container;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Destination;
import javax.jms.MessageListener;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

import weblogic.ejb.spi.JmsMessageDrivenBean;
import weblogic.jms.common.LocalJMS;
import weblogic.jms.common.MessageImpl;
import weblogic.jms.extensions.WLSession;
import weblogic.utils.Adapter;

/**
 * deploy gives the bean its context, its session and ejbCreate, then delivers each message of the
 * destination on the bean's own worker thread, one at a time, each in a transaction of its own.
 * The transaction commits unless it was marked rollback-only (or onMessage threw); a rolled-back
 * message is delivered again after the session's redelivery delay, with its delivery count raised,
 * while that count does not pass the message's redelivery limit (a negative limit has no end).
 */
public final class MessageDrivenContainer {

  private static final Logger LOG = Logger.getLogger(MessageDrivenContainer.class.getName());
  private static final TransactionManager TM = com.arjuna.ats.jta.TransactionManager.transactionManager();

  private final MessageListener bean;
  private final Destination destination;
  private final WLSession session = LocalJMS.createSession();
  private final ScheduledExecutorService worker;
  private final Consumer<MessageImpl> listener;

  private MessageDrivenContainer(MessageListener bean, Destination destination) throws Exception {
    this.bean = bean;
    this.destination = destination;
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    worker = Executors.newSingleThreadScheduledExecutor(task -> {
      Thread thread = new Thread(task, "MDB " + bean.getClass().getSimpleName());
      thread.setDaemon(true);
      thread.setContextClassLoader(loader);
      return thread;
    });
    listener = message -> worker.execute(() -> deliver(message));
    if (bean instanceof MessageDrivenBean) {
      ((MessageDrivenBean) bean).setMessageDrivenContext(Adapter.adapt(new Context(), MessageDrivenContext.class));
    }
    if (bean instanceof JmsMessageDrivenBean) {
      ((JmsMessageDrivenBean) bean).setSession(session);
    }
    try {
      Method create = bean.getClass().getMethod("ejbCreate");
      create.setAccessible(true);
      create.invoke(bean);
    } catch (NoSuchMethodException e) {
      // the bean has no ejbCreate
    }
    LocalJMS.listen(destination, listener);
  }

  /** Deploys the bean as listener of the topic or queue. */
  public static MessageDrivenContainer deploy(MessageListener bean, Destination destination) throws Exception {
    return new MessageDrivenContainer(bean, destination);
  }

  /** Stops delivery (pending redeliveries are dropped) and removes the bean. */
  public void undeploy() {
    LocalJMS.unlisten(destination, listener);
    worker.shutdownNow();
    if (bean instanceof MessageDrivenBean) {
      ((MessageDrivenBean) bean).ejbRemove();
    }
  }

  private void deliver(MessageImpl message) {
    LocalJMS.countDelivery(message);
    boolean committed = false;
    try {
      TM.begin();
      try {
        bean.onMessage(message);
      } catch (RuntimeException e) {
        LOG.log(Level.WARNING, "onMessage of " + bean.getClass().getName() + " failed", e);
        TM.setRollbackOnly();
      }
      if (TM.getStatus() == Status.STATUS_ACTIVE) {
        TM.commit();
        committed = true;
      } else {
        TM.rollback();
      }
    } catch (Exception e) {
      LOG.log(Level.WARNING, "transaction of " + bean.getClass().getName() + " failed", e);
    }
    int limit = message.getJMSRedeliveryLimit();
    if (!committed && (limit < 0 || message.getDeliveryCount() <= limit)) {
      try {
        worker.schedule(() -> deliver(message), session.getRedeliveryDelay(), TimeUnit.MILLISECONDS);
      } catch (Exception e) {
        LOG.log(Level.WARNING, "redelivery to " + bean.getClass().getName() + " failed", e);
      }
    }
  }

  /** The bean's MessageDrivenContext: setRollbackOnly acts on the delivery's transaction. */
  private static final class Context {
    void setRollbackOnly() {
      try {
        TM.setRollbackOnly();
      } catch (SystemException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
