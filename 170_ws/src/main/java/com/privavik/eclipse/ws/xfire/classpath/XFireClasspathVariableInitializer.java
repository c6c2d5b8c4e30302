/*
 * Supplies the value of the MYECLIPSE_WS_TOOLS_HOME classpath variable when JDT requests it, using
 * the path computed by XFireCore.
 */
package com.privavik.eclipse.ws.xfire.classpath;

import com.privavik.eclipse.ws.xfire.XFireCore;

import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Initializes the <code>MYECLIPSE_WS_TOOLS_HOME</code> classpath variable.
 * 
 */
public class XFireClasspathVariableInitializer extends
		ClasspathVariableInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jdt.core.ClasspathVariableInitializer#initialize(java.lang
	 * .String)
	 */
	public void initialize(String variable) {
		try {
			// Other variable names are ignored, and a failure to set the variable is logged rather
			// than thrown.
			if ("MYECLIPSE_WS_TOOLS_HOME".equals(variable)) { //$NON-NLS-1$
				JavaCore
						.setClasspathVariable(variable, XFireCore.getDefault()
								.computeMyEclipseToolVarPath());
			}
		} catch (JavaModelException e) {
			XFireCore.getDefault().log(
					"Error initializing Classpath variable " + variable, e); //$NON-NLS-1$
		}
	}

}
