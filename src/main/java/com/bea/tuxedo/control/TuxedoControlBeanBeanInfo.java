/*
 * Supplies JavaBeans introspection metadata for TuxedoControlBean: a bean descriptor carrying a
 * persistence delegate, four method descriptors, twenty-two property descriptors and an empty
 * event-set list. Each of the three descriptor-array getters allocates a fixed-size array and
 * passes it, with a start index of 0, to a protected init hook that fills the slots in order. The
 * static initializer resolves the four Method objects on TuxedoControl once, at class load, and
 * records their parameter names in methodParamMap, which initMethodDescriptors reads. The array
 * sizes in the getters must match the number of slots their hooks fill.
 */
package com.bea.tuxedo.control;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.runtime.bean.BeanPersistenceDelegate;
import org.apache.beehive.controls.runtime.bean.ControlBeanInfo;

/**
 * The overriding getters build new descriptor objects on every call and keep no instance state, so
 * two calls return distinct but equivalent arrays.
 */
public class TuxedoControlBeanBeanInfo extends ControlBeanInfo
{
    /**
     * The beanClass argument goes only to the superclass; the descriptors built below always name
     * TuxedoControlBean.class, whatever class is passed here.
     */
    protected TuxedoControlBeanBeanInfo(Class beanClass) {
        super(beanClass);
    }

    /**
     * No-argument form, which java.beans.Introspector needs when it locates this class by the
     * ClassNameBeanInfo naming convention and instantiates it.
     */
    public TuxedoControlBeanBeanInfo() {
        super(com.bea.tuxedo.control.TuxedoControlBean.class);
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        // Built for TuxedoControlBean directly rather than from the constructor argument.
        BeanDescriptor bd = new BeanDescriptor(com.bea.tuxedo.control.TuxedoControlBean.class);
       
        bd.setName("TuxedoControlBean");
        bd.setDisplayName("TuxedoControlBean");
       
        // java.beans.Encoder and XMLEncoder look up the "persistenceDelegate" attribute on a bean
        // descriptor when choosing how to write the bean, so this key string must stay exact.
        bd.setValue("persistenceDelegate", new BeanPersistenceDelegate());
       
        return bd;
    }

    /**
     * Writes four descriptors starting at index, in the order getMappingIssues, getConnection,
     * gettperrno, gettpurcode, so the caller's array needs at least index + 4 slots. The index is
     * a local copy, so the caller does not see it advance.
     */
    protected void initMethodDescriptors(MethodDescriptor[] methodDescriptors, int index) throws IntrospectionException {
        MethodDescriptor md = null;
       
        // A method missing from methodParamMap would give null here and a NullPointerException on
        // paramNames.length; the static initializer registers all four. Each registered array is
        // empty, so every descriptor gets a zero-length parameter array.
        String[] paramNames = methodParamMap.get(getMappingIssuesMethod);
        ParameterDescriptor[] paramDescriptors = new ParameterDescriptor[paramNames.length];
        // Name and display name are both set to the recorded parameter name, one
        // ParameterDescriptor per entry.
        for (int j = 0; j < paramNames.length; j++) {
            paramDescriptors[j] = new ParameterDescriptor();
            paramDescriptors[j].setName(paramNames[j]);
            paramDescriptors[j].setDisplayName(paramNames[j]);
        }
        md = new MethodDescriptor(getMappingIssuesMethod, paramDescriptors);
       
        methodDescriptors[index++] = md;
       
        // The same build is repeated for each method, reusing paramNames and paramDescriptors.
        paramNames = methodParamMap.get(getConnectionMethod);
        paramDescriptors = new ParameterDescriptor[paramNames.length];
        for (int j = 0; j < paramNames.length; j++) {
            paramDescriptors[j] = new ParameterDescriptor();
            paramDescriptors[j].setName(paramNames[j]);
            paramDescriptors[j].setDisplayName(paramNames[j]);
        }
        md = new MethodDescriptor(getConnectionMethod, paramDescriptors);
       
        methodDescriptors[index++] = md;
       
        paramNames = methodParamMap.get(gettperrnoMethod);
        paramDescriptors = new ParameterDescriptor[paramNames.length];
        for (int j = 0; j < paramNames.length; j++) {
            paramDescriptors[j] = new ParameterDescriptor();
            paramDescriptors[j].setName(paramNames[j]);
            paramDescriptors[j].setDisplayName(paramNames[j]);
        }
        md = new MethodDescriptor(gettperrnoMethod, paramDescriptors);
       
        methodDescriptors[index++] = md;
       
        paramNames = methodParamMap.get(gettpurcodeMethod);
        paramDescriptors = new ParameterDescriptor[paramNames.length];
        for (int j = 0; j < paramNames.length; j++) {
            paramDescriptors[j] = new ParameterDescriptor();
            paramDescriptors[j].setName(paramNames[j]);
            paramDescriptors[j].setDisplayName(paramNames[j]);
        }
        md = new MethodDescriptor(gettpurcodeMethod, paramDescriptors);
       
        methodDescriptors[index++] = md;
       

    }

