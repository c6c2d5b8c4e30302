/*
 * Kinds of value a metrics data node or record can hold.
 */
package com.privavik.eclipse.code.monitor;

public enum DataType {
	STRING,
    LONG_INT,
    BOOLEAN;
}
