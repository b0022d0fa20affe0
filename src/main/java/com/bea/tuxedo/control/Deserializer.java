package com.bea.tuxedo.control;

import java.util.List;

import weblogic.wtc.jatmi.TypedBuffer;

/**
 * Subclasses turn the TypedBuffer given here into a Java object; the settings are kept so that
 * coercion and mapping issues follow the caller's strictness and accessor conventions.
 */
public abstract class Deserializer
{
    protected TypedBuffer _buff;
    protected TuxedoControl.MappingStrictness _mappingStrictness;
    /**
     * Shared with the caller, who reads issues added during deserialization at LOOSE strictness.
     */
    protected List _issues;
    protected TuxedoControl.AccessorName _conventions;
    protected TuxedoControl.DebugLevel _logLevel;

    public Deserializer(TypedBuffer buff, TuxedoControl.MappingStrictness strictness,
                        List issues, TuxedoControl.AccessorName conv, TuxedoControl.DebugLevel logLev)
    {
        _buff = buff;
        _mappingStrictness = strictness;
        _issues = issues;
        _conventions = conv;
        _logLevel = logLev;
    }

    /**
     * Deserializes the buffer passed in on the constructor and creates the Object
     * of class type.
     * @param type The (Java type) to be retrieved from the buffer.
     * @param name A name used to generate error messages
     * @return The deserialized object.
     */
    public abstract Object deserialize(Class type, String name);
}
