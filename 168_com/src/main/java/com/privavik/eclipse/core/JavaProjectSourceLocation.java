/*
 * Turns a dotted type name into a Java element of one project, retrying with the outer type's
 * source file when a nested name such as Outer$Inner finds nothing; equality and hashing follow
 * the wrapped project only.
 */
package com.privavik.eclipse.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;

public class JavaProjectSourceLocation extends PlatformObject {
    
    private IJavaProject fProject;
    
    public JavaProjectSourceLocation(IJavaProject project) {
        setJavaProject(project);
    }

    public Object findSourceElement(String name) throws CoreException {
        // For example "a.b.Outer$Inner" becomes "a/b/Outer$Inner.java"; if that fails, the retry
        // looks up "a/b/Outer.java".
        String pathStr= name.replace('.', '/') + ".java";
        IJavaElement jelement= getJavaProject().findElement(new Path(pathStr));
        if (jelement == null) {
	        // try to find embedded classes by reducing the path
	        int dotIndex = pathStr.lastIndexOf('/');
	        // The '$' search starts after the last slash, so a '$' in a package folder is ignored;
	        // with no slash it starts at 0.
	        int dollarIndex = pathStr.indexOf('$', dotIndex + 1);
	        if (dollarIndex != -1) {
		        jelement = getJavaProject().findElement(new Path(pathStr.substring(0, dollarIndex) + ".java"));
		    }
        }
        return jelement;
    }
    
	private void setJavaProject(IJavaProject project) {
		fProject= project;
	}

	public IJavaProject getJavaProject() {
		return fProject;
	}

	public boolean equals(Object object) {
	    if (object instanceof JavaProjectSourceLocation &&
	    	getJavaProject().equals(((JavaProjectSourceLocation)object).getJavaProject())) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Matches equals, which also compares only the projects.
	 */
	public int hashCode() {
	    return getJavaProject().hashCode();
	}
}
