package com.bea.tuxedo.control;

import org.apache.beehive.controls.api.ControlException;

/**
 *  This exception represents an exception thrown from the execution of
 *  a method through a {@link TuxedoControl}. 
 * 
 */
public final class TuxedoControlException extends ControlException
{
    /**
     * Holds whatever value the invocation produced, so callers can still read a partial result
     * after the failure.
     */
    private Object _result;

    /**
     * Construct a new instance of this exception.
     * 
     * @param message
     *            The exception message.
     * @param result
     *            Any returned value associated with the exception
     *            (possibly <code>null</code> if the method returns void).
     * @param t
     *            The originating exception, <code>null</code> if
     *            no originating exception exists. This exception is chained
     *            by this newly constructed instance.
     * 
     */
    public TuxedoControlException(String message, Object result, Throwable t)
    {
        super(message, t);
        _result = result;
    }

    /**
     * Returns the result of the enclosing method invocation.
     * 
     * @return The result of the enclosing method call (may be
     *         <code>null</code> if the method returns void).
     */
    public Object getMethodResult()
    {
        return _result;
    }

}
