/*
 * Records one problem or note found while mapping between Tuxedo buffer data and Java or XML data,
 * and gives it a printable form. Each constructor treats desc as a key into RuntimeResources and
 * formats it with zero to three string arguments. RuntimeResources falls back to the key itself
 * when the key is missing or formatting fails. Severity is kept as the given int, and the cause,
 * if any, is kept in exc.
 */
package com.bea.tuxedo.control;

import java.io.Serializable;

/**
 * The MappingIssue class is used to descibe problems and information encountered
 * during the mapping between the Tuxedo control and java/xml version of the
 * data.
 */
public class MappingIssue implements Serializable
{
    static final long serialVersionUID = 1L;
    
    public static final int STRICTNESS_STRICT = 10;
    public static final int STRICTNESS_NORMAL = 5;
    public static final int STRICTNESS_LOOSE = 2;

    public static final int SEVERITY_ERROR = 2;
    public static final int SEVERITY_WARNING = 1;
    public static final int SEVERITY_INFO = 0;

    public String description;

    public int severity;

    public Throwable exc;

    public MappingIssue(String desc, int sev, Throwable t)
    {
        description = RuntimeResources.getString(desc);
        severity = sev;
        exc = t;
    }

    public MappingIssue(String desc, int sev)
    {
        description = RuntimeResources.getString(desc);
        severity = sev;
        exc = null;
    }

    public MappingIssue(String desc, String arg1, int sev, Throwable t)
    {
        description = RuntimeResources.getString(desc, arg1);
        severity = sev;
        exc = t;
    }

    public MappingIssue(String desc, String arg1, int sev)
    {
        description = RuntimeResources.getString(desc, arg1);
        severity = sev;
        exc = null;
    }

    public MappingIssue(String desc, String arg1, String arg2, int sev, Throwable t)
    {
        description = RuntimeResources.getString(desc, arg1, arg2);
        severity = sev;
        exc = t;
    }

    public MappingIssue(String desc, String arg1, String arg2, int sev)
    {
        description = RuntimeResources.getString(desc, arg1, arg2);
        severity = sev;
        exc = null;
    }

    public MappingIssue(String desc, String arg1, String arg2, String arg3,
            int sev, Throwable t)
    {
        description = RuntimeResources.getString(desc, arg1, arg2, arg3);
        severity = sev;
        exc = t;
    }

    public MappingIssue(String desc, String arg1, String arg2, String arg3,
            int sev)
    {
        description = RuntimeResources.getString(desc, arg1, arg2, arg3);
        severity = sev;
        exc = null;
    }

    public String toString()
    {
        String ret = "MappingIssue-";
        // With severity 1 and description "x" the result is "MappingIssue-W-x". Any value other
        // than 0, 1 or 2 adds no letter, giving "MappingIssue--x".
        switch (severity)
        {
        case SEVERITY_INFO:
            ret += "I";
            break;
        case SEVERITY_WARNING:
            ret += "W";
            break;
        case SEVERITY_ERROR:
            ret += "E";
            break;
        }
        ret += ("-" + description);
        // Only a non-null cause adds text. String concatenation prints a null message as "null".
        if (exc != null)
            ret += (", exception = " + exc.getMessage());
        return ret;
    }

} // end MappingIssue
