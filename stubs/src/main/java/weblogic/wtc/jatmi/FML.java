// Stand-in for the monitor client's field-buffer interface: occurrences of fields keyed by full field id.
package weblogic.wtc.jatmi;

public interface FML
{
    void setFieldTables(FldTbl[] tables);

    /** Replaces occurrence occ of the field, or appends it when occ equals the current count. */
    void Fchg(int fldid, int occ, Object value);

    /** Returns occurrence occ of the field; throws if the field or occurrence is absent. */
    Object Fget(int fldid, int occ);

    int Foccur(int fldid);
}
