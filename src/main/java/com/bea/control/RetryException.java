package com.bea.control;

/**
 * Thrown by a buffered method to have the call delivered again after a given delay. It takes no
 * cause, because the buffer MDBs look for it at the end of the cause chain.
 */
public class RetryException extends RuntimeException
{
   private static final long serialVersionUID = 1L;

   /**
    * Retry after the retryDelay of the method's @MessageBuffer.
    */
   public static final String DEFAULT_DELAY = "DEFAULT_DELAY";

   private final String retryDelay;

   public RetryException(String message)
   {
      // Uses the DEFAULT_DELAY marker, so the delay comes from the method's annotation.
      this(message, DEFAULT_DELAY);
   }

   /**
    * @param retryDelay a duration such as "30 seconds"
    */
   public RetryException(String message, String retryDelay)
   {
      super(message);
      // Stored as given; it is neither parsed nor checked here.
      this.retryDelay = retryDelay;
   }

   public String getRetryDelay()
   {
      return retryDelay;
   }
}
