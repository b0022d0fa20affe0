package com.bea.tuxedo.control;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.beehive.controls.api.ControlException;

/**
 * Resouce bundle used to look up message strings in properties file.
 */
public class RuntimeResources
{

    /**
     * The singelton instance of this class.
     */
    private static final RuntimeResources resources = new RuntimeResources(
            "com.bea.tuxedo.control.resources.runtime");

    /**
     * A missing bundle fails class initialization with a ControlException, so every later use of
     * the class fails.
     */
    private RuntimeResources(String resourceName)
    {
        try
        {
            resourceBundle = ResourceBundle.getBundle(resourceName);
        }
        catch (MissingResourceException mre)
        {
            throw new ControlException(resourceName + ".properties not found");
        }
    }

    /**
     * Declared after the static instance, but it has no initializer, so the value set by the
     * constructor is not overwritten.
     */
    private static ResourceBundle resourceBundle;

    /**
     * Convenience method to load and format a resource value.
     * @param key - key for this resource
     * @param args - arguements to the message
     * @return The string value.
     */
    private static String getString(String key, Object[] args)
    {
        // Never throws for a missing key or a bad pattern; the key itself is returned instead.
        String msg;
        try
        {
            msg = resourceBundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
        try
        {
            // MessageFormat treats a single quote as an escape, so messages in the bundle need
            // doubled quotes for a literal one.
            msg = MessageFormat.format(msg, args);
            return msg;
        }
        catch (IllegalArgumentException e)
        {

            return key;
        }
    }

    /**
     * Convenience method to load and format a resource value.
     * @param key - key for this resource
     * @return The string value.
     */
    public static String getString(String key)
    {
        Object[] args = new Object[0];
        return getString(key, args);
    }

    /**
     * Convenience method to load and format a resource value with one argument.
     * @param key - key for this resource
     * @param arg1 - first arguement 
     * @return The string value.
     */
    public static String getString(String key, String arg1)
    {
        Object[] args =
        { arg1 };
        return getString(key, args);
    }

    /**
     * Convenience method to load and format a resource value with two arguments.
     * @param key - key for this resource
     * @param arg1 - first arguement 
     * @param arg2 - second arguement 
     * @return The string value.
     */
    public static String getString(String key, String arg1, String arg2)
    {
        Object[] args =
        { arg1, arg2 };
        return getString(key, args);
    }

    /**
     * Convenience method to load and format a resource value with three arguments.
     * @param key - key for this resource
     * @param arg1 - first arguement 
     * @param arg2 - second arguement 
     * @param arg3 - third arguement 
     * @return The string value.
     */
    public static String getString(String key, String arg1, String arg2,
            String arg3)
    {
        Object[] args =
        { arg1, arg2, arg3 };
        return getString(key, args);
    }

} // end RuntimeResources
