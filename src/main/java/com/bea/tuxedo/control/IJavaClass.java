package com.bea.tuxedo.control;

// Interface which specifies the methods available to 
// retrieve class members.
public interface IJavaClass {

    // Retrieve the class fields.
    public IJavaField[] getFields();

}
