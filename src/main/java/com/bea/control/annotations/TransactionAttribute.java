package com.bea.control.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Transaction behaviour of a control operation or callback; on a control interface it applies to
 * every method that has none of its own.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface TransactionAttribute
{
   // An annotation with no value means REQUIRED.
   TransactionAttributeType value() default TransactionAttributeType.REQUIRED;

   /**
    * Unchecked exceptions always mark the transaction for rollback; checked ones only if this is
    * set.
    */
   boolean rollbackOnCheckedException() default false;
}
