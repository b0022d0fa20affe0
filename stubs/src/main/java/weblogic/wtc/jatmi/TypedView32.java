// Stand-in for the monitor client's VIEW32 buffer base: user view classes extend it and hold the data.
package weblogic.wtc.jatmi;

public class TypedView32 implements TypedBuffer
{
    public TypedView32()
    {
    }

    public String getType()
    {
        return "VIEW32";
    }

    /** The view name: the simple name of the user's view class. */
    public String getSubtype()
    {
        return getClass().getSimpleName();
    }

    public int getHintIndex()
    {
        return 8;
    }
}
