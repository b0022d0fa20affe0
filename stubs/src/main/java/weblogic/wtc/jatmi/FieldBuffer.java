// Stand-in for the storage shared by the monitor client's 16- and 32-bit field buffers.
package weblogic.wtc.jatmi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

abstract class FieldBuffer implements TypedBuffer, FML
{
    private final Map<Integer, List<Object>> fields = new LinkedHashMap<>();
    private FldTbl[] tables;

    public void setFieldTables(FldTbl[] tables)
    {
        this.tables = tables;
    }

    public FldTbl[] getFieldTables()
    {
        return tables;
    }

    public synchronized void Fchg(int fldid, int occ, Object value)
    {
        // Null is rejected here, whereas Tuxedo's Fchg deletes the occurrence for a null value.
        if (value == null)
            throw new IllegalArgumentException("null value for field " + fldid);
        List<Object> occs = fields.computeIfAbsent(fldid, k -> new ArrayList<>());
        if (occ < 0 || occ > occs.size())
            throw new IllegalArgumentException("occurrence " + occ + " of field " + fldid + " out of range");
        if (occ == occs.size())
            occs.add(value);
        else
            occs.set(occ, value);
    }

    public synchronized Object Fget(int fldid, int occ)
    {
        List<Object> occs = fields.get(fldid);
        // Absence throws NoSuchElementException here; WebLogic's Fget throws Ferror instead.
        if (occs == null || occ < 0 || occ >= occs.size())
            throw new NoSuchElementException("no occurrence " + occ + " of field " + fldid);
        return occs.get(occ);
    }

    public synchronized int Foccur(int fldid)
    {
        List<Object> occs = fields.get(fldid);
        return occs == null ? 0 : occs.size();
    }

    public String getSubtype()
    {
        return null;
    }

    public synchronized String toString()
    {
        return getType() + fields;
    }
}
