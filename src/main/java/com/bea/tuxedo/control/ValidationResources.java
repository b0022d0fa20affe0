package com.bea.tuxedo.control;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up and formats the compile-time validation messages of the Tuxedo control checker.
 */
public class ValidationResources
{
    /**
     * Loaded once at class initialization; a missing bundle makes the class fail to initialize
     * instead of falling back to the key.
     */
    private static final ResourceBundle resourceBundle = ResourceBundle
            .getBundle("com.bea.tuxedo.control.resources.validation");

    /**
     * A missing key or a bad pattern gives the key itself, as in RuntimeResources.
     */
    private static String getString(String key, Object[] args)
    {
        try
        {
            // MessageFormat treats a single quote as an escape, so a pattern needs a doubled quote
            // to print one.
            return MessageFormat.format(resourceBundle.getString(key), args);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
        catch (IllegalArgumentException e)
        {
            return key;
        }
    }

    public static String getString(String key)
    {
        // An empty argument array still runs the pattern through MessageFormat, so its quoting
        // rules apply even without placeholders.
        return getString(key, new Object[0]);
    }

    public static String getString(String key, String arg1)
    {
        return getString(key, new Object[] { arg1 });
    }

    public static String getString(String key, String arg1, String arg2)
    {
        return getString(key, new Object[] { arg1, arg2 });
    }

    public static String getString(String key, String arg1, String arg2, String arg3)
    {
        return getString(key, new Object[] { arg1, arg2, arg3 });
    }
}
