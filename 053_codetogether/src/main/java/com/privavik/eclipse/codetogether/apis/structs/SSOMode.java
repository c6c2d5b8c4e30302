/*
 * Two single sign-on states: off or required.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public enum SSOMode {
	OFF,
	REQUIRED;

}
