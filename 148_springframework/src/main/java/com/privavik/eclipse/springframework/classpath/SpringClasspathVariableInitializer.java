/*
 * Supplies the value of the MYECLIPSE_SPRING_DATA_HOME classpath variable when JDT asks, pointing
 * it at the plugin's data folder location; requests for any other variable name leave it unset. A
 * JavaModelException raised while setting it is logged through J2EECore instead of being thrown.
 */
package com.privavik.eclipse.springframework.classpath;

import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Initialize the MYECLIPSE_SPRING_DATA_HOME classpath variable.
 * 
 */
public class SpringClasspathVariableInitializer
    extends ClasspathVariableInitializer
{
  /**
   * Initialize the MYECLIPSE_SPRING_DATA_HOME classpath variable.
   */

  public void initialize(String variable)
  {
    try
    {
      if ("MYECLIPSE_SPRING_DATA_HOME".equals(variable))
      {
        // The null argument passes no progress monitor.
        JavaCore.setClasspathVariable
            (variable,
             SpringframeworkPlugin.getDefault()
                 .getDataFolderLocation(),
                 null);
      }
    }
    catch (JavaModelException e)
    {
      J2EECore.getDefault()
          .log("Error initializing Classpath variable " + variable, e);
    }
  }
}
