package com.bea.control.callbacks;

import org.apache.beehive.controls.api.events.EventSet;

/**
 * Event set reporting asynchronous failures of a callback or timer method.
 */
@EventSet public interface MessageBufferFailure
{
   /**
    * Handles a callback or timer method that has failed to execute due to an error.
    * @param methodName The name of the callback or timer method that failed
    * @param exceptions The exceptions which caused the failure
    */
   void onAsyncFailure(String methodName,Object exceptions[]);
}
