// Stand-in for the monitor client's string buffer.
package weblogic.wtc.jatmi;

public class TypedString implements TypedBuffer
{
    private final StringBuffer text;

    public TypedString()
    {
        this("");
    }

    public TypedString(String s)
    {
        text = new StringBuffer(s);
    }

    public StringBuffer getStringBuffer()
    {
        return text;
    }

    public String getType()
    {
        return "STRING";
    }

    public String getSubtype()
    {
        return null;
    }

    public int getHintIndex()
    {
        return 1;
    }

    public String toString()
    {
        return text.toString();
    }
}
