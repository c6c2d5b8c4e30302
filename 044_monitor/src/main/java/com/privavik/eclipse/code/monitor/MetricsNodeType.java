/*
 * Two kinds of metrics tree node: containers and data leaves.
 */
package com.privavik.eclipse.code.monitor;

public enum MetricsNodeType {
    CONTAINER, DATA;
}
