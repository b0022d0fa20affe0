/*
 * Exposes a TuxedoControl as a Beehive control bean. Each of the four operations gets the
 * implementation from ensureControl and makes the call between preInvoke and postInvoke, passing
 * the same reflected Method and argument array to both. The typed property accessors read and
 * write control properties through PropertyKeys bound to the tuxedo annotation type or to
 * BaseProperties. A static initializer resolves the reflected Methods once and records their
 * parameter names for getParameterNames to use. The property map cache is one static map, so every
 * instance shares it.
 */
package com.bea.tuxedo.control;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Map;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.BaseProperties;
import org.apache.beehive.controls.api.properties.PropertyKey;
import org.apache.beehive.controls.api.properties.PropertyMap;
import org.apache.beehive.controls.runtime.bean.ControlBean;

import weblogic.wtc.jatmi.ApplicationToMonitorInterface;

/**
 * Each operation uses the same wrapper pattern, so a change to invocation handling has to be made
 * in all four methods.
 */
public class TuxedoControlBean extends ControlBean implements TuxedoControl {

    /**
     * These reflected handles tell preInvoke and postInvoke which operation is running, and they
     * are the keys of _methodParamMap; the static block assigns all four.
     */
    static final Method _getMappingIssuesMethod;

    static final Method _getConnectionMethod;

    static final Method _gettperrnoMethod;

    static final Method _gettpurcodeMethod;

    /**
     * Maps each wrapped Method to its parameter names. Each entry is an empty array because none
     * of the four operations takes arguments; the shown code fills the map only in the static
     * block.
     */
    static HashMap<Method, String[]> _methodParamMap = new HashMap<Method, String[]>();

