package com.bea.tuxedo.control;

/**
 * String helpers shared by the mapping code.
 */
public class StringUtil
{
    /**
     * True for null or a zero-length string; blanks are not trimmed.
     */
    public static boolean isEmpty(String s)
    {
        // Null is tested first, so length() is never called on null.
        return s == null || s.length() == 0;
    }
}
