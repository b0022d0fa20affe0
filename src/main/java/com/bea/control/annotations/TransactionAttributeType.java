package com.bea.control.annotations;

/**
 * The transaction attributes of {@link TransactionAttribute}.
 */
public enum TransactionAttributeType
{
   /**
    * Only the names carry meaning here; no code depends on their order.
    */
   REQUIRED, REQUIRES_NEW, MANDATORY, NEVER, SUPPORTS, NOT_SUPPORTED
}
