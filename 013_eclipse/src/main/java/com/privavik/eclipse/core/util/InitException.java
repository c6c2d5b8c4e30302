package com.privavik.eclipse.core.util;

/**
 * Signals a malformed extension declaration; the details are logged, not carried by the exception.
 */
public class InitException extends Exception {
	private static final long serialVersionUID = 7213148198078664293L;
}
