// Stand-in for the controls framework's signal that an interceptor took over (pivoted) a call.
package org.apache.beehive.controls.spi.svc;

public class InterceptorPivotException extends Exception {
    private static final long serialVersionUID = 1L;

    private String interceptorName;

    public InterceptorPivotException(String interceptorName, String message) {
        super(message);
        this.interceptorName = interceptorName;
    }

    public String getInterceptorName() { return interceptorName; }

    public void setInterceptorName(String interceptorName) { this.interceptorName = interceptorName; }
}
