package com.privavik.eclipse.server.core.util;

/** A variable that takes an argument: ${name:argument}. */
public interface IDynamicVariable {

	/** The value for the (already substituted) argument, or null when there is none. */
	String getValue(String argument);
}
