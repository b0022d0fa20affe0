package com.bea.tuxedo.control;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.beehive.controls.api.ControlException;

/**
 * This class stores the getters and setters of IJavaField for the 
 * mapping process.
 */
public class JavaFieldSerialize implements IJavaField, Comparable
{

    private Field field;

    private Method setter;

    private Method getter;

    private String name;

    private short setterLevel;

    private short getterLevel;

    private short fieldLevel;

    /**
     * Contructor for this class.
     * 
     * @param fieldName -
     *            name of field
     */
    public JavaFieldSerialize(String fieldName)
    {
        this.name = fieldName;
        this.getter = null;
        this.setter = null;
        this.field = null;
    }

    /**
     * Compare this field to another, by field name.
     * 
     * @param other -
     *            field to compare.
     * @return The sort position of this name compared with the passed in name.
     */
    public int compareTo(Object other)
    {
        // Orders by name only, so two fields with the same name would be one entry in a TreeSet.
        // The map keys keep names unique.
        return name.compareTo(((JavaFieldSerialize) other).name);
    }

    /**
     * Get the field's name.
     * 
     * @return The name of this field.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Add a setter method for this field.
     * 
     * @param method -
     *            setter method to add.
     * @param level -
     *            level of inheritence for this setter
     */
    public void addSetter(Method method, int level)
    {
        // A later setter for the same name replaces the earlier one unconditionally, so the last
        // one seen wins.
        this.setter = method;
        this.setterLevel = (short) level;
    }

    /**
     * Add a getter method for this field.
     * 
     * @param method -
     *            getter method to add.
     * @param level -
     *            level of inheritence for this getter
     * @param isPrefix -
     *            true for a boolean getter named with the "is" prefix
     */
    public void addGetter(Method method, int level, boolean isPrefix)
    {
        // Keep an existing getter unless this one is an "is" getter
        if ((this.getter != null) && !isPrefix)
            return;

        this.getter = method;
        this.getterLevel = (short) level;
    }

    /**
     * Add a public field.
     * 
     * @param publicField -
     *            field to add.
     * @param level -
     *            level of inheritence for this field
     */
    public void addPublicField(Field publicField, int level)
    {

        // If the level is not closer to the leaf
        if (this.field != null)
        {

            // Keeps the field declared at the deeper level, nearer the class itself. On an equal
            // level the first one seen wins.
            if (this.fieldLevel >= level)
                return;
        }

        this.field = publicField;
        this.fieldLevel = (short) level;
    }

    /**
     * Check for true field getter and setter, if set then clear field,
     * if the getter and setter are found then clean them up.   There can only be
     * one.
     */
    public void normalizeField()
    {

        // A lone field, or lone accessors, need no resolution.
        if (field == null)
            return;

        if ((setter == null) && (getter == null))
            return;

        // Accessors win only as a matching pair on one level that is not shallower than the field.
        // Otherwise the public field is used and both accessors are dropped.
        if ((setter != null) && (getter != null) &&
            (setterLevel == getterLevel) &&
            (fieldLevel <= setterLevel))
        {
            field = null;
        }
        else
        {
            getter = null;
            setter = null;
        }

    }

    /**
     * Get the most inherited level of this field.
     * 
     * @return -
     *         The level of this field.
     */
    public int getLevel()
    {
        if (field != null)
            return fieldLevel;

        if (setter == null)
            return getterLevel;

        // With both accessors present, the deeper of the two levels counts.
        if ((getter == null) || (setterLevel > getterLevel))
            return setterLevel;

        return getterLevel;
    }

    /**
     * Get the type of this field.
     * 
     * @return -
     *         The type of this field.
     */
    public Object getType()
    {
        if (field != null)
            return field.getType();

        if (getter != null)
            return getter.getReturnType();

        if (setter != null)
        {
            // A setter was accepted only with one parameter, so args[0] exists.
            Class [] args = setter.getParameterTypes();
            return args[0];
        }

        return null;
    }

    /**
     * Set the value of this field, value is either a field or its setter method.
     * @param object - field object that value is acting upon. Can be null if static.
     * @param value - value to set the field to, must be boxed if primitive.
     * @throws ControlException - Unable to access setter method.
     */
    public void setValue(Object object, Object value) throws ControlException
    {
        // Field access takes precedence over the setter, matching the choice made in
        // normalizeField.
        if (field != null)
        {
            try
            {
                field.set(object, value);
            }
            catch (Exception e)
            {
                throw new ControlException(RuntimeResources.getString(
                        "set-object-exc", name), e);
            }
        }
        else if (setter != null)
        {
            try
            {
                setter.invoke(object, value);
            }
            catch (Exception e)
            {
                throw new ControlException(RuntimeResources.getString(
                        "set-object-exc", name), e);
            }
        }
        else
            throw new ControlException(RuntimeResources.getString(
                    "field-access-exc", name));
    }

    /**
     * Get the value of this field, value is either a field or its getter method.
     * @param object - Field object that value is acting upon. Can be null if static.
     * @return Object - Object being returned.  It has been boxed if it is a basic primitive
     * @throws ControlException - Unable to access getter method.
     */
    public Object getValue(Object object) throws ControlException
    {
        Object value;

        if (field != null)
        {

            try
            {
                value = field.get(object);
            }
            catch (Exception e)
            {
                throw new ControlException(RuntimeResources.getString(
                        "get-object-exc", name), e);
            }
        }
        else if (getter != null)
        {
            try
            {
                // A null argument array is accepted by invoke for a method with no parameters.
                value = getter.invoke(object, (Object[])null);
            }
            catch (Exception e)
            {
                throw new ControlException(RuntimeResources.getString(
                        "get-object-exc", name), e);
            }
        }
        else
            throw new ControlException(RuntimeResources.getString(
                    "field-access-exc", name));

        return value;
    }

} // end JavaFieldSerialize
