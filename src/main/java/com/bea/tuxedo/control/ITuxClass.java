package com.bea.tuxedo.control;

// Interface which specifies the methods available to 
// retrieve class members.
public interface ITuxClass {

    public ITuxField getField(String name);
    /**
     * Returns the field type code for the named field.
     */
    public int getType(String name);

}
