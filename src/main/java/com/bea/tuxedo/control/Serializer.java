package com.bea.tuxedo.control;

import java.util.List;

import weblogic.wtc.jatmi.TypedBuffer;

/**
 * The base class for Serializion, this class exists to share constructs and
 * include abstract method serialize.
 */
public abstract class Serializer
{

    protected TypedBuffer _buff;

    protected TuxedoControl.MappingStrictness _mappingStrictness;

    /**
     * Problems found during packing are added to this list as MappingIssue entries for the caller,
     * rather than thrown.
     */
    protected List _issues;

    protected TuxedoControl.AccessorName _conventions;

    protected TuxedoControl.DebugLevel _logLevel;

    /**
     * constructor
     * @param buff
     *            Buffer that we are packing into.
     * @param strict
     *            mode that we want to operate under
     * @param issues
     *            List of issues encountered during procesing.
     * @param conv
     *            conventions that we are to follow
     * @param logLev
     *            level of logging
     */
    public Serializer(TypedBuffer buff, TuxedoControl.MappingStrictness strict,
            List issues, TuxedoControl.AccessorName conv, TuxedoControl.DebugLevel logLev)
    {
        _buff = buff;
        _mappingStrictness = strict;
        _issues = issues;
        _conventions = conv;
        _logLevel = logLev;
    }

    /**
     * Pack the object into the Typed Buffer.
     * @param obj
     *            Object being serialized
     * @param objectName
     *            The name of this object.
     */
    public abstract void serialize(Object obj, String objectName);

} // end Serializer
