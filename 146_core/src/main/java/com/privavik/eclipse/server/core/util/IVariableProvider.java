package com.privavik.eclipse.server.core.util;

/** Gives the values of the variables a VariableSubstitutionEngine replaces. */
public interface IVariableProvider {

	/** The value of ${name}, or null when the variable is not defined. */
	String getStaticVariable(String name);

	/** The variable written ${name:argument}, or null when there is none of that name. */
	IDynamicVariable getDynamicVariable(String name);
}
