package com.bea.tuxedo.control;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.beehive.controls.api.ControlException;

//
// TuxClassViewSerialize is optimized for serialization, and NOT meant
// to be used during validation (because of the overrhead imposed by the
// TuxField object and getName() calls). 
// The "Validate" version is optimized for annotation processing and validation.
//
public class TuxClassViewSerialize implements ITuxClass
{
    private HashMap nameToField; // Hashmap of TuxFieldViewSerialize
    private TuxedoControl.AccessorName conventions;
    private boolean setterBeanConventions;
    private boolean setterConventionsSet;

    public TuxClassViewSerialize(Object buffer, TuxedoControl.AccessorName conv)
    {
        // Accessors are found by reflection on the runtime class of buffer. Array counts are read
        // from this same instance, so it must already hold the arrays when this class is built.
        Class viewClass = buffer.getClass();
	nameToField = new HashMap(64);
        conventions = conv;
        setterConventionsSet = false;
        setterBeanConventions = true;
        LinkedList setterList = new LinkedList();

        //
        // Reflect on View class to get all accessor methods
        // then build a TuxField for each.
        //
        Method[] methods = viewClass.getMethods();

        for (int i = 0; i < methods.length; i++)
        {
            Method method = methods[i];

            //
            // Skip methods inherited from a parent class; only
            // accessors declared by the view class itself are used.
            //
            if (method.getDeclaringClass() != viewClass)
            {
                continue;               
            }

            String name = method.getName();

            //
            // Skip _L_ and _C_ (length and count) bean expansion
            // get/set methods.
            //
            if ((name.length() > 5) &&
                ((name.startsWith("etC_", 1)) ||
                 (name.startsWith("etL_", 1))))
            {
                switch(name.charAt(0))
                {
                    case 'g':
                    case 's':
                        continue;
                    default:
                        break;
                }
            }

            //
            // Skip "Get/SetAssociatedFieldHandling" methods
            //
            if (name.endsWith("AssociatedFieldHandling"))
            {
                continue;
            }

            //
            // Check for getter method
            //
            String fldName = Accessors.getterNameToField(name, conventions);
            if (fldName != null)
            {
                int count = 1;
                boolean isArray = false;
                boolean setCount = false;
                Class fieldType = null;

                //
                // Found a getter, now check number of arguments and
                // field type.
                //
                Class[] args = method.getParameterTypes();
                fieldType = method.getReturnType();
                // A getter must return a value and take at most one argument. A single argument
                // must be an int index.
                if (void.class.equals(fieldType) || args.length > 1)
                {
                    //
                    // Accessors that don't follow getter conventions
                    // are ignored.
                    //
                    continue;
                }
                else if (args.length == 1)
                {
                    if (!int.class.equals(args[0]))
                    {
                        //
                        // Incorrect getter, might be overloaded method.
                        // Ignore the get() by continuing
                        //
                        continue; 
                    }
                    isArray = true;
                }
                else if (fieldType .isArray())
                {
                    Class baseType = fieldType.getComponentType();

                    // A byte[] is mapped as a string (type 6), not as an array field.
                    if (byte.class.equals(baseType))
                    {
                        // a string, set appropriately
                    }
                    else
                    {
                        isArray = true;
                        fieldType = baseType;
                        try
                        {
                            // The array length comes from invoking the getter once on this buffer.
                            // A null array gives a count of 0.
                            Object objArray = method.invoke(buffer,
                                (Object[]) null);
                            if (objArray == null)
                            {
                                count = 0;
                            }
                            else
                                count = Array.getLength(objArray);
                            setCount = true;
                        }
                        catch(Exception e)
                        {
                            throw new ControlException
                                (RuntimeResources.getString("view-array-size-exc", name),
                                 e);
                        }
                    }
                }

                //
                // Now add this field to our internal table
                // or set the new getter method for field with
                // same name
                //
                TuxFieldViewSerialize tuxField = (TuxFieldViewSerialize)
                    nameToField.get(fldName);
                if (tuxField == null)
                {
                    int type = getTuxType(fieldType);
                    tuxField =  new TuxFieldViewSerialize(fldName, type, isArray);
                    nameToField.put(fldName, tuxField);
                }
                // A whole-array getter only sets the count; it is not stored as the getter,
                // because getValue would call it with an index argument.
                if (setCount)
                {
                    tuxField.setCount(count);
                }
                else
                {
                    tuxField.setGetter(method);
                }
            }
            else
            {
                //
                // Else check for setter
                //
                fldName = Accessors.setterNameToField(name, conventions);
                if (fldName != null)
                {
                    boolean isArray = false;

                    //
                    // Found a setter, now check number of arguments and
                    // field type. Any case that does not comply with
                    // setter criteria will make us skip the setter
                    // (we silently continue since we can still deal with
                    // getter only Views).
                    //
                    if (!void.class.equals(method.getReturnType()))
                    {
                        // Not a setter, continue to next method
                        continue;
                    }

                    Class[] args = method.getParameterTypes();
                    int len = args.length;
                    // A setter takes either the value alone, or an index and the value in either
                    // order.
                    if ((len == 0) || (len > 2))
                    {
                        //
                        // Ignore the set() by continuing
                        //
                        continue; 
                    }

                    //
                    // Now that we know there are the proper number
                    // of args, we can get the field type
                    //
                    Class fieldType; 
                    if (len == 2)
                    {
                        Class type1 = args[0];
                        Class type2 = args[1];

                        isArray = true;

                        // A non-int first argument shows value-first order. This fixes the
                        // conventions for every setter seen later in the class.
                        if (!int.class.equals(type1))
                        {
                            //
                            // Value first, index second: not
                            // bean conventions.
                            // 
                            setterBeanConventions = false;
                            setterConventionsSet = true;
                            fieldType = type1;
                        }
                        else if (int.class.equals(type2))
                        {
                            //
                            // Both args are int, so the argument order
                            // is ambiguous. Until the conventions are known,
                            // use the configured ones and stash this setter
                            // name so we can visit it again.
                            //
                            if (!setterConventionsSet)
                            {
                                setterBeanConventions =
                                    (conventions == TuxedoControl.AccessorName.CONVENTIONS_BEANS);
                                setterList.add(fldName);
                            }
                            fieldType = type1;
                        }
                        else
                        {
                            //
                            // Index first, value second: bean conventions.
                            //
                            setterBeanConventions = true;
                            setterConventionsSet = true;
                            fieldType = type2;
                        }
                    }
                    else
                    {
                        fieldType = args[0]; 

                        //
                        // Only byte arrays (strings) are accepted as
                        // single-argument array setters.
                        //
                        if (fieldType.isArray())
                        {
                            Class baseType = fieldType.getComponentType();

                            if (byte.class.equals(baseType))
                            {
                                // a string, set appropriately
                            }
                            else
                                continue;
                        }
                    }

                    //
                    // Now add this field to our internal table
                    // or set the new setter method for field with
                    // same name
                    //
                    TuxFieldViewSerialize tuxField = (TuxFieldViewSerialize)
                        nameToField.get(fldName);
                    if (tuxField == null)
                    {
                        int type = getTuxType(fieldType);
                        tuxField = new TuxFieldViewSerialize
                            (fldName, type, isArray);
                        nameToField.put(fldName, tuxField);
                    }
                    // The conventions value recorded here is the one in force at this point in the
                    // method list. Setters seen earlier are not revisited unless they are
                    // ambiguous int and int setters.
                    tuxField.setSetter(method, setterBeanConventions);
                }
            }
        }

        //
        // If ambiguous int int setters were found and the conventions
        // were determined later, apply those conventions to the
        // stashed setters.
        //
        if (setterConventionsSet && (setterList.size() > 0))
        {
            String sName;
            TuxFieldViewSerialize tempField;
            Iterator iter = setterList.iterator();
            while(iter.hasNext())
            {
                sName = (String) iter.next();
                tempField = (TuxFieldViewSerialize)
                    nameToField.get(sName);

               if(tempField != null)
                  tempField.setConventions(setterBeanConventions);
            }
        }
    }

