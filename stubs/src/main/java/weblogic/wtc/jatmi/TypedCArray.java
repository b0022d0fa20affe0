// Stand-in for the monitor client's character-array buffer: the bytes travel in the public carray field.
package weblogic.wtc.jatmi;

public class TypedCArray implements TypedBuffer
{
    public byte[] carray = new byte[0];
    private int sendSize;

    public void setSendSize(int size)
    {
        sendSize = size;
    }

    public String getType()
    {
        return "CARRAY";
    }

    public String getSubtype()
    {
        return null;
    }

    public int getHintIndex()
    {
        return 4;
    }

    public String toString()
    {
        return "CARRAY[" + (carray == null ? 0 : carray.length) + " bytes, send size " + sendSize + "]";
    }
}
