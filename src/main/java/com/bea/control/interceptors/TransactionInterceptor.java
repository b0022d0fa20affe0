package com.bea.control.interceptors;

import org.apache.beehive.controls.spi.svc.Interceptor;

/**
 * Service name of the interceptor that enforces {@link com.bea.control.annotations.TransactionAttribute};
 * the implementation is named in META-INF/services.
 */
public interface TransactionInterceptor extends Interceptor
{
}
