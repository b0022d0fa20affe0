package com.bea.tuxedo.control;

import weblogic.wtc.jatmi.Decimal;

/**
 * Classifies Java types, values and type signatures into the type codes that the mapping and
 * coercion code switch on: 0 boolean, 1 byte, 2 short, 3 int, 4 long, 5 char, 6 float, 7 double,
 * 8 String, 9 Decimal and 10 for anything else. A primitive and its wrapper share a code.
 */
public class Primitives
{
    public static final Class ObjectClass = Object.class;
    public static final Class ByteClass = Byte.class;
    public static final Class byteClass = byte.class;
    public static final Class XmlObjectClass = org.apache.xmlbeans.XmlObject.class;

    /**
     * Indexed by type code. The primitive tables stop at double; String and Decimal have only
     * their class.
     */
    private static final Class[] primitiveClasses =
    { boolean.class, byte.class, short.class, int.class, long.class, char.class, float.class,
            double.class };
    private static final String[] primitiveNames =
    { "boolean", "byte", "short", "int", "long", "char", "float", "double" };
    private static final String[] primitiveSignatures =
    { "Z", "B", "S", "I", "J", "C", "F", "D" };
    private static final Class[] objectClasses =
    { Boolean.class, Byte.class, Short.class, Integer.class, Long.class, Character.class,
            Float.class, Double.class, String.class, Decimal.class };
    private static final String[] names =
    { "boolean", "byte", "short", "int", "long", "char", "float", "double", "String", "Decimal" };

    /**
     * A null class, an array or any other class gives 10.
     */
    public static int getPrimitiveTypeCode(Class c)
    {
        // Code i is the wrapper at i or, below 8, the primitive at i; String and Decimal have no
        // primitive. Example: int.class and Integer.class both give 3.
        for (int i = 0; i < objectClasses.length; i++)
        {
            if (c == objectClasses[i]
                    || (i < primitiveClasses.length && c == primitiveClasses[i]))
                return i;
        }
        return 10;
    }

    /**
     * Classifies a value by its runtime class, so a String value gives 8; null gives 10.
     */
    public static int getPrimitiveTypeCode(Object value)
    {
        if (value == null)
            return 10;
        return getPrimitiveTypeCode(value.getClass());
    }

    /**
     * Classifies a signature made by typeNameToSignature, such as "I" or "Ljava/lang/Integer;".
     */
    public static int getPrimitiveTypeCode(String signature)
    {
        for (int i = 0; i < objectClasses.length; i++)
        {
            // Example: "I" and "Ljava/lang/Integer;" both give 3, "Ljava/lang/String;" gives 8,
            // and an array such as "[I" gives 10.
            if (signature.equals(toSignature(objectClasses[i].getName()))
                    || (i < primitiveSignatures.length && signature.equals(primitiveSignatures[i])))
                return i;
        }
        return 10;
    }

    /**
     * Turns a source type name ("int", "java.lang.Integer", "a.b.C<X>", "int[]") into its JVM
     * descriptor form ("I", "Ljava/lang/Integer;", "La/b/C;", "[I"). Type arguments are dropped.
     */
    public static String typeNameToSignature(String typeName)
    {
        StringBuffer base = new StringBuffer();
        // depth skips type arguments at any nesting, so "Map<String, List<X>>" keeps "Map";
        // whitespace is dropped, so "int []" also works.
        int depth = 0;
        for (int i = 0; i < typeName.length(); i++)
        {
            char ch = typeName.charAt(i);
            if (ch == '<')
                depth++;
            else if (ch == '>')
                depth--;
            else if (depth == 0 && !Character.isWhitespace(ch))
                base.append(ch);
        }
        String name = base.toString();
        String dims = "";
        // Each trailing "[]" adds one "[", so "int[][]" gives "[[I".
        while (name.endsWith("[]"))
        {
            dims += "[";
            name = name.substring(0, name.length() - 2);
        }
        for (int i = 0; i < primitiveNames.length; i++)
        {
            if (name.equals(primitiveNames[i]))
                return dims + primitiveSignatures[i];
        }
        // Other names are used as written, so only fully qualified ones are later recognised:
        // "String" gives "LString;", which classifies as 10.
        return dims + toSignature(name);
    }

    /**
     * Readable name of a type code for messages; codes of 10 or more name Object.
     */
    public static String getName(int code)
    {
        // A negative code gives "unknown" rather than an index error.
        if (code < 0)
            return "unknown";
        if (code >= names.length)
            return "Object";
        return names[code];
    }

    private static String toSignature(String className)
    {
        return "L" + className.replace('.', '/') + ";";
    }
}
