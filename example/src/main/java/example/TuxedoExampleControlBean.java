/*
 * Exposes each TuxedoExampleControl operation as a bean method that hands the call to the
 * implementation through Extensible.invoke. Every operation has a Method handle, resolved once at
 * class load, and a list of its parameter names that getParameterNames gives to the
 * TuxedoControlBean base. Each call runs in the same order: ensureControl obtains the target,
 * preInvoke runs, and the target is invoked. postInvoke then runs in a finally block with the
 * result and any Throwable, so it sees failures as well as successes.
 */
package example;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;

import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.PropertyMap;

import com.bea.tuxedo.control.TuxedoControlBean;

/**
 * Bean for {@link TuxedoExampleControl}, shaped like the generated beans: each method runs
 * ensureControl, preInvoke, the implementation's Extensible.invoke and postInvoke.
 */
public class TuxedoExampleControlBean extends TuxedoControlBean implements TuxedoExampleControl {
    /**
     * Each handle is looked up on the interface, not on this class, so it equals the key used in
     * _methodParamMap and the Method passed to preInvoke, invoke and postInvoke.
     */
    static final Method _toUpperMethod;
    static final Method _countLettersMethod;
    static final Method _greetMethod;
    static final Method _logMethod;
    static final Method _submitMethod;
    static final Method _nextOrderMethod;
    static final Method _withdrawMethod;

    /**
     * Keyed by interface Method. Each array lists the parameter names in declaration order, and
     * nextOrder maps to an empty array because it takes no arguments. It is filled in the static
     * initializer and read by getParameterNames.
     */
    static HashMap<Method, String[]> _methodParamMap = new HashMap<Method, String[]>();

