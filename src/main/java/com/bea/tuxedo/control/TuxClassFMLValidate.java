/*
 * Maps FML field names to field ids while annotations are processed, so validation can look up
 * each field's Tuxedo type without building per-field objects. Names come from the public static
 * final constants of a field table class or, when that class declares a USERFMLTABLEFILE constant,
 * from the dynamic field table file that constant names. getType then pulls the type bits out of
 * the stored id, and getTable exposes the map so the second constructor can reuse it.
 */
package com.bea.tuxedo.control;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.declaration.TypeDeclaration;

import java.util.Collection;
import java.util.HashMap;

import weblogic.wtc.jatmi.DynamicFldTbl;

public class TuxClassFMLValidate implements ITuxClass{
    
    /**
     * The type code sits in the id's high bits: 16-bit FML keeps 3 bits starting at bit 13, FML32
     * keeps 6 bits starting at bit 25.
     */
    private static final int FTSHIFT	= 13;
    private static final int FTMASK	= 07;
    private static final int FTSHIFT32	= 25;
    private static final int FTMASK32	= 63;

    private HashMap nameToFieldId;
    private boolean isFML32;
    private MethodDeclaration method;
    private AnnotationProcessorEnvironment env;

    public TuxClassFMLValidate(boolean is32Bit, MethodDeclaration methodDecl,
         AnnotationProcessorEnvironment procEnv)
    {
	isFML32 = is32Bit;
	nameToFieldId = new HashMap(128);
        method = methodDecl;
        env = procEnv;
    }



    /**
     * Returns -1 for an unknown name; for example, a 16-bit id of 8193 gives (8193 >> 13) & 7 = 1.
     */
    public int getType(String fldName)
    {
	Integer value = (Integer)nameToFieldId.get(fldName);
	if (value == null)
	{
	    return -1;
	}
        int id = value.intValue();
        if (isFML32)
	{
            return (id >> FTSHIFT32) & FTMASK32;
	}
	else
	{
            return (id >> FTSHIFT) & FTMASK;
	}
    }

    //
    // Collects the field ids declared as constants in a field table class.
    //
    public void addTable(TypeDeclaration td)
    {
        Collection<FieldDeclaration> fields = td.getFields();

        for (FieldDeclaration field : fields)
        {
           boolean isFinal = false;
           boolean isStatic = false;
           boolean isPublic = false;
           for (Modifier modif : field.getModifiers())
           {
               if (modif.equals(Modifier.FINAL))
                   isFinal = true;
               else if (modif.equals(Modifier.STATIC))
                   isStatic = true;
               else if (modif.equals(Modifier.PUBLIC))
                   isPublic = true;
           }
           // Only constants that are both static and final, and declared by td itself rather than
           // inherited, are considered.
           if (isFinal && isStatic)
           {
               TypeDeclaration declaringType = field.getDeclaringType();
               if (declaringType == null || declaringType.equals(td))
               {
                   // This constant loads the named file and ends the scan, so later fields are
                   // ignored while fields already put stay in the map.
                   if (field.getSimpleName().equals("USERFMLTABLEFILE"))
                   {
                       String strConstant = (String)field.getConstantValue();
                       handleDynamicTable(strConstant);
                       return;         // look no further
                   }
                   else if (isPublic)
                   {
                       // Non-public constants are skipped; the constant value is cast to Integer
                       // and kept as the field id.
                       nameToFieldId.put(field.getSimpleName(),
                           (Integer)field.getConstantValue());
                   }
               }
           }
        }
    }

    private void handleDynamicTable(String userFileName)
    {
        DynamicFldTbl dynTbl = new DynamicFldTbl(userFileName, true);
        String[] names = dynTbl.getFldNames();
        // An empty or unreadable table is reported as an error at the validated method's position
        // and adds nothing to the map.
        if (names == null || names.length == 0)
        {
            env.getMessager().printError(method.getPosition(),
                ValidationResources.getString("dynamic-ftable-not-found",
                userFileName) + " " +
                ValidationResources.getString("check-ftable-file-location"));
            return;
        }
        for (int i = 0; i < names.length; ++i)
        {
            int fldId = dynTbl.name_to_Fldid(names[i]);
            nameToFieldId.put(names[i], new Integer(fldId));
        }
        return;
    }

    public ITuxField getField(String name)
    {
        return null;
    }

    /**
     * Adopts the given map by reference, such as one from getTable, instead of filling a new one.
     */
    public TuxClassFMLValidate(HashMap table, boolean is32bit,
         MethodDeclaration method, AnnotationProcessorEnvironment env)
    {
        nameToFieldId = table;
        isFML32 = is32bit;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap getTable()
    {
        return nameToFieldId;
    }
}
