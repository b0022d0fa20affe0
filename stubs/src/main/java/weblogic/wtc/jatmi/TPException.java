// Stand-in for the monitor client's call failure: carries tperrno and the user return code.
package weblogic.wtc.jatmi;

public class TPException extends Exception
{
    /** tperrno values the stand-in monitor raises. */
    public static final int TPENOENT = 6, TPEPROTO = 9, TPESVCERR = 10,
        TPESVCFAIL = 11, TPESYSTEM = 12, TPEDIAGNOSTIC = 17;

    private final int tperrno;
    private final int tpurcode;

    public TPException(int tperrno, String text)
    {
        this(tperrno, 0, text);
    }

    protected TPException(int tperrno, int tpurcode, String text)
    {
        super(text + " (tperrno " + tperrno + ")");
        this.tperrno = tperrno;
        this.tpurcode = tpurcode;
    }

    public int gettperrno()
    {
        return tperrno;
    }

    public int gettpurcode()
    {
        return tpurcode;
    }
}