    @Override
    public MethodDescriptor[] getMethodDescriptors() {
        // Sized to the four slots initMethodDescriptors fills. Adding a method there without
        // raising this count throws ArrayIndexOutOfBoundsException, which is not wrapped below.
        MethodDescriptor[] methodDescriptors = new MethodDescriptor[4];

        try {
            initMethodDescriptors(methodDescriptors, 0);
        } catch (IntrospectionException ie) {
            // IntrospectionException is checked and this getter declares no throws clause, so it
            // is rethrown wrapped in ControlException with the original as the cause.
            throw new ControlException("Unable to create MethodDescriptor", ie);
        }
       
        return methodDescriptors;

    }

    /**
     * Resolved from the TuxedoControl type, not from TuxedoControlBean; the method descriptors
     * wrap these handles.
     */
    static final Method getMappingIssuesMethod;
    static final Method getConnectionMethod;
    static final Method gettperrnoMethod;
    static final Method gettpurcodeMethod;
    /**
     * Keyed by Method, whose equals compares declaring class, name and parameter types, so lookups
     * work with the same handles stored in the fields above.
     */
    static HashMap<Method, String[]> methodParamMap = new HashMap<Method, String[]>();

    static {
        // getMethod finds only public methods, here with no parameter types. If any lookup fails,
        // the class fails to initialize with ExceptionInInitializerError, and later uses of the
        // class get NoClassDefFoundError.
        try {
        getMappingIssuesMethod = com.bea.tuxedo.control.TuxedoControl.class.getMethod("getMappingIssues");
            methodParamMap.put(getMappingIssuesMethod, new String[] {});
        getConnectionMethod = com.bea.tuxedo.control.TuxedoControl.class.getMethod("getConnection");
            methodParamMap.put(getConnectionMethod, new String[] {});
        gettperrnoMethod = com.bea.tuxedo.control.TuxedoControl.class.getMethod("gettperrno");
            methodParamMap.put(gettperrnoMethod, new String[] {});
        gettpurcodeMethod = com.bea.tuxedo.control.TuxedoControl.class.getMethod("gettpurcode");
            methodParamMap.put(gettpurcodeMethod, new String[] {});
        }
        catch (NoSuchMethodException nsme) {
            throw new ExceptionInInitializerError(nsme);
        }
    }


