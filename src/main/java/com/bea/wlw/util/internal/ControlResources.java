package com.bea.wlw.util.internal;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up and formats the runtime messages of the controls.
 */
public class ControlResources
{
    private static final String BUNDLE = "com.bea.wlw.util.internal.resources.controls";

    /**
     * Only static methods, so no instances are made.
     */
    private ControlResources()
    {
    }

    public static String getString(String key)
    {
        return format(key, new Object[0]);
    }

    public static String getString(String key, Object arg1)
    {
        return format(key, new Object[] { arg1 });
    }

    public static String getString(String key, Object arg1, Object arg2)
    {
        return format(key, new Object[] { arg1, arg2 });
    }

    /**
     * A missing bundle or key, or a bad pattern, gives the key itself, so a message never fails
     * the code reporting it.
     */
    private static String format(String key, Object[] args)
    {
        try
        {
            // The bundle is looked up on each call, so a missing bundle falls back to the key
            // instead of failing class initialization.
            return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), args);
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
}
