package com.bea.tuxedo.control;

import java.util.HashMap;

import weblogic.wtc.jatmi.FldTbl;

//
// TuxClassFMLSerialize is optimized for serialization, and NOT meant
// to be used during validation (because of the overrhead imposed by the
// TuxField object and getName() calls). 
// The "Validate" version is optimized for annotation processing and validation.
// 
public class TuxClassFMLSerialize implements ITuxClass{
    
    /**
     * The field type sits in the high bits of a field id: for FML, 3 bits from bit 13; for FML32,
     * 6 bits from bit 25.
     */
    private static final int FTSHIFT	= 13;
    private static final int FTMASK	= 07;
    private static final int FTSHIFT32	= 25;
    private static final int FTMASK32	= 63;

    private HashMap nameToField; // Hashmap of TuxFieldFMLSerialize
    private boolean isFML32;

    public TuxClassFMLSerialize(boolean is32Bit)
    {
	isFML32 = is32Bit;
	nameToField = new HashMap(128);
    }

    public void addTable (FldTbl table)
    {
        //
        // Get all field names
        //
        String[] names = table.getFldNames();

        //
        // Break each name down into a fieldid and field type
        // Then create a TuxFieldFMLSerialize
        //
        for (int i = 0; i < names.length; i++)
        {
            int          id    = table.name_to_Fldid(names[i]);
            int          fldType;

            if (isFML32)
	    {
                // For example, an FML32 id of (5 << 25) | 100 gives type 5 here.
                fldType = (id >> FTSHIFT32) & FTMASK32;
	    }
            else
	    {
                fldType = (id >> FTSHIFT) & FTMASK;
	    }
	    // A name that appears in more than one table replaces the earlier entry, so the last table
	    // added wins.
	    TuxFieldFMLSerialize tuxField = new TuxFieldFMLSerialize
		(names[i], id, fldType);
	    nameToField.put(names[i], tuxField);
        }
    }

    public ITuxField getField(String fldName)
    {
	return (ITuxField)nameToField.get(fldName);
    }

    // FML-specific method, not perf-sensitive
    public int getType(String fldName)
    {
	TuxFieldFMLSerialize tuxField =
	    (TuxFieldFMLSerialize)nameToField.get(fldName);
	if (tuxField == null)
	{
	    // -1 means the name is in none of the added tables.
	    return -1;
	}
	return tuxField.getType();
    }
}
