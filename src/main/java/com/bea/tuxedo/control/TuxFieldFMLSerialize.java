/*
 * Reads and writes one FML field, addressed by its id, in successive occurrences of an FML buffer.
 */
package com.bea.tuxedo.control;

import org.apache.beehive.controls.api.ControlException;

import weblogic.wtc.jatmi.FML;

public class TuxFieldFMLSerialize implements ITuxField
{
    /**
     * setValue and getValue share this counter: each successful call uses the current occurrence
     * and then advances it, so calls walk occurrences 0, 1, 2 and nothing here resets it.
     */
    private int nextOccurence;
    private String name;
    private int fieldId;
    private int fieldType;

    public TuxFieldFMLSerialize(String nm, int id, int type)
    {
        name = nm;
        fieldId = id;
        fieldType = type;
        nextOccurence = 0;
    }

    public int getType()
    {
        return fieldType;
    }

    public String getName()
    {
	return name;
    }

    /**
     * Counts occurrences in the buffer itself rather than using the counter.
     */
    public int getSize(Object object)
    {
	return ((FML) object).Foccur(fieldId);
    }

    public void setValue(Object object, Object value) throws ControlException
    {
	try
	{
	    ((FML) object).Fchg(fieldId, nextOccurence, value);
	    nextOccurence++;
	}
	catch(Exception e)
	{
	    throw new ControlException
		(RuntimeResources.getString("set-fml-exc", name), e);
	}
    }

    public Object getValue(Object object) throws ControlException
    {
	try
	{
	    Object value = ((FML) 
                             object).Fget(fieldId, nextOccurence);
	    nextOccurence++;

	    return value;
	}
	catch(Exception e)
	{
	    throw new ControlException
		(RuntimeResources.getString("get-fml-exc", name), e);
	}
    }
}
