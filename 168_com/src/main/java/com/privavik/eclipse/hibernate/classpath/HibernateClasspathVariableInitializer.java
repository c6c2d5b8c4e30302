package com.privavik.eclipse.hibernate.classpath;

import com.privavik.eclipse.hibernate.core.HibernateCore;

import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Classpath variable initializer that sets the MyEclipse Hibernate
 * classpath variables from the paths computed by the Hibernate core plug-in.
 */
public class HibernateClasspathVariableInitializer extends
        ClasspathVariableInitializer {

    public HibernateClasspathVariableInitializer() {
        super();
    }

    /**
     * HOME and DATA_HOME both resolve to the same computed path; LIB_HOME too, since the Hibernate
     * libraries lie under it (<spec level>/lib). Other variable names are left unset. A JavaModelException is logged, not thrown.
     */
    public void initialize(String variable) {
        try {
            if ("MYECLIPSE_HIBERNATE_HOME".equals(variable) //$NON-NLS-1$
                    || "MYECLIPSE_HIBERNATE_DATA_HOME".equals(variable)) { //$NON-NLS-1$
                JavaCore.setClasspathVariable(variable, HibernateCore
                        .getDefault().computeMyEclipseHibernateVarPath(), null);
            } else if ("MYECLIPSE_HIBERNATE_LIB_HOME".equals(variable)) { //$NON-NLS-1$
                JavaCore.setClasspathVariable(variable, HibernateCore
                        .getDefault().computeMyEclipseHibernateVarPath(), null);
            }
        } catch (JavaModelException e) {
            HibernateCore.error("Error initializing Classpath variable " //$NON-NLS-1$
                    + variable, e);
        }
    }
}