    // Hook to allow subclasses to add their own getter/setter methods
    protected void initPropertyDescriptors(PropertyDescriptor[] propDescriptors, int index)  throws IntrospectionException {
        // Fills 22 slots from index: 18 read/write properties, then 4 read-only ones. Each
        // PropertyDescriptor constructor throws IntrospectionException if its named accessor is
        // not found on TuxedoControlBean. That exception propagates to getPropertyDescriptors.
        PropertyDescriptor pd = null;
       
        // Left with default attributes only: no short description and no explicit display name.
        pd = new PropertyDescriptor("controlImplementation", com.bea.tuxedo.control.TuxedoControlBean.class, "getControlImplementation", "setControlImplementation");
        propDescriptors[index++] = pd;
       
        // The property name differs from the accessor names (serviceType against
        // gettuxedoServiceType), so the accessors must be named explicitly. The setName call
        // repeats the constructor's name, and false for expert, hidden and preferred matches the
        // FeatureDescriptor defaults.
        pd = new PropertyDescriptor("serviceType", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoServiceType", "settuxedoServiceType");
        pd.setName("serviceType");
        pd.setDisplayName("serviceType");
        pd.setShortDescription("Service Type");
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        // Every remaining read/write property follows the same pattern, with only the name, the
        // accessor pair and the short description changing.
        pd = new PropertyDescriptor("bufferType", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoBufferType", "settuxedoBufferType");
        pd.setName("bufferType");
        pd.setDisplayName("bufferType");
        pd.setShortDescription("Buffer Type");
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        pd = new PropertyDescriptor("serviceName", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoServiceName", "settuxedoServiceName");
        pd.setName("serviceName");
        pd.setDisplayName("serviceName");
        pd.setShortDescription("Service Name");
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        pd = new PropertyDescriptor("logLevel", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoLogLevel", "settuxedoLogLevel");
        pd.setName("logLevel");
        pd.setDisplayName("logLevel");
        pd.setShortDescription("Level of Logging");        
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        pd = new PropertyDescriptor("accessorNameConventions", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoAccessorNameConventions", "settuxedoAccessorNameConventions");
        pd.setName("accessorNameConventions");
        pd.setDisplayName("accessorNameConventions");
        pd.setShortDescription("Accessor Name Conventions");
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        pd = new PropertyDescriptor("fieldTables", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoFieldTables", "settuxedoFieldTables");
        pd.setName("fieldTables");
        pd.setDisplayName("fieldTables");
        pd.setShortDescription("Field Tables");
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        pd = new PropertyDescriptor("viewClass", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoViewClass", "settuxedoViewClass");
        pd.setName("viewClass");
        pd.setDisplayName("viewClass");
        pd.setShortDescription("View Class");
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        pd = new PropertyDescriptor("mappingStrictness", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoMappingStrictness", "settuxedoMappingStrictness");
        pd.setName("mappingStrictness");
        pd.setDisplayName("mappingStrictness");
        pd.setShortDescription("Mapping Strictness");
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        pd = new PropertyDescriptor("transaction", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoTransaction", "settuxedoTransaction");
        pd.setName("transaction");
        pd.setDisplayName("transaction");
        pd.setShortDescription("Transaction Mode");
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        // The send, reply and failure queue properties that follow are grouped by the "for
        // queueing mode" wording in their short descriptions.
        pd = new PropertyDescriptor("sendQueueSpace", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoSendQueueSpace", "settuxedoSendQueueSpace");
        pd.setName("sendQueueSpace");
        pd.setDisplayName("sendQueueSpace");
        pd.setShortDescription("Send Queue Space for queueing mode");        
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        pd = new PropertyDescriptor("sendQueueName", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoSendQueueName", "settuxedoSendQueueName");
        pd.setName("sendQueueName");
        pd.setDisplayName("sendQueueName");
        pd.setShortDescription("Send Queue Name for queueing mode");        
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        pd = new PropertyDescriptor("replyQueueName", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoReplyQueueName", "settuxedoReplyQueueName");
        pd.setName("replyQueueName");
        pd.setDisplayName("replyQueueName");
        pd.setShortDescription("Reply Queue Name for queueing mode");               
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        pd = new PropertyDescriptor("failureQueueName", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoFailureQueueName", "settuxedoFailureQueueName");
        pd.setName("failureQueueName");
        pd.setDisplayName("failureQueueName");
        pd.setShortDescription("Failure Queue Name for queueing mode");              
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;

        // Receive queue space and name follow the send and reply queue entries in the array, and
        // tools see properties in this order.
        pd = new PropertyDescriptor("receiveQueueSpace", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoReceiveQueueSpace", "settuxedoReceiveQueueSpace");
        pd.setName("receiveQueueSpace");
        pd.setDisplayName("receiveQueueSpace");
        pd.setShortDescription("Receive Queue Space for queueing mode");
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        pd = new PropertyDescriptor("receiveQueueName", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoReceiveQueueName", "settuxedoReceiveQueueName");
        pd.setName("receiveQueueName");
        pd.setDisplayName("receiveQueueName");
        pd.setShortDescription("Receive Queue Name for queueing mode");       
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;

        // viewClasses and sendViewClass are separate properties from viewClass above, each with
        // its own accessor pair.
        pd = new PropertyDescriptor("viewClasses", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoViewClasses", "settuxedoViewClasses");
        pd.setName("viewClasses");
        pd.setDisplayName("viewClasses");
        pd.setShortDescription("View Classes used in the call");       
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;
        
        pd = new PropertyDescriptor("sendViewClass", com.bea.tuxedo.control.TuxedoControlBean.class, "gettuxedoSendViewClass", "settuxedoSendViewClass");
        pd.setName("sendViewClass");
        pd.setDisplayName("sendViewClass");
        pd.setShortDescription("View Class used for sending the message");
        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[index++] = pd;

        // A null write-method name makes the property read-only. These four read-only entries
        // match the methods given method descriptors above.
        pd = new PropertyDescriptor("connection", com.bea.tuxedo.control.TuxedoControlBean.class, "getConnection", null);
        propDescriptors[index++] = pd;
       
        pd = new PropertyDescriptor("mappingIssues", com.bea.tuxedo.control.TuxedoControlBean.class, "getMappingIssues", null);
        propDescriptors[index++] = pd;
       
        // tpurcode comes before tperrno here, the reverse of their order among the method
        // descriptors. Each array keeps its own order.
        pd = new PropertyDescriptor("tpurcode", com.bea.tuxedo.control.TuxedoControlBean.class, "gettpurcode", null);
        propDescriptors[index++] = pd;
       
        pd = new PropertyDescriptor("tperrno", com.bea.tuxedo.control.TuxedoControlBean.class, "gettperrno", null);
        propDescriptors[index++] = pd;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // The count 22 must equal the slots initPropertyDescriptors fills. Too few slots throw
        // ArrayIndexOutOfBoundsException, and extra slots would be returned as null entries.
        PropertyDescriptor[] propDescriptors = new PropertyDescriptor[22];
       
        try {
            initPropertyDescriptors(propDescriptors, 0);
        } catch (IntrospectionException ie) {
            // Wrapped for the same reason as in getMethodDescriptors, keeping the
            // IntrospectionException as the cause.
            throw new ControlException("Unable to create PropertyDescriptor", ie);
        }
        return propDescriptors;
    }

    // Hook to allow subclasses to add their own eventsets
    protected void initEventSetDescriptors(EventSetDescriptor[] eventSetDescriptors, int index)  throws IntrospectionException {
    }

    @Override
    public EventSetDescriptor[] getEventSetDescriptors() {
        // Zero-length because the hook above adds nothing, so the bean advertises no event sets.
        EventSetDescriptor[] eventSetDescriptors = new EventSetDescriptor[0];
       
        try {
            initEventSetDescriptors(eventSetDescriptors, 0);
        } catch (IntrospectionException ie) {
            // Reached only if the hook throws. The empty hook shown never does, but the wrapping
            // matches the other getters.
            throw new ControlException("Unable to create EventSetDescriptor", ie);
        }
        return eventSetDescriptors;
    }

}
