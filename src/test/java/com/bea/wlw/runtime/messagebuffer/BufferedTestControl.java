package com.bea.wlw.runtime.messagebuffer;

import com.bea.control.annotations.MessageBuffer;
import com.bea.control.callbacks.MessageBufferFailure;

import org.apache.beehive.controls.api.bean.ControlInterface;
import org.apache.beehive.controls.api.events.EventSet;

/**
 * A control with a buffered operation (2 redeliveries, no delay) and one whose buffering is off.
 */
@ControlInterface
public interface BufferedTestControl {

    /**
     * Two redeliveries after the first run, so a call that fails every time runs three times.
     */
    @MessageBuffer(retryCount = 2)
    void call(Object arg);

    @MessageBuffer(enable = false)
    void now(Object arg);

    @EventSet
    public interface Callback extends MessageBufferFailure {
    }
}
