/*
 * Creates local JMS destinations, binds the connection factory and topic in JNDI, deploys the two
 * buffer MDBs, and then drives the example control through three buffered calls. It reads the
 * implementation's shared log to show when each call actually ran. process shows calls returning
 * before they run, deliver shows one retry after RetryException, and store shows the callback a
 * client gets once its retries run out. The finally block ends the context, undeploys and unbinds,
 * so a later part of Main starts without them.
 */
package example;

import com.bea.wlw.runtime.messagebuffer.mdb.MessageBufferMDB;
import com.bea.wlw.runtime.messagebuffer.mdb.MessageBufferTopicMDB;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Queue;
import javax.jms.Topic;
import javax.naming.Context;
import javax.naming.InitialContext;

import weblogic.controls.container.WlsBeanContext;
import weblogic.ejb.container.MessageDrivenContainer;
import weblogic.jms.common.LocalJMS;

/**
 * Message buffering: calls to @MessageBuffer operations return at once and are run later by the
 * buffer MDBs, retried on RetryException, and reported through onAsyncFailure when they keep failing.
 */
public class MessageBufferExample {

    /**
     * Both names are bound in run and unbound in its finally block.
     */
    private static final String QCF = "java:comp/env/jms/com.bea.wlw.QCF";
    private static final String TOPIC = "java:comp/env/jms/com.bea.wlw.MessageBufferTopic";

    public static void run() throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
        InitialContext jndi = new InitialContext();
        Topic topic = LocalJMS.createTopic("MessageBufferTopic");
        Queue queue = LocalJMS.createQueue("MessageBufferQueue");
        jndi.rebind(QCF, LocalJMS.getConnectionFactory());
        jndi.rebind(TOPIC, topic);
        // Both MDBs are deployed before the first buffered call is made.
        MessageDrivenContainer topicMdb = MessageDrivenContainer.deploy(new MessageBufferTopicMDB(), topic);
        MessageDrivenContainer queueMdb = MessageDrivenContainer.deploy(new MessageBufferMDB(), queue);
        System.out.println("MessageBuffer: deployed MessageBufferTopicMDB on the topic, MessageBufferMDB on the queue");
        WlsBeanContext container = new WlsBeanContext();
        container.beginContext();
        try {
            MessageBufferExampleControlBean worker = new MessageBufferExampleControlBean(container, "worker", null);
            BlockingQueue<String> failures = new LinkedBlockingQueue<String>();
            // Failure callbacks may arrive on another thread; the blocking queue lets the main
            // thread wait for one below.
            worker.addCallbackListener((method, exceptions) ->
                failures.add("onAsyncFailure(\"" + method + "\", " + Arrays.toString(exceptions) + ")"));

            worker.process("apple");
            // Only the second call is timed, so the figure is its return time, not its run time.
            // The log size printed next may be 0, 1 or 2, depending on how far the MDB has got.
            long start = System.nanoTime();
            worker.process("pear");
            System.out.println("MessageBuffer: process(\"apple\") and process(\"pear\") returned (the second after "
                + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + " ms), "
                + MessageBufferExampleControlImpl.log.size() + " of them run so far");
            // Waits for both process runs, in the order the MDB ran them.
            print(2);

            worker.deliver("parcel");
            print(1);
            // The clock starts once attempt 1 has logged, so the next print measures roughly the
            // one-second delay the RetryException asked for.
            start = System.nanoTime();
            print(1);
            System.out.println("MessageBuffer:   (retried " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
                + " ms after the RetryException)");

            worker.store("record");
            // store logs once per run: the first try plus retryCount = 2 redeliveries gives the 3
            // lines waited for here.
            print(3);
            // A null here means no onAsyncFailure arrived within 10 seconds.
            String failure = failures.poll(10, TimeUnit.SECONDS);
            System.out.println("MessageBuffer: after retryCount = 2 redeliveries the client got "
                + (failure == null ? "nothing" : failure));
        } finally {
            container.endContext();
            topicMdb.undeploy();
            queueMdb.undeploy();
            jndi.unbind(QCF);
            jndi.unbind(TOPIC);
            System.out.println("MessageBuffer: undeployed both MDBs");
        }
    }

    /** Prints the next n runs of the control, waiting for each up to 10 seconds. */
    private static void print(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // poll gives null after 10 s, so a missing run prints a placeholder instead of
            // blocking, and any remaining polls still take place.
            String line = MessageBufferExampleControlImpl.log.poll(10, TimeUnit.SECONDS);
            System.out.println("MessageBuffer:   " + (line == null ? "(no run within 10 s)" : line));
        }
    }
}
