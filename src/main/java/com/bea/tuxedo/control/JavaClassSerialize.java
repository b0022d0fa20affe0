package com.bea.tuxedo.control;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.TreeSet;

/**
 * Collects the serializable members of a class by runtime reflection: public getters, setters and
 * non-final public fields, grouped by inheritance level.
 */
public class JavaClassSerialize implements IJavaClass
{

    private Class javaClass;

    private TuxedoControl.AccessorName conventions;

    private Class[] derivationList;

    /**
     * Returns fields ordered by level from the topmost superclass down to the class itself, and
     * within a level primitives before objects, each group sorted by name.
     */
    public IJavaField[] getFields()
    {
        // Compute the class derivation hierarchy
        Stack cstack = new Stack();
        Class curClass = javaClass;
        // Runs at least once, so the class itself is always at the deepest index. The loop relies
        // on reaching Object; an interface or Object itself has no such superclass chain.
        do
        {
            cstack.push(curClass);
            curClass = curClass.getSuperclass();
        }
        while (curClass != Primitives.ObjectClass);

        // Reverse the stack into an array
        derivationList = new Class[cstack.size()];
        // Popping reverses the push order, so index 0 is the class just below Object and the last
        // index is javaClass. With C extends B extends A, the list is [A, B, C].
        for (int i=0; i<derivationList.length; i++)
            derivationList[i] = (Class)cstack.pop();

        // One sorted set per level, created only when a member lands on that level.
        TreeSet [] primitives = new TreeSet [derivationList.length];
        TreeSet [] complex = new TreeSet [derivationList.length];

        // Create hash of all possible fields for this class
        HashMap fieldMap = new HashMap(64);

        // getMethods returns public methods only, including inherited ones, so each level can
        // contribute accessors.
        Method[] methods = javaClass.getMethods();
        for ( int i=0; i < methods.length; i++ )
        {
            Method method = methods[i];
            String name;
            int modifiers = method.getModifiers();
            if (Modifier.isStatic(modifiers))
                continue;

            // If from java.lang.Object
            Class declaringClass = method.getDeclaringClass();
            if (declaringClass == Primitives.ObjectClass)
                continue;

            // A name accepted as a getter is never tried as a setter, because of the else branch.
            if ((name = Accessors.getterNameToField(method.getName(), conventions)) != null)
            {
                boolean isPrefix = false;
                Class [] args = method.getParameterTypes();
                // A getter must take no arguments and return a value.
                if ((args.length != 0) ||
                        (void.class == method.getReturnType()))
                    continue;

                // Marks boolean "is" getters so they replace a "get" getter of the same name
                // whatever the order in which methods arrive.
                if ((boolean.class == method.getReturnType()) &&
                    (method.getName().startsWith("is")))
                    isPrefix = true;

                JavaFieldSerialize javaField = (JavaFieldSerialize)fieldMap.get(name);
                if (javaField == null)
                {
                    javaField = new JavaFieldSerialize(name);
                    fieldMap.put(name, javaField);
                }

                // The augumentation of the method to the IJavaField controls the loose details
                int level = getLevel(declaringClass);
                javaField.addGetter(method, level, isPrefix);
            }
            else if ((name = Accessors.setterNameToField(method.getName(), conventions)) != null)
            {
                Class [] args = method.getParameterTypes();
                // A setter must take exactly one argument and return void.
                if ( (args.length != 1) ||
                     (void.class != method.getReturnType()))
                    continue;

                JavaFieldSerialize javaField = (JavaFieldSerialize)fieldMap.get(name);
                if (javaField == null)
                {
                    javaField = new JavaFieldSerialize(name);
                    fieldMap.put(name, javaField);
                }

                // The augumentation of the method to the IJavaField controls the loose details
                int level = getLevel(declaringClass);
                javaField.addSetter(method, level);
            }
        }

        // Now lets process the fields
        Field[] fields = javaClass.getFields();
        for (int i=0;i<fields.length;i++)
        {
            Field field = fields[i];

            int modifiers = field.getModifiers();
            // Static and final fields are skipped because they cannot be set per instance.
            if (Modifier.isStatic( modifiers ) ||
                Modifier.isFinal( modifiers ))
                continue;

            // If from java.lang.Object
            Class declaringClass = field.getDeclaringClass();
            if (declaringClass == Primitives.ObjectClass)
                continue;

            JavaFieldSerialize javaField;
            String name = field.getName();
            javaField = (JavaFieldSerialize)fieldMap.get(name);
            if (javaField == null)
            {
                javaField = new JavaFieldSerialize(name);
                fieldMap.put(name, javaField);
            }

            // The augumentation of the field to the IJavaField controls the loose details
            int level = getLevel(declaringClass);
            javaField.addPublicField( field, level );
        }

        // An empty array is returned here, unlike the validating variant, which returns null.
        if (fieldMap.size() == 0)
            return new JavaFieldSerialize [0];

        Iterator iter = fieldMap.values().iterator();
        while (iter.hasNext())
        {
            JavaFieldSerialize javaField = (JavaFieldSerialize)iter.next();

            // Normalize means to compare any getters and setters and decide which, or field
            // is to be kept.  If field is to be kept, then getter and setter
            //should be null
            javaField.normalizeField();

            int level = javaField.getLevel();

            // getType would return null for a member with neither field nor accessors. Every map
            // entry got at least one of them above, so this is not null here.
            if ((((Class)javaField.getType()).isPrimitive()))
            {
                if (primitives[level] == null)
                    primitives[level] = new TreeSet();
                primitives[level].add(javaField);
                continue;
            }

            if (complex[level] == null)
                complex[level] = new TreeSet();
            complex[level].add(javaField);
        }

        // Every map entry falls into exactly one set, so j ends at exactly fieldMap.size().
        JavaFieldSerialize[] fArray = new JavaFieldSerialize[fieldMap.size()];

        int j = 0;
        for (int i=0; i< derivationList.length; i++)
        {
            if (primitives[i] != null)
            {
                iter = primitives[i].iterator();
                while (iter.hasNext())
                    fArray[j++] = (JavaFieldSerialize)iter.next();
            }
            if (complex[i] != null)
            {
                iter = complex[i].iterator();
                while (iter.hasNext())
                    fArray[j++] = (JavaFieldSerialize)iter.next();
            }
        }

        return fArray;
    }


    /**
     * Returns the index of declaringClass in derivationList, or -1 if it is not part of the chain.
     */
    private int getLevel(Class declaringClass)
    {
        // Get level of an inherited class
        for (int i=0; i<derivationList.length; i++)
            if (declaringClass == derivationList[i] )
                return i;
        return -1;
    }

    /**
     * Constructor for this class
     * @param myClass - The Java class associated with this object
     * @param conventions - getter and setter naming conventions
     */
    public JavaClassSerialize(Class myClass, TuxedoControl.AccessorName conventions)
    {
        javaClass = myClass;
        this.conventions = conventions;
    }

} // end JavaClassSerialize
