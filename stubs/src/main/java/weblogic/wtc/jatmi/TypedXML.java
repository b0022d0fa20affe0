// Stand-in for the monitor client's XML buffer: the document bytes travel in the public xmlarray field.
package weblogic.wtc.jatmi;

public class TypedXML implements TypedBuffer
{
    public byte[] xmlarray;

    public TypedXML(int size)
    {
        xmlarray = new byte[size];
    }

    public String getType()
    {
        return "XML";
    }

    public String getSubtype()
    {
        return null;
    }

    public int getHintIndex()
    {
        return 6;
    }

    public String toString()
    {
        return "XML[" + (xmlarray == null ? "" : new String(xmlarray)) + "]";
    }
}
