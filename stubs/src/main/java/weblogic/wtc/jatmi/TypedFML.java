// Stand-in for the monitor client's 16-bit field buffer.
package weblogic.wtc.jatmi;

public class TypedFML extends FieldBuffer implements TypedBuffer, FML
{
    public String getType()
    {
        return "FML";
    }

    public int getHintIndex()
    {
        return 2;
    }
}
