package com.bea.tuxedo.control;

import org.apache.beehive.controls.api.ControlException;

// Interface which specifies the methods available to
// retrieve individual fields.
public interface ITuxField {

    public String getName();
    public int getType();

    public void setValue(Object buff, Object val) 
	throws ControlException;

    public Object getValue(Object buff) 
	throws ControlException;
    /**
     * Returns the number of occurrences of this field in the buffer; zero means absent.
     */
    public int getSize(Object buff);
    
}
