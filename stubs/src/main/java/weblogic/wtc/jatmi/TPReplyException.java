// Stand-in for the monitor client's service failure: the failed service's reply travels with it.
package weblogic.wtc.jatmi;

public class TPReplyException extends TPException
{
    private final Reply reply;

    /** A service failure (TPESVCFAIL) with the service's reply and its user return code. */
    public TPReplyException(Reply reply)
    {
        super(TPESVCFAIL, reply.gettpurcode(), "service failed");
        this.reply = reply;
    }

    public Reply getExceptionReply()
    {
        return reply;
    }
}
