/*
 * Thin per-class wrapper over a commons-logging Log. Each method hands its message, and its
 * throwable where one is given, to the Log method of the same level. The three enabled checks
 * report the Log's own settings.
 */
package com.bea.wlw.util.internal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Per-class logger of the controls runtime, handing on to commons-logging.
 */
public class WlwLogger
{
    private final Log log;

    private WlwLogger(Class c)
    {
        log = LogFactory.getLog(c);
    }

    public static WlwLogger getInstance(Class c)
    {
        // Each call builds a new wrapper, so callers keep it in a static field, as the router
        // implementation does.
        return new WlwLogger(c);
    }

    public boolean isDebugEnabled()
    {
        return log.isDebugEnabled();
    }

    public boolean isInfoEnabled()
    {
        return log.isInfoEnabled();
    }

    public boolean isWarnEnabled()
    {
        return log.isWarnEnabled();
    }

    public void debug(String message)
    {
        log.debug(message);
    }

    public void debug(String message, Throwable t)
    {
        log.debug(message, t);
    }

    public void info(String message)
    {
        log.info(message);
    }

    public void warn(String message)
    {
        log.warn(message);
    }

    public void warn(String message, Throwable t)
    {
        log.warn(message, t);
    }

    public void error(String message)
    {
        log.error(message);
    }

    public void error(String message, Throwable t)
    {
        log.error(message, t);
    }

    /**
     * Unlike the other levels, fatal has no overload taking a throwable.
     */
    public void fatal(String message)
    {
        log.fatal(message);
    }
}
