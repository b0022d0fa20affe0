// Stand-in for the monitor client's X_C_TYPE buffer base: user view classes extend it and hold the data.
package weblogic.wtc.jatmi;

public class TypedXCType implements TypedBuffer
{
    public TypedXCType()
    {
    }

    public String getType()
    {
        return "X_C_TYPE";
    }

    /** The view name: the simple name of the user's view class. */
    public String getSubtype()
    {
        return getClass().getSimpleName();
    }

    public int getHintIndex()
    {
        return 9;
    }
}
