// Stand-in for the monitor client's 32-bit field buffer (may hold embedded 32-bit field buffers).
package weblogic.wtc.jatmi;

public class TypedFML32 extends FieldBuffer implements TypedBuffer, FML
{
    public TypedFML32()
    {
    }

    public TypedFML32(FldTbl[] tables)
    {
        setFieldTables(tables);
    }

    public String getType()
    {
        return "FML32";
    }

    public int getHintIndex()
    {
        return 3;
    }
}
