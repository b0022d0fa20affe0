// Stand-in for the monitor client's decimal field value: an exact decimal number.
package weblogic.wtc.jatmi;

import java.math.BigDecimal;

public class Decimal extends Number
{
    private final BigDecimal value;

    public Decimal(double d)
    {
        value = BigDecimal.valueOf(d);
    }

    public Decimal(int i)
    {
        value = BigDecimal.valueOf(i);
    }

    /** @throws NumberFormatException if s is not decimal text */
    public Decimal(String s)
    {
        value = new BigDecimal(s.trim());
    }

    public int intValue()
    {
        return value.intValue();
    }

    public long longValue()
    {
        return value.longValue();
    }

    public float floatValue()
    {
        return value.floatValue();
    }

    public double doubleValue()
    {
        return value.doubleValue();
    }

    public String toString()
    {
        return value.toPlainString();
    }
}
