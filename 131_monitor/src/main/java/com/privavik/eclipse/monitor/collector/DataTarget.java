/*
 * Names where a collector's data goes; command-count providers record only into CLIENT collectors.
 */
package com.privavik.eclipse.monitor.collector;

public enum DataTarget {
	SERVER,
	CLIENT
}
