package com.privavik.eclipse.codetogether.comms;

/**
 * Serialization mode for method parameters.
 */
public enum JsonRpcParamsPassMode {

    AUTO,

    /**
     * Positional serialization of method parameters.
     */
    ARRAY,

    /**
     * Named serialization of method parameters.
     */
    OBJECT
}
