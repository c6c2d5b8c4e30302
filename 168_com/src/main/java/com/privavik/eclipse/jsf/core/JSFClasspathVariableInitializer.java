/*
 * A classpath variable initializer whose empty initialize method leaves every requested variable
 * untouched.
 */
package com.privavik.eclipse.jsf.core;

import org.eclipse.jdt.core.ClasspathVariableInitializer;

/**
 * @see org.eclipse.jdt.core.ClasspathVariableInitializer
 */
public class JSFClasspathVariableInitializer extends ClasspathVariableInitializer
{
	public void initialize (String variable) {
	
	}

}
