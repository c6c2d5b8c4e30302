/*
 * Codes shared by all responses; UNKNOWN_ERROR and its message are the values held before anything
 * is parsed.
 */
package com.privavik.eclipse.code.personal;

public interface IResponse
{
    public static final int SUCCESS = 0;
    public static final int UNKNOWN_ERROR = 7;
    public static final String UNKNOWN_ERROR_MESSAGE = "Unknown Message";
}
