// Stand-in for the monitor client's X_COMMON buffer base: user view classes extend it and hold the data.
package weblogic.wtc.jatmi;

public class TypedXCommon implements TypedBuffer
{
    public TypedXCommon()
    {
    }

    public String getType()
    {
        return "X_COMMON";
    }

    /** The view name: the simple name of the user's view class. */
    public String getSubtype()
    {
        return getClass().getSimpleName();
    }

    public int getHintIndex()
    {
        return 10;
    }
}
