/*
 * Field table that maps one field name to one field id in both directions. Each lookup method
 * builds its own Hashtable the first time it is called.
 */
package com.bea.tuxedo.control;

import java.util.Hashtable;

import weblogic.wtc.jatmi.FldTbl;

/*
 * FldTbl with a single FML32 string field.
 */
public final class MyFieldTable implements FldTbl
{
    Hashtable nametofieldHashTable;
    Hashtable fieldtonameHashTable;

    public static final int MyString = 167772417;

    public String Fldid_to_name(int fldid)
    {
        if (fieldtonameHashTable == null)
        {

            fieldtonameHashTable = new Hashtable();

            fieldtonameHashTable.put(new Integer(MyString), "MyString");

        }

        return (String)fieldtonameHashTable.get(new Integer(fldid));
    }

    public int name_to_Fldid(String name)
    {
        if (nametofieldHashTable == null)
        {

            nametofieldHashTable = new Hashtable();

            nametofieldHashTable.put("MyString", new Integer(MyString));

        }

        Integer fld = (Integer)nametofieldHashTable.get(name);
        // An unknown name returns -1. Fldid_to_name returns null for an unknown id.
        if (fld == null)
            return -1;
        return fld.intValue();
    }

    public String[] getFldNames()
    {

        String[] retval = new String[1];

        retval[0] = new String("MyString");

        return retval;
    }

}