    static {
        // getMethod finds only public methods with exactly the given name and an empty parameter
        // list, so each lookup needs a no-argument method of that name on TuxedoControl.
        try {

            _getMappingIssuesMethod =
                TuxedoControl.class.getMethod("getMappingIssues");

            // The map entry is stored right after the lookup, so a Method is in the map only if
            // its lookup succeeded.
            _methodParamMap.put(_getMappingIssuesMethod, new String[]{ });

            _getConnectionMethod =
                TuxedoControl.class.getMethod("getConnection");

            _methodParamMap.put(_getConnectionMethod, new String[]{ });

            _gettperrnoMethod =
                TuxedoControl.class.getMethod("gettperrno");

            _methodParamMap.put(_gettperrnoMethod, new String[]{ });

            _gettpurcodeMethod =
                TuxedoControl.class.getMethod("gettpurcode");

            _methodParamMap.put(_gettpurcodeMethod, new String[]{ });

        }
        catch(NoSuchMethodException e) {
            // A missing method becomes a class-initialization failure, so the class cannot be used
            // at all; by JVM rules, later attempts to use it throw NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * The superclass calls this when it needs the parameter names of a control method.
     */
    @Override
    protected String[] getParameterNames(Method method) {
        // Methods found in the map get their recorded names, an empty array for all four here; any
        // other Method falls through to the superclass lookup.
        if (_methodParamMap.containsKey(method)) {
            return _methodParamMap.get(method);
        }
        else {
            return super.getParameterNames(method);
        }
    }

    /**
     * Property key constant for the controlImplementation property
     */
    public static final PropertyKey ControlImplementationKey = new PropertyKey(BaseProperties.class, "controlImplementation");

    /**
     * Property key constant for the serviceType property
     */
    public static final PropertyKey tuxedoServiceTypeKey = new PropertyKey(tuxedo.class, "serviceType");

    /**
     * Property key constant for the bufferType property
     */
    public static final PropertyKey tuxedoBufferTypeKey = new PropertyKey(tuxedo.class, "bufferType");

    /**
     * Property key constant for the serviceName property
     */
    public static final PropertyKey tuxedoServiceNameKey = new PropertyKey(tuxedo.class, "serviceName");

    /**
     * Property key constant for the logLevel property
     */
    public static final PropertyKey tuxedoLogLevelKey = new PropertyKey(tuxedo.class, "logLevel");

    /**
     * Property key constant for the accessorNameConventions property
     */
    public static final PropertyKey tuxedoAccessorNameConventionsKey = new PropertyKey(tuxedo.class, "accessorNameConventions");

    /**
     * Property key constant for the fieldTables property
     */
    public static final PropertyKey tuxedoFieldTablesKey = new PropertyKey(tuxedo.class, "fieldTables");

    /**
     * Property key constant for the viewClass property
     */
    public static final PropertyKey tuxedoViewClassKey = new PropertyKey(tuxedo.class, "viewClass");

    /**
     * Property key constant for the mappingStrictness property
     */
    public static final PropertyKey tuxedoMappingStrictnessKey = new PropertyKey(tuxedo.class, "mappingStrictness");

    /**
     * Property key constant for the transaction property
     */
    public static final PropertyKey tuxedoTransactionKey = new PropertyKey(tuxedo.class, "transaction");

    /**
     * Property key constant for the sendQueueSpace property
     */
    public static final PropertyKey tuxedoSendQueueSpaceKey = new PropertyKey(tuxedo.class, "sendQueueSpace");

    /**
     * Property key constant for the sendQueueName property
     */
    public static final PropertyKey tuxedoSendQueueNameKey = new PropertyKey(tuxedo.class, "sendQueueName");

    /**
     * Property key constant for the replyQueueName property
     */
    public static final PropertyKey tuxedoReplyQueueNameKey = new PropertyKey(tuxedo.class, "replyQueueName");

    /**
     * Property key constant for the failureQueueName property
     */
    public static final PropertyKey tuxedoFailureQueueNameKey = new PropertyKey(tuxedo.class, "failureQueueName");

    /**
     * Property key constant for the receiveQueueSpace property
     */
    public static final PropertyKey tuxedoReceiveQueueSpaceKey = new PropertyKey(tuxedo.class, "receiveQueueSpace");

    /**
     * Property key constant for the receiveQueueName property
     */
    public static final PropertyKey tuxedoReceiveQueueNameKey = new PropertyKey(tuxedo.class, "receiveQueueName");

    /**
     * Property key constant for the viewClasses property
     */
    public static final PropertyKey tuxedoViewClassesKey = new PropertyKey(tuxedo.class, "viewClasses");

    /**
     * Property key constant for the sendViewClass property
     */
    public static final PropertyKey tuxedoSendViewClassKey = new PropertyKey(tuxedo.class, "sendViewClass");

    /**
     * Passes TuxedoControl.class as the control interface, so the superclass binds this bean to
     * that interface.
     */
    public TuxedoControlBean(ControlBeanContext context, String id, PropertyMap props) {
        this(context, id, props, com.bea.tuxedo.control.TuxedoControl.class);
    }

    /**
     * Supplies null for context, id and properties, and leaves it to ControlBean to handle those
     * nulls.
     */
    public TuxedoControlBean() {
        this(null, null, null);
    }

    /**
     * The class argument lets a subclass bind the bean to a different control interface while
     * reusing this constructor chain.
     */
    protected TuxedoControlBean(ControlBeanContext context, String id, PropertyMap props, Class controlClass) {
        super(context, id, props, controlClass);
    }

    /**
     * Returns whatever the implementation returns; it is null only if the implementation returns
     * null, since a failure throws instead.
     */
    public MappingIssue[] getMappingIssues() {

        // An empty array because the method takes no arguments; the same instance goes to both
        // preInvoke and postInvoke.
        Object[] argArray = new Object[]{ };
        Throwable thrown = null;
        // ensureControl runs before the try block, so if it throws, neither preInvoke nor
        // postInvoke is called.
        com.bea.tuxedo.control.TuxedoControl target =
            (com.bea.tuxedo.control.TuxedoControl)ensureControl();

        MappingIssue[] retval = null;
        try {
            // preInvoke is inside the try block, so an exception it throws is recorded in thrown
            // and passed to postInvoke just like a failure of the target call.
            preInvoke(_getMappingIssuesMethod, argArray);
            retval = target.getMappingIssues();
        }
        catch (Throwable t) {
            thrown = t;
            // Errors and RuntimeExceptions are rethrown unchanged. Any other Throwable must be a
            // checked exception, which this method does not declare, so it is wrapped in
            // UndeclaredThrowableException.
            if (t instanceof Error) {
               throw (Error) t;
            }
            if (t instanceof RuntimeException) {
               throw (RuntimeException) t;
            }
            throw new UndeclaredThrowableException(t);
        }
        finally {
            // On failure retval is still null. postInvoke runs in every case after the try block
            // is entered and gets either the result or the recorded Throwable, with the other left
            // null.
            Object rv = retval;
            postInvoke(_getMappingIssuesMethod, argArray, rv, thrown);
        }
        return retval;
    }

    /**
     * Uses the same wrapper pattern as getMappingIssues, keyed by _getConnectionMethod.
     */
    public ApplicationToMonitorInterface getConnection() {

        Object[] argArray = new Object[]{ };
        Throwable thrown = null;
        com.bea.tuxedo.control.TuxedoControl target =
            (com.bea.tuxedo.control.TuxedoControl)ensureControl();

        ApplicationToMonitorInterface retval = null;
        try {
            preInvoke(_getConnectionMethod, argArray);
            // Any exception from getConnection goes through the same catch block, which records it
            // and then rethrows or wraps it.
            retval = target.getConnection();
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
            Object rv = retval;
            postInvoke(_getConnectionMethod, argArray, rv, thrown);
        }
        return retval;
    }

    /**
     * Uses the same wrapper pattern. Because the result is a primitive, retval starts at 0 instead
     * of null.
     */
    public int gettperrno() {

        Object[] argArray = new Object[]{ };
        Throwable thrown = null;
        com.bea.tuxedo.control.TuxedoControl target =
            (com.bea.tuxedo.control.TuxedoControl)ensureControl();

        // If preInvoke or the target call throws, retval stays 0. postInvoke then gets an Integer
        // 0 together with the Throwable, never a null result.
        int retval = 0;
        try {
            preInvoke(_gettperrnoMethod, argArray);
            retval = target.gettperrno();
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
            // Autoboxing turns the int into an Integer, because postInvoke takes the result as an
            // Object.
            Object rv = retval;
            postInvoke(_gettperrnoMethod, argArray, rv, thrown);
        }
        return retval;
    }

    /**
     * Same as gettperrno, keyed by _gettpurcodeMethod; on failure postInvoke gets an Integer 0
     * along with the Throwable.
     */
    public int gettpurcode() {

        Object[] argArray = new Object[]{ };
        Throwable thrown = null;
        com.bea.tuxedo.control.TuxedoControl target =
            (com.bea.tuxedo.control.TuxedoControl)ensureControl();

        int retval = 0;
        try {
            preInvoke(_gettpurcodeMethod, argArray);
            retval = target.gettpurcode();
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
            Object rv = retval;
            postInvoke(_gettpurcodeMethod, argArray, rv, thrown);
        }
        return retval;
    }

    /**
     * Setters synchronize on the bean instance and getters do not. Each setter passes its value
     * straight to setControlProperty under the matching key.
     */
    public synchronized void setControlImplementation(String value) {
        setControlProperty(ControlImplementationKey, value);
    }

    public String getControlImplementation() {
        // Each getter casts the stored value to its declared type. A value of another type stored
        // under the same key would raise a ClassCastException here.
        return (String)getControlProperty(ControlImplementationKey);
    }

    /**
     * The enum-typed properties store the TuxedoControl enum constant itself as the property
     * value.
     */
    public synchronized void settuxedoServiceType(TuxedoControl.ServiceType value) {
        setControlProperty(tuxedoServiceTypeKey, value);
    }

    public TuxedoControl.ServiceType gettuxedoServiceType() {
        return (TuxedoControl.ServiceType)getControlProperty(tuxedoServiceTypeKey);
    }

    public synchronized void settuxedoBufferType(TuxedoControl.BufferType value) {
        setControlProperty(tuxedoBufferTypeKey, value);
    }

    public TuxedoControl.BufferType gettuxedoBufferType() {
        return (TuxedoControl.BufferType)getControlProperty(tuxedoBufferTypeKey);
    }

    public synchronized void settuxedoServiceName(String value) {
        setControlProperty(tuxedoServiceNameKey, value);
    }

    public String gettuxedoServiceName() {
        return (String)getControlProperty(tuxedoServiceNameKey);
    }

    public synchronized void settuxedoLogLevel(TuxedoControl.DebugLevel value) {
        setControlProperty(tuxedoLogLevelKey, value);
    }

    public TuxedoControl.DebugLevel gettuxedoLogLevel() {
        return (TuxedoControl.DebugLevel)getControlProperty(tuxedoLogLevelKey);
    }

    public synchronized void settuxedoAccessorNameConventions(TuxedoControl.AccessorName value) {
        setControlProperty(tuxedoAccessorNameConventionsKey, value);
    }

    public TuxedoControl.AccessorName gettuxedoAccessorNameConventions() {
        return (TuxedoControl.AccessorName)getControlProperty(tuxedoAccessorNameConventionsKey);
    }

    /**
     * The queue, field-table and view-class properties are plain Strings; this class does no
     * parsing or validation when setting them.
     */
    public synchronized void settuxedoFieldTables(String value) {
        setControlProperty(tuxedoFieldTablesKey, value);
    }

    public String gettuxedoFieldTables() {
        return (String)getControlProperty(tuxedoFieldTablesKey);
    }

    public synchronized void settuxedoViewClass(String value) {
        setControlProperty(tuxedoViewClassKey, value);
    }

    public String gettuxedoViewClass() {
        return (String)getControlProperty(tuxedoViewClassKey);
    }

    /**
     * Stores the strictness value as given, with no check on the value.
     */
    public synchronized void settuxedoMappingStrictness(TuxedoControl.MappingStrictness value) {
        setControlProperty(tuxedoMappingStrictnessKey, value);
    }

    public TuxedoControl.MappingStrictness gettuxedoMappingStrictness() {
        return (TuxedoControl.MappingStrictness)getControlProperty(tuxedoMappingStrictnessKey);
    }

    /**
     * Stores the transaction mode as given.
     */
    public synchronized void settuxedoTransaction(TuxedoControl.TransactionMode value) {
        setControlProperty(tuxedoTransactionKey, value);
    }

    public TuxedoControl.TransactionMode gettuxedoTransaction() {
        return (TuxedoControl.TransactionMode)getControlProperty(tuxedoTransactionKey);
    }

    public synchronized void settuxedoSendQueueSpace(String value) {
        setControlProperty(tuxedoSendQueueSpaceKey, value);
    }

    public String gettuxedoSendQueueSpace() {
        return (String)getControlProperty(tuxedoSendQueueSpaceKey);
    }

    public synchronized void settuxedoSendQueueName(String value) {
        setControlProperty(tuxedoSendQueueNameKey, value);
    }

    public String gettuxedoSendQueueName() {
        return (String)getControlProperty(tuxedoSendQueueNameKey);
    }

    public synchronized void settuxedoReplyQueueName(String value) {
        setControlProperty(tuxedoReplyQueueNameKey, value);
    }

    public String gettuxedoReplyQueueName() {
        return (String)getControlProperty(tuxedoReplyQueueNameKey);
    }

    public synchronized void settuxedoFailureQueueName(String value) {
        setControlProperty(tuxedoFailureQueueNameKey, value);
    }

    public String gettuxedoFailureQueueName() {
        return (String)getControlProperty(tuxedoFailureQueueNameKey);
    }

    public synchronized void settuxedoReceiveQueueSpace(String value) {
        setControlProperty(tuxedoReceiveQueueSpaceKey, value);
    }

    public String gettuxedoReceiveQueueSpace() {
        return (String)getControlProperty(tuxedoReceiveQueueSpaceKey);
    }

    public synchronized void settuxedoReceiveQueueName(String value) {
        setControlProperty(tuxedoReceiveQueueNameKey, value);
    }

    public String gettuxedoReceiveQueueName() {
        return (String)getControlProperty(tuxedoReceiveQueueNameKey);
    }

    /**
     * viewClasses is a separate key from viewClass, so setting one does not affect what the other
     * getter returns.
     */
    public synchronized void settuxedoViewClasses(String value) {
        setControlProperty(tuxedoViewClassesKey, value);
    }

    public String gettuxedoViewClasses() {
        return (String)getControlProperty(tuxedoViewClassesKey);
    }

    /**
     * sendViewClass is also a separate String key, independent of viewClass and viewClasses.
     */
    public synchronized void settuxedoSendViewClass(String value) {
        setControlProperty(tuxedoSendViewClassKey, value);
    }

    public String gettuxedoSendViewClass() {
        return (String)getControlProperty(tuxedoSendViewClassKey);
    }

    /**
     * A raw static HashMap, so one instance serves every TuxedoControlBean in the class loader.
     */
    private static HashMap annotCache = new HashMap();

    /**
     * Returns the same static map for every instance, so whatever the superclass stores in it is
     * shared across all instances of this class.
     */
    protected Map getPropertyMapCache() {
        return annotCache;
    }

    /**
     * An explicit value means the JVM does not compute a serialVersionUID from the class
     * structure.
     */
    private static final long serialVersionUID = 1L;
}