    public ITuxField getField(String name)
    {
	return (ITuxField)nameToField.get(name);
    }

    public int getType(String name)
    {
	TuxFieldViewSerialize tuxField =
	    (TuxFieldViewSerialize)nameToField.get(name);
	if (tuxField == null)
	{
	    return -1;
	}
	return tuxField.getType();
    }

    //
    // Given a Java class object representing the Field type, converts
    // the Java type into the corresponding Tuxedo field type code.
    //
    private static int getTuxType(Class javaType)
    {
        //
        // If byte array mapped to String
        //
        if (javaType.isArray())
        {
            Class baseType = javaType.getComponentType();
            if (byte.class.equals(baseType))
            {
                return 6;
            }
            else
            {
                return -1;
            }
        }

        //
        // Map the code provided by the Primitives utility class
        // to the field type code
        //
        int typeCode = Primitives.getPrimitiveTypeCode(javaType);
        int tuxType;
        // Primitives codes map to field codes, for example code 2 maps to 0 and code 9 maps to 8.
        switch(typeCode)
        {
            case 2:
                tuxType = 0;
                break;
            case 3:
                tuxType = 1;
                break;
            case 5:
                tuxType = 2;
                break;
            case 6:
                tuxType = 3;
                break;
            case 7:
                tuxType = 4;
                break;
            case 8:
                tuxType = 5;
                break;
            case 9:
                tuxType = 8;
                break;
            default:
                tuxType = -1;
        }
        return tuxType;
    }
}
