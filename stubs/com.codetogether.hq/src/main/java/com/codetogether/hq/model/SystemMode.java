/* Stand-in for the sign-in and system setup client library (sign-in and system setup service), which no registry serves: a plain stand-in that lets the plug-in run; it never signs anyone in. */
package com.codetogether.hq.model;

public enum SystemMode {
	COLLAB_FREE, FULL_SUITE
}
