package com.bea.control.callbacks;

/**
 * Callback control container context.
 */
public interface CallbackControlContainerContext {
  /**
   * return the client classname.
   *
   * @return the classname of the clientclass.
   */
  String getControlClientClassName();

}
