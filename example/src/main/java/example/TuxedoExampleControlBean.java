package example;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;

import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.PropertyMap;
import org.apache.xmlbeans.SimpleValue;

import com.bea.tuxedo.control.TuxedoControlBean;

import weblogic.wtc.jatmi.TypedString;

/**
 * Bean for {@link TuxedoExampleControl}, shaped like the generated beans: each method runs
 * ensureControl, preInvoke, the implementation's Extensible.invoke and postInvoke.
 */
public class TuxedoExampleControlBean extends TuxedoControlBean implements TuxedoExampleControl {
    static final Method _toUpperMethod;
    static final Method _countLettersMethod;
    static final Method _reverseMethod;
    static final Method _reverseOctetsMethod;
    static final Method _echoXmlMethod;
    static final Method _echoXmlObjectMethod;
    static final Method _greetMethod;
    static final Method _orderMethod;
    static final Method _packMethod;
    static final Method _nextTicketMethod;
    static final Method _toUpperBufferMethod;
    static final Method _logMethod;
    static final Method _submitMethod;
    static final Method _nextOrderMethod;
    static final Method _submitAndWaitMethod;
    static final Method _withdrawMethod;

    static HashMap<Method, String[]> _methodParamMap = new HashMap<Method, String[]>();

    static {
        try {
            _toUpperMethod = TuxedoExampleControl.class.getMethod("toUpper", String.class);
            _methodParamMap.put(_toUpperMethod, new String[]{ "text" });
            _countLettersMethod = TuxedoExampleControl.class.getMethod("countLetters", String.class);
            _methodParamMap.put(_countLettersMethod, new String[]{ "text" });
            _reverseMethod = TuxedoExampleControl.class.getMethod("reverse", byte[].class);
            _methodParamMap.put(_reverseMethod, new String[]{ "data" });
            _reverseOctetsMethod = TuxedoExampleControl.class.getMethod("reverseOctets", Byte[].class);
            _methodParamMap.put(_reverseOctetsMethod, new String[]{ "data" });
            _echoXmlMethod = TuxedoExampleControl.class.getMethod("echoXml", String.class);
            _methodParamMap.put(_echoXmlMethod, new String[]{ "document" });
            _echoXmlObjectMethod = TuxedoExampleControl.class.getMethod("echoXmlObject", SimpleValue.class);
            _methodParamMap.put(_echoXmlObjectMethod, new String[]{ "document" });
            _greetMethod = TuxedoExampleControl.class.getMethod("greet", String.class);
            _methodParamMap.put(_greetMethod, new String[]{ "MyString" });
            _orderMethod = TuxedoExampleControl.class.getMethod("order", String.class, int.class);
            _methodParamMap.put(_orderMethod, new String[]{ "item", "quantity" });
            _packMethod = TuxedoExampleControl.class.getMethod("pack", String.class, int.class);
            _methodParamMap.put(_packMethod, new String[]{ "item", "quantity" });
            _nextTicketMethod = TuxedoExampleControl.class.getMethod("nextTicket");
            _methodParamMap.put(_nextTicketMethod, new String[]{ });
            _toUpperBufferMethod = TuxedoExampleControl.class.getMethod("toUpperBuffer", TypedString.class);
            _methodParamMap.put(_toUpperBufferMethod, new String[]{ "text" });
            _logMethod = TuxedoExampleControl.class.getMethod("log", String.class);
            _methodParamMap.put(_logMethod, new String[]{ "line" });
            _submitMethod = TuxedoExampleControl.class.getMethod("submit", String.class);
            _methodParamMap.put(_submitMethod, new String[]{ "order" });
            _nextOrderMethod = TuxedoExampleControl.class.getMethod("nextOrder");
            _methodParamMap.put(_nextOrderMethod, new String[]{ });
            _submitAndWaitMethod = TuxedoExampleControl.class.getMethod("submitAndWait", String.class);
            _methodParamMap.put(_submitAndWaitMethod, new String[]{ "order" });
            _withdrawMethod = TuxedoExampleControl.class.getMethod("withdraw", String.class);
            _methodParamMap.put(_withdrawMethod, new String[]{ "amount" });
        }
        catch(NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public TuxedoExampleControlBean(ControlBeanContext context, String id, PropertyMap props) {
        super(context, id, props, TuxedoExampleControl.class);
    }

    @Override
    protected String[] getParameterNames(Method method) {
        if (_methodParamMap.containsKey(method)) {
            return _methodParamMap.get(method);
        }
        return super.getParameterNames(method);
    }

    public String toUpper(String text) {
        Object[] argArray = new Object[]{ text };
        Throwable thrown = null;
        Object target = ensureControl();
        String retval = null;
        try {
            preInvoke(_toUpperMethod, argArray);
            retval = (String) ((Extensible) target).invoke(_toUpperMethod, argArray);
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

    public byte[] reverse(byte[] data) {
        Object[] argArray = new Object[]{ data };
        Throwable thrown = null;
        Object target = ensureControl();
        byte[] retval = null;
        try {
            preInvoke(_reverseMethod, argArray);
            retval = (byte[]) ((Extensible) target).invoke(_reverseMethod, argArray);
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
            postInvoke(_reverseMethod, argArray, retval, thrown);
        }
        return retval;
    }

    public Byte[] reverseOctets(Byte[] data) {
        Object[] argArray = new Object[]{ data };
        Throwable thrown = null;
        Object target = ensureControl();
        Byte[] retval = null;
        try {
            preInvoke(_reverseOctetsMethod, argArray);
            retval = (Byte[]) ((Extensible) target).invoke(_reverseOctetsMethod, argArray);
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
            postInvoke(_reverseOctetsMethod, argArray, retval, thrown);
        }
        return retval;
    }

    public String echoXml(String document) {
        Object[] argArray = new Object[]{ document };
        Throwable thrown = null;
        Object target = ensureControl();
        String retval = null;
        try {
            preInvoke(_echoXmlMethod, argArray);
            retval = (String) ((Extensible) target).invoke(_echoXmlMethod, argArray);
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
            postInvoke(_echoXmlMethod, argArray, retval, thrown);
        }
        return retval;
    }

    public String echoXmlObject(SimpleValue document) {
        Object[] argArray = new Object[]{ document };
        Throwable thrown = null;
        Object target = ensureControl();
        String retval = null;
        try {
            preInvoke(_echoXmlObjectMethod, argArray);
            retval = (String) ((Extensible) target).invoke(_echoXmlObjectMethod, argArray);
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
            postInvoke(_echoXmlObjectMethod, argArray, retval, thrown);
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

    public Order order(String item, int quantity) {
        Object[] argArray = new Object[]{ item, quantity };
        Throwable thrown = null;
        Object target = ensureControl();
        Order retval = null;
        try {
            preInvoke(_orderMethod, argArray);
            retval = (Order) ((Extensible) target).invoke(_orderMethod, argArray);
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
            postInvoke(_orderMethod, argArray, retval, thrown);
        }
        return retval;
    }

    public Order pack(String item, int quantity) {
        Object[] argArray = new Object[]{ item, quantity };
        Throwable thrown = null;
        Object target = ensureControl();
        Order retval = null;
        try {
            preInvoke(_packMethod, argArray);
            retval = (Order) ((Extensible) target).invoke(_packMethod, argArray);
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
            postInvoke(_packMethod, argArray, retval, thrown);
        }
        return retval;
    }

    public String nextTicket() {
        Object[] argArray = new Object[]{ };
        Throwable thrown = null;
        Object target = ensureControl();
        String retval = null;
        try {
            preInvoke(_nextTicketMethod, argArray);
            retval = (String) ((Extensible) target).invoke(_nextTicketMethod, argArray);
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
            postInvoke(_nextTicketMethod, argArray, retval, thrown);
        }
        return retval;
    }

    public TypedString toUpperBuffer(TypedString text) {
        Object[] argArray = new Object[]{ text };
        Throwable thrown = null;
        Object target = ensureControl();
        TypedString retval = null;
        try {
            preInvoke(_toUpperBufferMethod, argArray);
            retval = (TypedString) ((Extensible) target).invoke(_toUpperBufferMethod, argArray);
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
            postInvoke(_toUpperBufferMethod, argArray, retval, thrown);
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

    public String submitAndWait(String order) {
        Object[] argArray = new Object[]{ order };
        Throwable thrown = null;
        Object target = ensureControl();
        String retval = null;
        try {
            preInvoke(_submitAndWaitMethod, argArray);
            retval = (String) ((Extensible) target).invoke(_submitAndWaitMethod, argArray);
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
            postInvoke(_submitAndWaitMethod, argArray, retval, thrown);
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
