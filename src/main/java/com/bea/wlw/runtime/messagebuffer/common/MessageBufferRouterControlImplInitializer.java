/*
 * Sets the router implementation's context field around the base initializer's own service setup,
 * so getTarget can reach the container context. initServices fills it from the bean and
 * resetServices clears it to null.
 */
package com.bea.wlw.runtime.messagebuffer.common;

import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.apache.beehive.controls.runtime.bean.ImplInitializer;

/**
 * Gives a MessageBufferRouterControlImpl the context of its bean, through which it finds the
 * target controls.
 */
public class MessageBufferRouterControlImplInitializer extends ImplInitializer {

    @Override
    public void initServices(ControlBean bean, Object target) {
        MessageBufferRouterControlImpl impl = (MessageBufferRouterControlImpl) target;
        super.initServices(bean, impl);
        // The field is package-private, which is why this initializer sits in the same package.
        impl.context = bean.getControlBeanContext();
    }

    @Override
    public void resetServices(ControlBean bean, Object target) {
        MessageBufferRouterControlImpl impl = (MessageBufferRouterControlImpl) target;
        super.resetServices(bean, impl);
        impl.context = null;
    }
}
