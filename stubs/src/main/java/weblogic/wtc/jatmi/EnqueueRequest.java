// Stand-in for the monitor client's enqueue control block; the stand-in monitor keeps only the buffer.
package weblogic.wtc.jatmi;

public class EnqueueRequest
{
    /** Message and correlation ids, priority, reply and failure queues etc.; none is read here. */
    public EnqueueRequest(byte[] msgid, byte[] corrid, Object deqTime, int priority, int urcode,
                          Object appkey, Object cltid, String replyQueue, String failureQueue,
                          boolean top, boolean beforeMsgid, int delivery)
    {
    }
}
