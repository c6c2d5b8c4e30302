/*
 * Binds a JDT classpath variable when Eclipse asks for it, pointing the one recognised name at the
 * plugin's data folder location, and logs any failure through the plugin instead of throwing.
 */
package com.privavik.eclipse.lib.hibernate41.classpath;

import com.privavik.eclipse.lib.hibernate41.Hibernate41LibPlugin;

import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class Hibernate4ClassPathVariableInitializer extends ClasspathVariableInitializer {
    public void initialize(String variable) {
        try {
        	// Any other variable name is ignored and left unbound.
        	if ("MYECLIPSE_HIBERNATE_4_1_DATA_HOME".equals(variable)) {
        		// A null progress monitor means no progress is reported while the variable is set.
        		JavaCore.setClasspathVariable(variable, Hibernate41LibPlugin.getDefault().getDataFolderLocation(), null);
        	}
        } catch (JavaModelException me) {
        	Hibernate41LibPlugin
                    .getDefault()
                    .log("Error initializing Classpath variable " + variable,
                    		me);
		}
    }
}
