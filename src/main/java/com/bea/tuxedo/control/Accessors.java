package com.bea.tuxedo.control;

/**
 * Tuxedo legacy accessor name mapping.
 */
public class Accessors
{
    /**
     * With CONVENTIONS_TUX the suffix is the field name unchanged; otherwise only a suffix
     * starting with an uppercase letter maps, giving null for others so "getter" or "settle" yield
     * no field.
     */
    private static String convertToField(String name, TuxedoControl.AccessorName conventions)
    {
        if (conventions == TuxedoControl.AccessorName.CONVENTIONS_TUX)
            return name;

        char[] chars = name.toCharArray();

        // If the first character is not uppercase don't map it
        if (!Character.isUpperCase(chars[0]))
            return null;

        // If the first and second are uppercase keep the name as is
        if (chars.length > 1 && Character.isUpperCase(chars[1])) {
            return name;
        }

        // Lowers only the first character, so "LongField" becomes "longField".
        chars[0] = Character.toLowerCase(chars[0]);
        return new String(chars);
    }

    public static String getterNameToField(String methodName, TuxedoControl.AccessorName conventions)
    {
        // Get the field name from the getter (or boolean is) name following legacy
        // Tuxedo conventions.
        // Tuxedo's style of get is to use pure field names like LongField, so the
        // getLongField getter would access a field named LongField. In traditional
        // Java conventions the field used would be longField.

        if (methodName == null)
            return null;
        int len = methodName.length();
        if (len < 3)
            return null;

        // A bare "get" has no field part; "is" already passed the length check, since "isX" is
        // three characters.
        if (methodName.startsWith("get"))
        {
            if (len < 4)
                return null;
            return convertToField(methodName.substring(3), conventions);
        }
        else if (methodName.startsWith("is"))
        {
            return convertToField(methodName.substring(2), conventions);
        }

        return null;
    }

    public static String setterNameToField(String methodName, TuxedoControl.AccessorName conventions)
    {
        // Get the field name from the setter name following legacy Tuxedo conventions.

        if (methodName == null || methodName.length() < 4)
            return null;

        // "set" alone is rejected by the length check above, so substring(3) is never empty here.
        if (methodName.startsWith("set"))
           return convertToField(methodName.substring(3), conventions);

        return null;
    }
}
