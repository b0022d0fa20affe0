package com.bea.tuxedo.control;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.beehive.controls.api.bean.AnnotationConstraints;
import org.apache.beehive.controls.api.bean.AnnotationMemberTypes;
import org.apache.beehive.controls.api.bean.ControlInterface;
import org.apache.beehive.controls.api.packaging.FeatureInfo;
import org.apache.beehive.controls.api.properties.PropertySet;

import weblogic.wtc.jatmi.ApplicationToMonitorInterface;

/**
 * The checker runs when the control is processed and can reject methods whose annotations or
 * buffer mappings do not validate.
 */
@ControlInterface ( checker = com.bea.tuxedo.control.TuxedoControlChecker.class )

/**
 * The tuxedo control implements a method to invoke a tuxedo service.
 *
 */
public interface TuxedoControl {

    /* Defines the logging levels */
    public static enum DebugLevel { NONE, DEBUG, INFO, WARN, ERROR }

    /**
     * Supported Service types for Tuxedo.
     */
    public static enum ServiceType { SERVICE, ONEWAY, QUEUE, CONVERSATIONAL };

    /**
     * Type of buffers supported by this version of the API.
     */
    public static enum BufferType { NONE, STRING, FML, FML32, CARRAY, XML, VIEW, VIEW32,
        XCOMMON, XCTYPE, XOCTET, UNKNOWN }

    /**
     * How should we treat mapping.
     */
    public static enum MappingStrictness { LOOSE (2), NORMAL (5), STRICT (10);
        private int value;
        MappingStrictness(int val) {value = val;};
        public int value() {return value;};
    }

    /**
     * Naming conventions for getters/setters.
     */
    public static enum AccessorName { CONVENTIONS_BEANS (1), CONVENTIONS_TUX (2);
        private int value;
        AccessorName(int val) {value = val;};
        public int value() {return value;};
    }

    /**
     * Defines the transaction modes.
     */
    public static enum TransactionMode { SUPPORTS, NOTSUPPORTED }

   /*
    * The tuxedo annotation
    */

    @PropertySet(prefix="tuxedo")
    @Inherited
    @Retention(RetentionPolicy.RUNTIME)
    @AnnotationConstraints.AllowExternalOverride
    @Target(ElementType.METHOD)
    public @interface tuxedo {
        // Common Properties
        @FeatureInfo(shortDescription="Service Type") ServiceType serviceType();
        /**
         * Together with serviceType, this has no default, so every annotated method must set it.
         */
        @FeatureInfo(shortDescription="Buffer Type") BufferType bufferType();
        // Optional properties
        @FeatureInfo(shortDescription="Service Name")
        @AnnotationMemberTypes.Optional String serviceName() default "";
        /**
         * Defaults to WARN, so debug and info messages are suppressed unless this is lowered.
         */
        @FeatureInfo(shortDescription="Level of Logging")
        DebugLevel logLevel() default DebugLevel.WARN;
        @FeatureInfo(shortDescription="Accessor Name Conventions")
        AccessorName accessorNameConventions() default AccessorName.CONVENTIONS_BEANS;
        @FeatureInfo(shortDescription="Field Tables")
        String fieldTables() default "";
        @FeatureInfo(shortDescription="View Class")
        String viewClass() default "";
        /**
         * LOOSE turns some mapping errors into warnings, such as non-byte-array arguments mapped
         * to a CARRAY field, and STRICT makes type conversions stricter.
         */
        @FeatureInfo(shortDescription="Mapping Strictness")
        MappingStrictness mappingStrictness() default MappingStrictness.NORMAL;
        @FeatureInfo(shortDescription="Transaction Mode")
        TransactionMode transaction() default TransactionMode.SUPPORTS;
        /**
         * The following tuxedo control properties are used with
         * the queueing mode only.
         */
        @FeatureInfo(shortDescription="Send Queue Space for queueing mode")
        String sendQueueSpace() default "";
        @FeatureInfo(shortDescription="Send Queue Name for queueing mode")
        String sendQueueName() default "";
        @FeatureInfo(shortDescription="Reply Queue Name for queueing mode")
        String replyQueueName() default "";
        @FeatureInfo(shortDescription="Failure Queue Name for queueing mode")
        String failureQueueName() default "";
        @FeatureInfo(shortDescription="Receive Queue Space for queueing mode")
        String receiveQueueSpace() default "";
        @FeatureInfo(shortDescription="Receive Queue Name for queueing mode")
        String receiveQueueName() default "";
        @FeatureInfo(shortDescription="View Classes used in the call")
        String viewClasses() default "";
        @FeatureInfo(shortDescription="View Class used for sending the message")
        String sendViewClass() default "";
    }

    /**
     *	Returns the connection to the tuxedo side of the
     *  application used to send and receive messages.
     */
	ApplicationToMonitorInterface getConnection();

    /**
     * Get the error code value from the last tuxedo operation, 0 if no error
     * @return int - error number from the last tuxedo operation, 0 if no error
     */
	int gettperrno();
    /**
     * Get the error code value from application service or message, 0 if no error
     * @return int - error code from application service or message, 0 if no error
     */
	int gettpurcode();

    /**
	 *  Get any mapping issues.
	 *
	 */
	public MappingIssue[] getMappingIssues();
}
