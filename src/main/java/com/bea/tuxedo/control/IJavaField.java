package com.bea.tuxedo.control;

import org.apache.beehive.controls.api.ControlException;

// Interface which specifies the methods available to
// retrieve individual fields.
public interface IJavaField {

    public String getName();

    /**
     * Returned as Object; callers cast it to Class.
     */
    public Object getType();

    public void setValue(Object obj, Object val) 
	throws ControlException;

    public Object getValue(Object obj) 
	throws ControlException;

}
