/*
 * Filters and writes localized log messages through a single shared commons-logging Log. Every
 * message method resolves its text from RuntimeResources by key and logs only when three gates
 * pass: the static _level is at or below the message's level, a logger has been set, and that
 * logger's own level is enabled. Nothing is written until setLogger supplies a logger, since with
 * none every call returns silently; setLevel and setLogger change state seen by all callers.
 */
package com.bea.tuxedo.control;

import org.apache.commons.logging.Log;

public class Debug
{
    /**
     * Levels rise with severity, so a message of level L is written when _level <= L; NONE is
     * above ERROR and so suppresses every method.
     */
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int NONE = 5;
    /**
     * Starts at WARN, so debug and info messages are dropped until setLevel lowers it.
     */
    static int _level = Debug.WARN;
    /**
     * Stays null until setLogger runs; each logging method checks for null and skips.
     */
    static Log _log;

    public static void setLogger(Log log)
    {
        _log = log;
    }

    /**
     * Maps each DebugLevel constant to the matching int; a value matching none of them, including
     * null, leaves _level unchanged.
     */
    public static void setLevel(TuxedoControl.DebugLevel level)
    {
        if (level == TuxedoControl.DebugLevel.NONE)
            _level = Debug.NONE;

        if (level == TuxedoControl.DebugLevel.ERROR)
            _level = Debug.ERROR;

        if (level == TuxedoControl.DebugLevel.WARN)
            _level = Debug.WARN;

        if (level == TuxedoControl.DebugLevel.INFO)
            _level = Debug.INFO;

        if (level == TuxedoControl.DebugLevel.DEBUG)
            _level = Debug.DEBUG;

        // Log the newly set level
        if (_level <= Debug.DEBUG) {
            // Checked after _level is assigned, so the new level takes effect even when there is
            // no logger to record the change.
            if (_log == null) {
                return;
            }
            if (_log.isDebugEnabled())
                _log.debug(RuntimeResources.getString("debug-set-level",
                                                      Integer.toString(_level)));
        }
    }

    public static int getLevel()
    {
        return _level;
    }

    /**
     * Written only when _level is DEBUG (1) and the logger accepts debug output; the key goes to
     * RuntimeResources.getString, and the overloads below add up to three substitution arguments
     * or a Throwable.
     */
    public static void debug(String key)
    {
        if (_level <= Debug.DEBUG) {
            if (_log == null) return;
            if (_log.isDebugEnabled())
                _log.debug(RuntimeResources.getString(key));
        }
    }

    public static void debug(String key, String arg1)
    {
        if (_level <= Debug.DEBUG) {
            if (_log == null) return;
            if (_log.isDebugEnabled())
                _log.debug(RuntimeResources.getString(key, arg1));
        }
    }

    public static void debug(String key, String arg1, String arg2)
    {
        if (_level <= Debug.DEBUG) {
            if (_log == null) return;
            if (_log.isDebugEnabled())
                _log.debug(RuntimeResources.getString(key, arg1, arg2));
        }
    }

    public static void debug(String key, String arg1, String arg2, String arg3)
    {
        if (_level <= Debug.DEBUG) {
            if (_log == null) return;
            if (_log.isDebugEnabled())
                _log.debug(RuntimeResources.getString(key, arg1, arg2, arg3));
        }
    }

    /**
     * The Throwable is passed to the logger separately, so the message text comes from the key
     * alone.
     */
    public static void debug(String key, Throwable t)
    {
        if (_level <= Debug.DEBUG) {
            if (_log == null) return;
            if (_log.isDebugEnabled())
                _log.debug(RuntimeResources.getString(key), t);
        }
    }

    /**
     * Under the default WARN level, info messages are dropped until setLevel picks INFO or DEBUG.
     */
    public static void info(String key)
    {
        if (_level <= Debug.INFO) {
            if (_log == null) return;
            if (_log.isInfoEnabled())
                _log.info(RuntimeResources.getString(key));
        }
    }

    public static void info(String key, Throwable t)
    {
        if (_level <= Debug.INFO) {
            if (_log == null) return;
            if (_log.isInfoEnabled())
                _log.info(RuntimeResources.getString(key), t);
        }
    }

    public static void info(String key, String arg1)
    {
        if (_level <= Debug.INFO) {
            if (_log == null) return;
            if (_log.isInfoEnabled())
                _log.info(RuntimeResources.getString(key, arg1));
        }
    }

    public static void info(String key, String arg1, String arg2)
    {
        if (_level <= Debug.INFO) {
            if (_log == null) return;
            if (_log.isInfoEnabled())
                _log.info(RuntimeResources.getString(key, arg1, arg2));
        }
    }

    public static void info(String key, String arg1, String arg2, String arg3)
    {
        if (_level <= Debug.INFO) {
            if (_log == null) return;
            if (_log.isInfoEnabled())
                _log.info(RuntimeResources.getString(key, arg1, arg2, arg3));
        }
    }

    /**
     * Written at the default level; setting ERROR or NONE suppresses them.
     */
    public static void warn(String key)
    {
        if (_level <= Debug.WARN) {
            if (_log == null) return;
            if (_log.isWarnEnabled())
                _log.warn(RuntimeResources.getString(key));
        }
    }

    public static void warn(String key, Throwable t)
    {
        if (_level <= Debug.WARN) {
            if (_log == null) return;
            if (_log.isWarnEnabled())
                _log.warn(RuntimeResources.getString(key), t);
        }
    }

    public static void warn(String key, String arg1)
    {
        if (_level <= Debug.WARN) {
            if (_log == null) return;
            if (_log.isWarnEnabled())
                _log.warn(RuntimeResources.getString(key, arg1));
        }
    }

    public static void warn(String key, String arg1, String arg2)
    {
        if (_level <= Debug.WARN) {
            if (_log == null) return;
            if (_log.isWarnEnabled())
                _log.warn(RuntimeResources.getString(key, arg1, arg2));
        }
    }

    public static void warn(String key, String arg1, String arg2, String arg3)
    {
        if (_level <= Debug.WARN) {
            if (_log == null) return;
            if (_log.isWarnEnabled())
                _log.warn(RuntimeResources.getString(key, arg1, arg2, arg3));
        }
    }

    /**
     * Written at every level except NONE (5), subject to the logger's own error check.
     */
    public static void error(String key)
    {
        if (_level <= Debug.ERROR) {
            if (_log == null) return;
            if (_log.isErrorEnabled())
                _log.error(RuntimeResources.getString(key));
        }
    }

    public static void error(String key, Throwable t)
    {
        if (_level <= Debug.ERROR) {
            if (_log == null) return;
            if (_log.isErrorEnabled())
                _log.error(RuntimeResources.getString(key), t);
        }
    }

    public static void error(String key, String arg1)
    {
        if (_level <= Debug.ERROR) {
            if (_log == null) return;
            if (_log.isErrorEnabled())
                _log.error(RuntimeResources.getString(key, arg1));
        }
    }

    public static void error(String key, String arg1, String arg2)
    {
        if (_level <= Debug.ERROR) {
            if (_log == null) return;
            if (_log.isErrorEnabled())
                _log.error(RuntimeResources.getString(key, arg1, arg2));
        }
    }

    public static void error(String key, String arg1, String arg2, String arg3)
    {
        if (_level <= Debug.ERROR) {
            if (_log == null) return;
            if (_log.isErrorEnabled())
                _log.error(RuntimeResources.getString(key, arg1, arg2, arg3));
        }
    }
}
