/*
 * Team mode states: off, optional or required.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public enum TeamMode {
	OFF,
	OPTIONAL,
	REQUIRED;

}
