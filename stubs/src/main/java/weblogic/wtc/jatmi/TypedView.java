// Stand-in for the monitor client's VIEW buffer base: user view classes extend it and hold the data.
package weblogic.wtc.jatmi;

public class TypedView implements TypedBuffer
{
    public TypedView()
    {
    }

    public String getType()
    {
        return "VIEW";
    }

    /** The view name: the simple name of the user's view class. */
    public String getSubtype()
    {
        return getClass().getSimpleName();
    }

    public int getHintIndex()
    {
        return 7;
    }
}