    static {
        // getMethod needs the exact public name and parameter types. If the interface lacks one,
        // the NoSuchMethodException becomes an ExceptionInInitializerError and the class fails to
        // initialize, so a renamed or retyped operation must be changed here as well.
        try {
            _toUpperMethod = TuxedoExampleControl.class.getMethod("toUpper", String.class);
            _methodParamMap.put(_toUpperMethod, new String[]{ "text" });
            _countLettersMethod = TuxedoExampleControl.class.getMethod("countLetters", String.class);
            _methodParamMap.put(_countLettersMethod, new String[]{ "text" });
            _greetMethod = TuxedoExampleControl.class.getMethod("greet", String.class);
            _methodParamMap.put(_greetMethod, new String[]{ "MyString" });
            _logMethod = TuxedoExampleControl.class.getMethod("log", String.class);
            _methodParamMap.put(_logMethod, new String[]{ "line" });
            _submitMethod = TuxedoExampleControl.class.getMethod("submit", String.class);
            _methodParamMap.put(_submitMethod, new String[]{ "order" });
            _nextOrderMethod = TuxedoExampleControl.class.getMethod("nextOrder");
            _methodParamMap.put(_nextOrderMethod, new String[]{ });
            _withdrawMethod = TuxedoExampleControl.class.getMethod("withdraw", String.class);
            _methodParamMap.put(_withdrawMethod, new String[]{ "amount" });
        }
        catch(NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Passes TuxedoExampleControl.class so the base bean knows which control interface it serves.
     */
    public TuxedoExampleControlBean(ControlBeanContext context, String id, PropertyMap props) {
        super(context, id, props, TuxedoExampleControl.class);
    }

    @Override
    protected String[] getParameterNames(Method method) {
        // Only the operations registered above are answered from the map; any other Method falls
        // through to the superclass lookup.
        if (_methodParamMap.containsKey(method)) {
            return _methodParamMap.get(method);
        }
        return super.getParameterNames(method);
    }

    public String toUpper(String text) {
        Object[] argArray = new Object[]{ text };
        Throwable thrown = null;
        // ensureControl runs before the try, so if it fails, neither preInvoke nor postInvoke
        // runs.
        Object target = ensureControl();
        String retval = null;
        try {
            // The same argArray instance goes to preInvoke, to the invocation and to postInvoke.
            preInvoke(_toUpperMethod, argArray);
            // The target must implement Extensible. Otherwise the ClassCastException is raised
            // inside the try and reaches the caller after postInvoke.
            retval = (String) ((Extensible) target).invoke(_toUpperMethod, argArray);
        }
        catch (Throwable t) {
            thrown = t;
            // Errors and RuntimeExceptions pass through unchanged. Anything else is a checked
            // exception; because these methods declare no throws clause, it is wrapped in
            // UndeclaredThrowableException with the original as its cause.
            if (t instanceof Error) {
                throw (Error) t;
            }
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            throw new UndeclaredThrowableException(t);
        }
        finally {
            // Runs on success and on failure: after a failure retval is still null and thrown is
            // set, and after success thrown is null.
            postInvoke(_toUpperMethod, argArray, retval, thrown);
        }
        return retval;
    }

    public int countLetters(String text) {
        Object[] argArray = new Object[]{ text };
        Throwable thrown = null;
        Object target = ensureControl();
        int retval = 0;
        try {
            preInvoke(_countLettersMethod, argArray);
            // A null result unboxes into a NullPointerException. That exception is handled like
            // any runtime failure, so postInvoke sees retval 0 together with the exception.
            retval = (Integer) ((Extensible) target).invoke(_countLettersMethod, argArray);
        }
        catch (Throwable t) {
            thrown = t;
            if (t instanceof Error) {
                throw (Error) t;
            }
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            throw new UndeclaredThrowableException(t);
        }
        finally {
            postInvoke(_countLettersMethod, argArray, retval, thrown);
        }
        return retval;
    }

    public Greeting greet(String MyString) {
        Object[] argArray = new Object[]{ MyString };
        Throwable thrown = null;
        Object target = ensureControl();
        Greeting retval = null;
        try {
            preInvoke(_greetMethod, argArray);
            retval = (Greeting) ((Extensible) target).invoke(_greetMethod, argArray);
        }
        catch (Throwable t) {
            thrown = t;
            if (t instanceof Error) {
                throw (Error) t;
            }
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            throw new UndeclaredThrowableException(t);
        }
        finally {
            postInvoke(_greetMethod, argArray, retval, thrown);
        }
        return retval;
    }

    public void log(String line) {
        Object[] argArray = new Object[]{ line };
        Throwable thrown = null;
        Object target = ensureControl();
        try {
            preInvoke(_logMethod, argArray);
            ((Extensible) target).invoke(_logMethod, argArray);
        }
        catch (Throwable t) {
            thrown = t;
            if (t instanceof Error) {
                throw (Error) t;
            }
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            throw new UndeclaredThrowableException(t);
        }
        finally {
            // Void operations pass null as the result to postInvoke.
            postInvoke(_logMethod, argArray, null, thrown);
        }
    }

    public void submit(String order) {
        Object[] argArray = new Object[]{ order };
        Throwable thrown = null;
        Object target = ensureControl();
        try {
            preInvoke(_submitMethod, argArray);
            ((Extensible) target).invoke(_submitMethod, argArray);
        }
        catch (Throwable t) {
            thrown = t;
            if (t instanceof Error) {
                throw (Error) t;
            }
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            throw new UndeclaredThrowableException(t);
        }
        finally {
            postInvoke(_submitMethod, argArray, null, thrown);
        }
    }

    public String nextOrder() {
        // An empty array, matching the empty name list registered for nextOrder.
        Object[] argArray = new Object[]{ };
        Throwable thrown = null;
        Object target = ensureControl();
        String retval = null;
        try {
            preInvoke(_nextOrderMethod, argArray);
            retval = (String) ((Extensible) target).invoke(_nextOrderMethod, argArray);
        }
        catch (Throwable t) {
            thrown = t;
            if (t instanceof Error) {
                throw (Error) t;
            }
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            throw new UndeclaredThrowableException(t);
        }
        finally {
            postInvoke(_nextOrderMethod, argArray, retval, thrown);
        }
        return retval;
    }

    public String withdraw(String amount) {
        Object[] argArray = new Object[]{ amount };
        Throwable thrown = null;
        Object target = ensureControl();
        String retval = null;
        try {
            preInvoke(_withdrawMethod, argArray);
            retval = (String) ((Extensible) target).invoke(_withdrawMethod, argArray);
        }
        catch (Throwable t) {
            thrown = t;
            if (t instanceof Error) {
                throw (Error) t;
            }
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            throw new UndeclaredThrowableException(t);
        }
        finally {
            postInvoke(_withdrawMethod, argArray, retval, thrown);
        }
        return retval;
    }

    private static final long serialVersionUID = 1L;
}
