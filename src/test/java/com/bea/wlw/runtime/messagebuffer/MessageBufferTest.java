/*
 * Runs the message buffer end to end inside one JVM. setUp creates a local JMS topic and queue,
 * binds the connection factory and topic under the names a buffered call looks up, deploys the
 * topic and queue MDBs, and builds a bean in a WebLogic bean context. Each test calls the bean and
 * reads back what BufferedTestControlImpl recorded, where each entry shows the argument, subject
 * and thread of a run. tearDown ends the context, undeploys both MDBs and unbinds the names, so
 * each test starts from the same bindings.
 */
package com.bea.wlw.runtime.messagebuffer;

import static org.junit.Assert.*;

import com.bea.control.MessageBufferException;
import com.bea.wlw.runtime.interceptors.security.ControlSecurity;
import com.bea.wlw.runtime.messagebuffer.common.MessageBufferRequest;
import com.bea.wlw.runtime.messagebuffer.common.MessageBufferRouterControlBean;
import com.bea.wlw.runtime.messagebuffer.mdb.MessageBufferMDB;
import com.bea.wlw.runtime.messagebuffer.mdb.MessageBufferTopicMDB;
import com.bea.wlw.util.internal.ControlResources;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.apache.beehive.controls.api.context.ControlContainerContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import weblogic.controls.container.WlsBeanContext;
import weblogic.controls.container.WlsServletBeanContext;
import weblogic.ejb.container.MessageDrivenContainer;
import weblogic.jms.common.LocalJMS;
import weblogic.jms.common.MessageImpl;
import weblogic.jms.extensions.WLMessageProducer;
import weblogic.security.acl.internal.AuthenticatedSubject;

public class MessageBufferTest {

    private static final String QCF = "java:comp/env/jms/com.bea.wlw.QCF";
    private static final String TOPIC = "java:comp/env/jms/com.bea.wlw.MessageBufferTopic";
    /**
     * The thread name a run carries when the topic MDB performed it; a run on the test thread
     * would show a different name.
     */
    private static final String TOPIC_MDB = "MDB MessageBufferTopicMDB";

    private InitialContext jndi;
    private Queue queue;
    private MessageDrivenContainer topicMdb, queueMdb;
    private WlsBeanContext ctx;
    private BufferedTestControlBean bean;

    @Before
    public void setUp() throws Exception {
        // Must be set before the InitialContext is created, or that context would not use the
        // WebLogic factory.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
        jndi = new InitialContext();
        Topic topic = LocalJMS.createTopic("MessageBufferTopic");
        queue = LocalJMS.createQueue("MessageBufferQueue");
        jndi.rebind(QCF, LocalJMS.getConnectionFactory());
        jndi.rebind(TOPIC, topic);
        topicMdb = MessageDrivenContainer.deploy(new MessageBufferTopicMDB(), topic);
        queueMdb = MessageDrivenContainer.deploy(new MessageBufferMDB(), queue);
        // The recorder's state is static and outlives each test, so it is reset here.
        BufferedTestControlImpl.runs.clear();
        BufferedTestControlImpl.retried = false;
        ctx = new WlsBeanContext();
        ctx.beginContext();
        bean = new BufferedTestControlBean(ctx, "target", null);
    }

    @After
    public void tearDown() throws Exception {
        ctx.endContext();
        topicMdb.undeploy();
        queueMdb.undeploy();
        jndi.unbind(QCF);
        jndi.unbind(TOPIC);
    }

    /**
     * Fails after 10 seconds instead of blocking forever; each call removes one run, so successive
     * calls read runs in the order they were recorded.
     */
    private static String nextRun() throws InterruptedException {
        String run = BufferedTestControlImpl.runs.poll(10, TimeUnit.SECONDS);
        assertNotNull("no run within 10 seconds", run);
        return run;
    }

    @Test
    public void callsReturnAtOnceAndRunLaterWithTheirArgumentsAsTheCaller() throws Exception {
        // With the gate shut, a call run on the caller's thread would block there and then record
        // the test thread's name, which fails the assertions below.
        BufferedTestControlImpl.gate = new CountDownLatch(1);
        // The runs must report alice even though they happen on an MDB thread.
        ControlSecurity.pushSubject(new AuthenticatedSubject("alice"));
        try {
            bean.call("first");
            bean.call("second");
        }
        finally {
            ControlSecurity.popSubject();
            // Opened in finally so the queued runs are released even if a call throws.
            BufferedTestControlImpl.gate.countDown();
        }
        // gate was shut while the caller returned, so nothing had run yet
        assertEquals("first/alice/" + TOPIC_MDB, nextRun());
        assertEquals("second/alice/" + TOPIC_MDB, nextRun());
    }

