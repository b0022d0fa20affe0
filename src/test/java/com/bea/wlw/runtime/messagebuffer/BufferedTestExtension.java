package com.bea.wlw.runtime.messagebuffer;

import org.apache.beehive.controls.api.bean.ControlExtension;

/**
 * The tests use their control through an extension, whose Callback event set is inherited.
 */
@ControlExtension
public interface BufferedTestExtension extends BufferedTestControl {
}
