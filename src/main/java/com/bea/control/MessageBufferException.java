package com.bea.control;

import org.apache.beehive.controls.api.ControlException;

/**
 * Thrown when a control call cannot be buffered: no router control, a container or deployment
 * that cannot buffer, or a JNDI or JMS failure.
 */
public class MessageBufferException extends ControlException
{
   private static final long serialVersionUID = 1L;

   public MessageBufferException(String message)
   {
      super(message);
   }

   /**
    * Keeps a JNDI or JMS failure in the cause chain under the buffering message.
    */
   public MessageBufferException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
