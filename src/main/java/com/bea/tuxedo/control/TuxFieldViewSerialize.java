/*
 * Reads and writes one View field through reflected getter and setter methods, walking array
 * elements with an index that advances after each successful call. Array setters take the index
 * and the value in the order chosen by beanConventions.
 */
package com.bea.tuxedo.control;

import java.lang.reflect.Method;

import org.apache.beehive.controls.api.ControlException;

public class TuxFieldViewSerialize implements ITuxField
{
    private boolean isArray;
    private int nextIndex;
    /**
     * getSize returns this whatever its argument; it stays 1 unless setCount is called.
     */
    private int count;
    private String name;
    private int fieldType;
    private Method setter; 
    private Method getter;
    /**
     * True means the setter takes the index first and the value second; false means the value
     * first and the index second.
     */
    private boolean beanConventions;

    public TuxFieldViewSerialize(String nm, int type, boolean array)
    {
        name = nm;
        fieldType = type;
        isArray = array;
        beanConventions = true;
        nextIndex = 0;
        setter = null;
        getter = null;
        count = 1;
    }

    public void setGetter(Method method)
    {
        getter = method;
    }

    public void setCount(int max)
    {
        count = max;
    }

    public void setSetter(Method method, boolean useBeanConv)
    {
        setter = method;
        beanConventions = useBeanConv;
    }

    public void setConventions(boolean useBeanConv)
    {
        beanConventions = useBeanConv;
    }

    public int getType()
    {
        return fieldType;
    }

    public String getName()
    {
	return name;
    }

    public int getSize(Object obj)
    {
	return count;
    }

    public void setValue(Object object, Object value) throws ControlException
    {
	try
	{
            Object[] args;
            // For example, at nextIndex 2 with bean conventions the setter is called as (2,
            // value); otherwise it is called as (value, 2).
            if (!isArray)
            {
                args = new Object[1];
                args[0] = value;
            }
            else if (beanConventions)
            {
                args = new Object[2];
                args[0] = new Integer(nextIndex);
                args[1] = value;
            }
            else
            {
                args = new Object[2];
                args[0] = value;
                args[1] = new Integer(nextIndex);
            }

	    setter.invoke(object, args);

            // The increment comes after invoke, so a failed set does not skip an index; any
            // Throwable, including one thrown by the setter, becomes a ControlException naming the
            // field.
            if (isArray)
            {
                nextIndex++;
            }
	}
	catch(Throwable e)
	{
	    throw new ControlException
		(RuntimeResources.getString("set-view-exc", name), e);
	}
    }

    public Object getValue(Object object) throws ControlException
    {
	try
	{
            Object value;

            // nextIndex is the same counter setValue advances, so reads and writes on one instance
            // share a position.
            if (isArray)
            {
                // Array getters take the element index as their only argument; scalar getters take
                // none.
                value = getter.invoke(object, new Integer(nextIndex));
                nextIndex++;
            }
            else
            {
                value = getter.invoke(object, (Object[]) null);
            }

	    return value;
	}
	catch(Throwable e)
	{
	    throw new ControlException
		(RuntimeResources.getString("get-view-exc", name), e);
	}
    }
}
