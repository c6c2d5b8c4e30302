/*
 * Holds two fixed lists of scheme names; the converted list repeats the native one with
 * "evaluated" added in front.
 */
package com.privavik.eclipse.javascript.debug.ui;

public class ProtocolConstants {

    public static final String[] NATIVE_PROTOCOLS = { "extensions", "virtual",
            "data", "chrome-extension" };

    public static final String[] CONVERTED_PROTOCOLS = { "evaluated",
            "extensions", "virtual", "data", "chrome-extension" };
}
