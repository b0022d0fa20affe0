// Stand-in for the monitor client's service reply: the user return code and the reply buffer.
package weblogic.wtc.jatmi;

public class Reply
{
    private final TypedBuffer buffer;
    private final int tpurcode;

    /** @param buffer the reply buffer, may be null */
    public Reply(TypedBuffer buffer, int tpurcode)
    {
        this.buffer = buffer;
        this.tpurcode = tpurcode;
    }

    public TypedBuffer getReplyBuffer()
    {
        return buffer;
    }

    public int gettpurcode()
    {
        return tpurcode;
    }

    public String toString()
    {
        return "Reply[tpurcode=" + tpurcode + ", buffer=" + buffer + "]";
    }
}
