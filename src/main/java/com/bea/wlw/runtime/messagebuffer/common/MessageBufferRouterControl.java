package com.bea.wlw.runtime.messagebuffer.common;

import org.apache.beehive.controls.api.bean.ControlInterface;
import org.apache.beehive.controls.api.events.EventSet;

/**
 * The per-container control that queues buffered control calls and later receives them back, to
 * replay them or to report that they failed for good.
 */
@ControlInterface
public interface MessageBufferRouterControl {

    /**
     * Queue the request; a failed replay is delivered again after retryDelay seconds, up to
     * retryCount more times.
     */
    void bufferCall(MessageBufferRequest request, int retryCount, long retryDelay);

    /**
     * The router implementation listens to both event sets itself, so the queue's deliveries come
     * back to it as these callbacks.
     */
    @EventSet
    public interface BufferedInvokeCallback {
        /**
         * Replay the buffered call.
         */
        void onBufferedCall(MessageBufferRequest request);
    }

    @EventSet
    public interface BufferedFailureCallback {
        /**
         * The buffered call failed on its last delivery.
         */
        void onFailure(MessageBufferRequest request);
    }
}