    @Test
    public void retryExceptionRunsTheCallAgainAfterItsDelay() throws Exception {
        bean.call("retry");
        // This first run throws RetryException with a delay of "1 second"; timing starts once it
        // is recorded.
        nextRun();
        long failed = System.nanoTime();
        nextRun();
        // 900 ms sits a margin below the one-second delay.
        assertTrue(System.nanoTime() - failed >= TimeUnit.MILLISECONDS.toNanos(900));
        // retried is now true, so no third run may follow.
        assertNull(BufferedTestControlImpl.runs.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void callFailingEveryTimeIsReportedThroughOnAsyncFailure() throws Exception {
        final BlockingQueue<Object[]> reports = new LinkedBlockingQueue<Object[]>();
        bean.addCallbackListener(new BufferedTestControl.Callback() {
            public void onAsyncFailure(String methodName, Object[] exceptions) {
                reports.add(new Object[] { methodName, exceptions });
            }
        });
        bean.call("fail");
        Object[] report = reports.poll(10, TimeUnit.SECONDS);
        assertNotNull(report);
        assertEquals("call", report[0]);
        // The report carries the implementation's IllegalStateException as the first element of
        // its exception array.
        assertTrue(((Object[]) report[1])[0] instanceof IllegalStateException);
        assertEquals(3, BufferedTestControlImpl.runs.size()); // the call and retryCount = 2 redeliveries
    }

    @Test
    public void disabledBufferingRunsTheCallAtOnce() {
        bean.now("x");
        // poll does not wait here, so the run must already be recorded, on the test thread, by the
        // time now returns.
        assertEquals("x/" + Thread.currentThread().getName(), BufferedTestControlImpl.runs.poll());
    }

    @Test
    public void containerWithoutBufferingRefusesTheCall() {
        // A plain ControlContainerContext is not a WebLogic bean context; the expected message
        // names the method and the bean class.
        ControlContainerContext plain = new ControlContainerContext();
        plain.beginContext();
        try {
            new BufferedTestControlBean(plain, "plain", null).call("x");
            fail();
        }
        catch(MessageBufferException e) {
            assertEquals(ControlResources.getString("buffer_not_supported_in_this_container", "call",
                BufferedTestControlBean.class.getName()), e.getMessage());
        }
        finally {
            plain.endContext();
        }
    }

    @Test
    public void servletContainerBuffersTheCall() throws Exception {
        WlsServletBeanContext web = new WlsServletBeanContext();
        web.beginContext();
        try {
            new BufferedTestControlBean(web, "web", null).call("from web");
            // No subject was pushed, so the run records null, yet it still goes through the topic
            // MDB.
            assertEquals("from web/null/" + TOPIC_MDB, nextRun());
        }
        finally {
            web.endContext();
        }
    }

    @Test
    public void undeployedBufferMdbRefusesTheCall() throws Exception {
        // The flag is a private static field, so it is set through reflection with a null
        // receiver.
        Field deployed = MessageBufferMDB.class.getDeclaredField("deployed");
        deployed.setAccessible(true);
        deployed.set(null, false); // the flag outlives undeploy, so start from a fresh JVM's state
        try {
            bean.call("x");
            fail();
        }
        catch(MessageBufferException e) {
            assertEquals(ControlResources.getString("buffer_not_available"), e.getMessage());
        }
        finally {
            // Restored so later tests in the same JVM find the MDB deployed.
            deployed.set(null, true);
        }
    }

    @Test
    public void jndiAndJmsFailuresCloseTheTopicSoTheNextCallStartsAgain() throws Exception {
        jndi.unbind(QCF);
        try {
            bean.call("x");
            fail();
        }
        catch(MessageBufferException e) {
            // With the factory unbound the lookup fails, and the NameNotFoundException sits two
            // causes deep inside the MessageBufferException.
            assertTrue(e.getCause().getCause() instanceof NameNotFoundException);
        }
        jndi.rebind(QCF, LocalJMS.getConnectionFactory());
        try {
            bean.call(new Object()); // opens the topic, then cannot serialize the request
            fail();
        }
        catch(MessageBufferException e) {
            assertTrue(e.getCause() instanceof javax.jms.JMSException);
        }
        // A listener on a second topic, rebound under the topic's name, receives the next call
        // only if the bean looks the topic up again instead of reusing the one it opened before
        // the failure.
        Topic other = LocalJMS.createTopic("OtherTopic");
        BlockingQueue<MessageImpl> received = new LinkedBlockingQueue<MessageImpl>();
        LocalJMS.listen(other, received::add);
        jndi.rebind(TOPIC, other);
        bean.call("y");
        assertNotNull("the next call looked the topic up again", received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void queueMdbReplaysARequestPutOnTheQueue() throws Exception {
        MessageBufferRouterControlBean router =
            new MessageBufferRouterControlBean(ctx, "WLW_RT[MSG_BUF_ROUTER_CONTROL]", null);
        // The request names bob as subject, the call method and the argument "queued", so the run
        // shows whom the queue MDB replays it as.
        MessageBufferRequest req = new MessageBufferRequest(router, bean, new AuthenticatedSubject("bob"),
            null, BufferedTestControl.class.getMethod("call", Object.class), new Object[] { "queued" }, 0, null);
        QueueSession session = ((QueueConnectionFactory) LocalJMS.getConnectionFactory())
            .createQueueConnection().createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
        session.createSender(queue).send(session.createObjectMessage(req));
        assertEquals("queued/bob/MDB MessageBufferMDB", nextRun());
    }

    /** Its body cannot be read back, as when its class is missing where the message arrives. */
    static class Unreadable implements java.io.Serializable {
        /**
         * Static so the test can count reads whichever copy the MDB deserializes.
         */
        static final BlockingQueue<String> reads = new LinkedBlockingQueue<String>();
        private void readObject(java.io.ObjectInputStream in) throws java.io.IOException {
            reads.add("read");
            throw new java.io.InvalidObjectException("unreadable");
        }
    }

    @Test
    public void unreadableMessageIsRetriedUpToItsRedeliveryLimit() throws Exception {
        QueueSession session = ((QueueConnectionFactory) LocalJMS.getConnectionFactory())
            .createQueueConnection().createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
        QueueSender sender = session.createSender(queue);
        ((WLMessageProducer) sender).setRedeliveryLimit(2);
        sender.send(session.createObjectMessage(new Unreadable()));
        for (int i = 0; i < 3; i++)
            assertNotNull("delivery " + (i + 1), Unreadable.reads.poll(10, TimeUnit.SECONDS));
        assertNull(Unreadable.reads.poll(200, TimeUnit.MILLISECONDS));
    }
}
