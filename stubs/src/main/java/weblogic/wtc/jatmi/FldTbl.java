// Stand-in for the monitor client's field table interface: field names and their full ids.
package weblogic.wtc.jatmi;

public interface FldTbl
{
    String[] getFldNames();

    /** The full field id (type bits included), or -1 for an unknown name. */
    int name_to_Fldid(String name);
}
