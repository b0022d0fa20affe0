package com.bea.wlw.runtime.interceptors.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weblogic.security.service.ContextHandler;

/**
 * Context of a control call for authorization: its arguments and the HTTP request and response it
 * runs in, by name.
 */
public class ControlContextHandler implements ContextHandler {

    /**
     * Policies read the call's elements through getValue under these keys.
     */
    public static final String ARGUMENTS = "args";
    public static final String REQUEST = "request";
    public static final String RESPONSE = "response";

    private final Object[] args;
    private final HttpServletRequest request;
    private final HttpServletResponse response;

    public ControlContextHandler(Object[] args, HttpServletRequest request, HttpServletResponse response) {
        // The array is kept as given, so later changes by the caller show through getValue.
        this.args = args;
        this.request = request;
        this.response = response;
    }

    /**
     * Return the element of the given name, or null for an unknown name.
     */
    public Object getValue(String name) {
        // The constant is on the left of equals, so a null name returns null instead of throwing.
        if(ARGUMENTS.equals(name))
            return args;
        if(REQUEST.equals(name))
            return request;
        if(RESPONSE.equals(name))
            return response;
        return null;
    }
}
