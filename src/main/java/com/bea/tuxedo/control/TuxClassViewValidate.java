package com.bea.tuxedo.control;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.ArrayType;
import com.sun.mirror.type.PrimitiveType;
import com.sun.mirror.type.TypeMirror;

import java.util.Collection;
import java.util.HashMap;

//
// TuxClassViewSerialize is optimized for serialization, and NOT meant
// to be used during validation (because of the overrhead imposed by the
// TuxField object and getName() calls). 
// The "Validate" version is optimized for annotation processing and validation.
//
public class TuxClassViewValidate implements ITuxClass
{
    /**
     * Maps field name to the Integer field type code.
     */
    private HashMap nameToType;
    private TuxedoControl.AccessorName conventions;

    public TuxClassViewValidate(TypeDeclaration tuxClass, TuxedoControl.AccessorName conv,
        AnnotationProcessorEnvironment env)
    {
        conventions = conv;
	nameToType = new HashMap(64);

        //
        // Inspect the View class to get all accessor methods
        // then record the field type for each.
        //
        try
        {

            Collection<? extends MethodDeclaration> methods =
                tuxClass.getMethods();

            String name;

            for (MethodDeclaration m : methods)
            {
                boolean isPublic = false;

                for (Modifier modif : m.getModifiers())
                {
                    if (modif.equals(Modifier.PUBLIC))
                        isPublic = true;
                }
                if (!isPublic)
                    continue;
                
                //
                // skip members from other classes
                //

                if (!m.getDeclaringType().equals(tuxClass))
                {
                    continue;               
                }

                // Only public getters are considered; setters are not examined during validation.
                name = Accessors.getterNameToField(m.getSimpleName(), conventions);
                if (name == null)
                    continue;

                //
                // Check for getter method based on return type and parameters
                // as well as field-naming-based name
                //

                Collection<ParameterDeclaration> params = m.getParameters();

                //
                // Get the Declared return type
                //

                TypeMirror returnType = m.getReturnType();

                //
                // A getter must return a non-void value and
                // must not have any parameters.
                //

                if (!params.isEmpty())
                {
                    // getters should have no parameters
                    continue;
                }

                if (returnType.equals(env.getTypeUtils().getVoidType()))
                {
                    // getters must have a value (return) type
                    continue;
                }

                PrimitiveType byteType = env.getTypeUtils().getPrimitiveType(
                            PrimitiveType.Kind.BYTE);

                // An array of bytes is treated as a string type;
                // other arrays are recorded by their base type.

                if (returnType instanceof ArrayType)
                {
                    TypeMirror baseType =
                        ((ArrayType)returnType).getComponentType();
                    // A byte[] stays an ArrayType and is recorded as type 6. Any other array is
                    // recorded by its component type.
                    if (!baseType.equals(byteType) ||
                        !(baseType instanceof PrimitiveType))
                    {
                        returnType = baseType;
                    } // else a string
                }
                addName(name, returnType);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reuses a type table built earlier, for example one taken from getTable.
     */
    public TuxClassViewValidate(HashMap table, TuxedoControl.AccessorName conv)
    {
	nameToType = table;
        conventions = conv;
    }

    public HashMap getTable()
    {
        return nameToType;
    }

    public ITuxField getField(String name)
    {
        return null;
    }

    public int getType(String name)
    {
	Integer type = (Integer)nameToType.get(name);
	if (type == null)
	{
	    return -1;
	}
	return type.intValue();
    }

    //
    // Given a type mirror representing the Field type, converts
    // it into the corresponding Tuxedo field type code.
    //
    private void addName(String fldName, TypeMirror fieldType)
    {
        int tuxType;

        if (fieldType instanceof PrimitiveType)
        {
            switch (((PrimitiveType)fieldType).getKind())
            {
                case INT:
                    tuxType = 1;
                    break;
                case CHAR:
                    tuxType = 2;
                    break;
                case SHORT:
                    tuxType = 0;
                    break;
                case FLOAT:
                    tuxType = 3;
                    break;
                case DOUBLE:
                    tuxType = 4;
                    break;
                default:
                    tuxType = -1;
                    break;
            }
        }
        else if (fieldType instanceof ArrayType)
        {
            tuxType = 6;
        }
        else if (fieldType.toString().equals("java.lang.String"))
        {
            tuxType = 5;
        }
        // Decimal
        else if(fieldType.toString().equals("weblogic.wtc.jatmi.Decimal"))
        {
            tuxType = 8;
        }
        else
            tuxType = -1;

        nameToType.put(fldName, new Integer(tuxType));
    }
}
