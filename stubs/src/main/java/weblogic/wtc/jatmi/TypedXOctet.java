// Stand-in for the monitor client's octet buffer: the bytes travel in the public carray field.
package weblogic.wtc.jatmi;

public class TypedXOctet implements TypedBuffer
{
    public byte[] carray = new byte[0];
    private int sendSize;

    public void setSendSize(int size)
    {
        sendSize = size;
    }

    public String getType()
    {
        return "X_OCTET";
    }

    public String getSubtype()
    {
        return null;
    }

    public int getHintIndex()
    {
        return 5;
    }

    public String toString()
    {
        return "X_OCTET[" + (carray == null ? 0 : carray.length) + " bytes, send size " + sendSize + "]";
    }
}
